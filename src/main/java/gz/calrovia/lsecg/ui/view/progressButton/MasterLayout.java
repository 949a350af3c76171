/*
 * Draws a circular status mark in one of four states: a grey ring when idle, a light ring with a
 * turning blue 90° arc in progress, a green ring with a tick on success, and a red ring with a
 * cross on failure. reset, startProgress and setResult only set the state and redraw. In progress,
 * each draw advances the arc and schedules the next draw, so it spins until the state changes.
 */
package gz.calrovia.lsecg.ui.view.progressButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 检测项状态圆标：空闲为灰环，检测中为转动的弧，结束后绿色对勾（通过）或红色叉（未通过）
 */
public class MasterLayout extends FrameLayout {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PROGRESS = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILURE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path mark = new Path();
    private int state = STATE_IDLE;
    private int sweepStart;

    public MasterLayout(Context context) {
        this(context, null);
    }

    public MasterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void reset() {
        state = STATE_IDLE;
        invalidate();
    }

    public void startProgress() {
        state = STATE_PROGRESS;
        invalidate();
    }

    public void setResult(boolean ok) {
        state = ok ? STATE_SUCCESS : STATE_FAILURE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mark fills a square of the smaller side, centred in the view.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The ring is inset by one stroke width on each side, so the stroke stays inside the
        // square.
        float half = paint.getStrokeWidth();
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        switch (state) {
            case STATE_PROGRESS:
                paint.setColor(Color.parseColor("#E5E5E5"));
                canvas.drawArc(oval, 0, 360, false, paint);
                paint.setColor(Color.parseColor("#3A9BE8"));
                canvas.drawArc(oval, sweepStart, 90, false, paint);
                // Each frame moves the arc 15° with a 40 ms delay: 24 frames, about 960 ms per
                // turn.
                sweepStart = (sweepStart + 15) % 360;
                postInvalidateDelayed(40);
                break;
            case STATE_SUCCESS:
                paint.setColor(Color.parseColor("#4CD964"));
                canvas.drawArc(oval, 0, 360, false, paint);
                mark.reset();
                // Tick points are fractions of the size, measured from the ring's top-left.
                mark.moveTo(oval.left + size * 0.28f, oval.top + size * 0.5f);
                mark.lineTo(oval.left + size * 0.45f, oval.top + size * 0.65f);
                mark.lineTo(oval.left + size * 0.72f, oval.top + size * 0.35f);
                canvas.drawPath(mark, paint);
                break;
            case STATE_FAILURE:
                paint.setColor(Color.parseColor("#E5185E"));
                canvas.drawArc(oval, 0, 360, false, paint);
                // The cross spans the middle third of the square, for example from 33 to 67 px in
                // a 100 px view.
                float a = size * 0.33f, b = size * 0.67f;
                canvas.drawLine(left + a, top + a, left + b, top + b, paint);
                canvas.drawLine(left + b, top + a, left + a, top + b, paint);
                break;
            default:
                paint.setColor(Color.parseColor("#B0B0B0"));
                canvas.drawArc(oval, 0, 360, false, paint);
                break;
        }
    }
}
