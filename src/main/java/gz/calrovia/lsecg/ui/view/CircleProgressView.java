/*
 * Draws a ring progress indicator: setMaxProgress and setProgress store their values and
 * invalidate, and onDraw paints a full grey track, then a round-capped arc for progress over max,
 * starting at the top and going clockwise.
 */
package gz.calrovia.lsecg.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形进度条：灰色底环上从 12 点方向顺时针画出已完成的部分
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private int maxProgress = 100;
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4dp, converted to pixels for the screen density.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    /**
     * Values outside 0..max are clamped.
     */
    public void setProgress(int progress) {
        // Clamped against the current max, so set the max first; e.g. with max 100, 130 gives 100
        // and -5 gives 0.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the thick line stays inside the padding box.
        float half = strokeWidth / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(oval, 0, 360, false, paint);
        if (maxProgress > 0 && progress > 0) {
            paint.setColor(Color.parseColor("#E5185E"));
            // -90 degrees is 12 o'clock; e.g. progress 25 of 100 sweeps 90 degrees, to 3 o'clock.
            canvas.drawArc(oval, -90, 360f * progress / maxProgress, false, paint);
        }
    }
}
