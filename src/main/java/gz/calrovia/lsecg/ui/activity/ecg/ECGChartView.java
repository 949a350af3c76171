/*
 * Custom view that draws millivolt samples as a line over an ECG-paper grid of small squares. Its
 * width grows with the sample count so it can be wider than its parent. updateLayout derives
 * square size, sample spacing and millivolt scale from the measured height and both zoom factors.
 * onMeasure, setData and setxZoom recompute it because the width depends on them. onDraw draws
 * either straight to the screen with time labels, or, when savePath is set, into a bitmap that is
 * shown and also saved.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ECGChartView extends View {
    /**
     * Seconds between samples; 0.008 s is 125 samples per second until setData replaces it.
     */
    private float sampleInterval = 0.008f;
    private long startTime;
    private int yZoomFactor = 2;
    private int xZoomFactor = 2;
    private int contentHeight;
    private int contentWidth;
    private float gridTop;
    private float gridBottom;
    /**
     * Grid height in large squares of 5 small squares each, so 50 small squares from gridTop to
     * gridBottom.
     */
    private int gridUnits = 10;
    private float sampleSpacing;
    private float smallGridSize;
    private float centerY;
    private float mvScale;
    private List<Float> samples = new ArrayList<>();
    boolean inverted = true;
    String savePath;
    Paint gridPaint = new Paint();
    Paint linePaint;
    TextPaint labelPaint;
    SimpleDateFormat shortTimeFormat;
    private SimpleDateFormat longTimeFormat;

    public ECGChartView(Context context) {
        this(context, null);
    }

    public ECGChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECGChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(getResources().getColor(R.color.ecg_chart_grid));
        gridPaint.setAlpha(80);
        gridPaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.ecg_chart_line));
        linePaint.setAntiAlias(true);     //抗锯齿
        linePaint.setStrokeWidth(2.0f);   //线宽
        linePaint.setStrokeJoin(Paint.Join.ROUND); //结合处为圆弧
        linePaint.setStrokeCap(Paint.Cap.ROUND);//圆头
        linePaint.setDither(true);
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(ScreenUtils.dp2px(getContext(), 10));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(getResources().getColor(R.color.text_normal_gray_color));
        shortTimeFormat = new SimpleDateFormat("mm:ss");
        shortTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        longTimeFormat = new SimpleDateFormat("HH:mm:ss");
    }

    private void updateLayout() {
        contentHeight = getMeasuredHeight() ;
        // The measured height minus a 30 dp margin top and bottom is split into 50 squares.
        // Example: 1000 px tall with 30 dp = 90 px gives (1000 - 180) / 50 = 16.4 px per square.
        smallGridSize = (float) (contentHeight -ScreenUtils.dp2px(getContext(), 30)*2)/ (5 * gridUnits);
        // Taking a small square as 1 mm, x zoom 2 is 25 mm/s: 2 * 12.5 * 0.008 = 0.2 squares per
        // sample, about 3.28 px in the example above.
        sampleSpacing = smallGridSize * (xZoomFactor * 12.5f * sampleInterval);
        centerY = contentHeight / 2;
        gridTop = centerY - smallGridSize * (5 * gridUnits) / 2.0f;
        gridBottom = centerY + smallGridSize * (5 * gridUnits) / 2.0f;
        // Y zoom 2 maps 1 mV to 10 small squares, i.e. 10 mm/mV.
        mvScale = yZoomFactor * 5.0f * smallGridSize;

        // the content never gets narrower than the full waveform
        if (samples.size() > 0) {
            // Example: 7500 samples at 3.28 px each need about 24600 px.
            int calculateWidth = (int) (sampleSpacing * samples.size());
            contentWidth = calculateWidth > contentWidth ? calculateWidth : contentWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = measureHeight(heightMeasureSpec);
        // The height is recorded first so that updateLayout, called inside measureWidth, reads the
        // new measured height.
        setMeasuredDimension(getMeasuredWidth(), height);
        int width = measureWidth(widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        //结果返回
        return size;
    }

    /**
     * 计算自定义view的宽度
     */
    private int measureWidth(int measureSpec) {

        //指定的测量模式
        int specModel = MeasureSpec.getMode(measureSpec);
        //由父布局计算好，传给当前View测量的宽度值
        int specSize = MeasureSpec.getSize(measureSpec);
        // contentWidth is reset from the parent's spec on every measure, then updateLayout may
        // widen it to fit the waveform. The returned width can therefore exceed the spec size.
        contentWidth = this.getDefaultSize(getSuggestedMinimumWidth(), measureSpec);
        if (specModel == MeasureSpec.EXACTLY) {

            contentWidth = specSize;

        } else if (specModel == MeasureSpec.AT_MOST) {

            contentWidth = Math.min(contentWidth, specSize);
        }
        //结果返回
        updateLayout();
        return contentWidth;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recomputes only the vertical positions from the real height; the square size and sample
        // spacing from the last updateLayout are kept.
        if (w == 0 || h == 0) return;
        contentHeight = getHeight();
        centerY = contentHeight / 2;
        gridTop = centerY - smallGridSize * (5 * gridUnits) / 2.0f;
        gridBottom = centerY + smallGridSize * (5 * gridUnits) / 2.0f;
        mvScale = yZoomFactor * 5.0f * smallGridSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In save mode the grid and wave are drawn without time labels into a bitmap of the
        // content size. It is copied onto the screen and written to savePath on every draw.
        if (!TextUtils.isEmpty(savePath)) {
            Bitmap bitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap);
            drawVerticalGrid(canvas2);
            drawHorizontalGrid(canvas2);
            drawWave(canvas2);
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
            ImageUtil.saveBitmapToDiskCache(savePath, bitmap);
        } else {
            drawVerticalGrid(canvas);
            drawHorizontalGrid(canvas);
            drawWaveWithLabels(canvas);
        }
    }

    private void drawHorizontalGrid(Canvas canvas) {
        float dy;
        // With gridUnits 10, i runs 0 to 25, drawing mirrored lines above and below the centre.
        // That gives 25 squares each way, matching gridTop and gridBottom; every fifth line is
        // drawn thick.
        for (int i = 0; i < 5 * (gridUnits / 2) + 1; i++) {
            dy = i * smallGridSize + centerY;
            float dyTop = -i * smallGridSize + centerY;
            if (i % 5 != 0) gridPaint.setStrokeWidth(1.0f);
            else gridPaint.setStrokeWidth(4.0f);
            canvas.drawLine(0, dy, contentWidth, dy, gridPaint);
            canvas.drawLine(0, dyTop, contentWidth, dyTop, gridPaint);
        }
    }

    private void drawVerticalGrid(Canvas canvas) {
        // One vertical line per small square across the full content width, limited to the grid
        // band; every fifth is thick.
        for (int i = 0; i * smallGridSize < contentWidth; i++) {
            Path path = new Path();
            float grid = i * smallGridSize;
            float xTop = grid;
            float yTop = gridTop;
            path.moveTo(xTop, yTop);
            xTop = grid;
            yTop = gridBottom;
            path.lineTo(xTop, yTop);
            if (i % 5 != 0) gridPaint.setStrokeWidth(1.0f);
            else gridPaint.setStrokeWidth(4.0f);
            canvas.drawPath(path, gridPaint);
        }
    }

    private void drawWaveWithLabels(Canvas canvas) {
        float time;
        int ms;
        for (int i = 0; i < samples.size() - 1; i++) {
            float x1 = sampleSpacing * i;
            float y1 = toPixelY(samples.get(i));
            float x2 = sampleSpacing * (i + 1);
            float y2 = toPixelY(samples.get(i + 1));
            canvas.drawLine(x1, y1, x2, y2, linePaint);
            time = i * sampleInterval;
            ms = (int) (time * 1000);
            // A label is drawn only where the sample's offset, truncated to ms, is a whole second.
            // Example: at 0.008 s per sample, sample 125 is 1000 ms in.
            if (ms % 1000 == 0) {
                canvas.drawText(formatTime(ms), i * sampleSpacing, gridBottom + labelPaint.getTextSize(), labelPaint);
            }
        }
    }

    private void drawWave(Canvas canvas) {
        float x1, y1, x2, y2;
        for (int i = 0; i < samples.size() - 1; i++) {
            x1 = sampleSpacing * i;
            y1 = toPixelY(samples.get(i));
            x2 = sampleSpacing * (i + 1);
            y2 = toPixelY(samples.get(i + 1));
            canvas.drawLine(x1, y1, x2, y2, linePaint);
        }
    }

    private String formatTime(int ms) {
        // A non-zero start time gives clock labels in the device's time zone. Zero gives elapsed
        // mm:ss, formatted in GMT so no zone offset is added.
        if (startTime != 0) {
            long s = startTime + ms;
            return longTimeFormat.format(s);
        } else {
            return shortTimeFormat.format(ms);
        }
    }

    private float toPixelY(float mv) {
        // With inverted true, positive millivolts go up the screen because y grows downward; false
        // mirrors the wave about the centre line.
        int i = inverted ? 1 : -1;
        float dy = centerY - i * mv * mvScale;
        // Values beyond the grid band are clamped to its top or bottom edge rather than drawn
        // outside it.
        dy = Math.min(Math.max(dy, gridTop), gridBottom);
        return dy;
    }

    /**
     * Sets the samples in mV, the seconds per sample and the start time in ms of the time labels
     * (0 for elapsed time). The width follows the number of samples, so the view is remeasured.
     */
    public void setData(List<Float> data, float sampleInterval, long startTime) {
        this.samples = data;
        this.sampleInterval = sampleInterval;
        this.startTime = startTime;
        this.updateLayout();
        this.requestLayout();
        invalidate();
    }

    /**
     * Only the vertical scale changes, so the width stays the same and no new measure is
     * requested.
     */
    public void setyZoom(int zoom) {
        yZoomFactor = zoom;
        this.updateLayout();
        invalidate();
    }

    public int getyZoom() {
        return yZoomFactor;
    }

    /**
     * Sample spacing, and with it the content width, depends on the x factor, so the view is
     * measured again.
     */
    public void setxZoom(int zoom) {
        xZoomFactor = zoom;
        this.updateLayout();
        this.requestLayout();
        invalidate();
    }

    public int getxZoom() {
        return xZoomFactor;
    }

}
