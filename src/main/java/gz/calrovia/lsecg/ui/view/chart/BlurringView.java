/*
 * Fakes a blur of another view behind this one: onDraw redraws the target's region under this view
 * into a bitmap one eighth the size, stretches it over this view with bitmap filtering, then adds
 * the overlay color. Both setters trigger a redraw.
 */
package gz.calrovia.lsecg.ui.view.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 模糊背景视图：把目标视图缩小绘制后再放大铺满自身（双线性过滤得到模糊效果），再盖一层遮罩色
 */
public class BlurringView extends View {
    private static final int DOWNSAMPLE = 8;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private View blurredView;
    private int overlayColor;
    /**
     * Reused across frames and recreated only when the scaled size changes.
     */
    private Bitmap bitmap;
    private final int[] ownLocation = new int[2];
    private final int[] targetLocation = new int[2];
    /** Set while the target draws, in case this view lies inside it. */
    private boolean drawingTarget;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the nested draw when the target's own draw reaches this view, which would
        // otherwise recurse.
        if (drawingTarget) {
            return;
        }
        if (blurredView != null && getWidth() > 0 && getHeight() > 0) {
            // At least 1 px each way; e.g. a 300 by 100 view gives a 37 by 12 bitmap.
            int w = Math.max(1, getWidth() / DOWNSAMPLE);
            int h = Math.max(1, getHeight() / DOWNSAMPLE);
            if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            // Cleared so transparent parts of the target don't keep the previous frame.
            bitmap.eraseColor(0);
            Canvas small = new Canvas(bitmap);
            // The part of the target behind this view is drawn at one eighth of its size.
            small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            getLocationInWindow(ownLocation);
            blurredView.getLocationInWindow(targetLocation);
            // The offset between the two window positions moves the target so the part under this
            // view lands at the bitmap origin.
            small.translate(targetLocation[0] - ownLocation[0], targetLocation[1] - ownLocation[1]);
            drawingTarget = true;
            blurredView.draw(small);
            drawingTarget = false;
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
        }
        // Drawn even without a target; with the default color 0 it changes nothing.
        canvas.drawColor(overlayColor);
    }
}
