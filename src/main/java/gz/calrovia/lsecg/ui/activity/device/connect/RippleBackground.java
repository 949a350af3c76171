/*
 * Draws a translucent filled circle behind its children while a ripple runs. It also animates the
 * whole layout by scaling it from 30% to full size around its centre, in a loop of 1.5 seconds.
 * Start and stop return early when already in that state, and each one redraws so the circle
 * appears or vanishes at once.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * 搜索设备时的水波纹背景：一个圆，搜索中反复放大淡出。
 */
public class RippleBackground extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rippleRunning;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#4D2FB5E8"));
        // ViewGroups skip onDraw by default; without this the circle would never be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleRunning) {
            // The circle fits the shorter side: a 300 x 200 view gets radius 100, centred at (150,
            // 100).
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }

    public void startRipple() {
        if (rippleRunning) {
            return;
        }
        rippleRunning = true;
        // Pivots at half the view's own width and height, so it grows from the centre; children
        // scale with it.
        ScaleAnimation animation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
        invalidate();
    }

    public void stopRipple() {
        if (!rippleRunning) {
            return;
        }
        rippleRunning = false;
        clearAnimation();
        invalidate();
    }

    public void toggleRipple() {
        if (rippleRunning) {
            stopRipple();
        } else {
            startRipple();
        }
    }
}
