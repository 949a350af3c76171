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
    private Bitmap bitmap;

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
        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0) {
            int w = Math.max(1, blurredView.getWidth() / DOWNSAMPLE);
            int h = Math.max(1, blurredView.getHeight() / DOWNSAMPLE);
            if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            bitmap.eraseColor(0);
            Canvas small = new Canvas(bitmap);
            // The target is drawn at its own offset relative to this view, one eighth in size.
            small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            small.translate(blurredView.getX() - getX(), blurredView.getY() - getY());
            blurredView.draw(small);
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
        }
        canvas.drawColor(overlayColor);
    }
}
