/*
 * Draws a horizontally scrollable ECG waveform over a grid of thin and thick lines, with time
 * labels under the grid. setData stores the samples, and updateGeometry turns view height, zoom
 * and sample interval into grid size, pixels per sample and the number of visible samples. The
 * inner Viewport keeps those samples as a clamped index window. onDraw paints grid, labels and
 * wave from that window, while scrollBy and setViewportStart move the window and report its start
 * to the ProgressListener. Touch events and computeScroll are handed to an EcgChartTouchListener
 * built with this view.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 绘制ecg折线图
 */
public class ECGChartView2 extends View {
    /**
     * Window of sample indices on screen: segments run from start up to end, so end is the last
     * sample reached; count is the window width in samples, and offset is the sample position the
     * vertical grid is shifted by so it moves with the wave.
     */
    protected class Viewport {
        public int start;
        public int end;
        public int count;
        public int offset;

        /**
         * Sets all three values at once, then clamps; updateGeometry uses it when the window width
         * changes.
         */
        public void setRange(int start, int end, int count) {
            this.start = start;
            this.end = end;
            this.count = count;
            clampRange();
        }

        /**
         * Moves the window to a new start and keeps it count samples wide, then clamps; for
         * example, start 50 with count 306 gives end 356.
         */
        public void setStartAndEnd(int start) {
            this.start = start;

            this.end = this.start + count;
            clampRange();
        }

        /**
         * Keeps end at or below the last index, sliding start back to keep the width, then floors
         * start at 0. Example: with 1000 samples, count 306 and start 800, end 1106 becomes 999
         * and start becomes 693. With data shorter than count, start ends at 0 and the window
         * covers only the data.
         */
        public void clampRange() {
            if (end > data.size() - 1) {
                end = data.size() - 1;
                start = end - count;
            }

            if (start < 0) {
                start = 0;
            }

            // The grid shift is dropped whenever the window sits at the first sample, so the grid
            // lines up with sample 0 again.
            if (viewport.start == 0) {
                viewport.offset = 0;
            }
        }

    }

    /**
     * 进度监听器
     */
    public interface ProgressListener {
        /**
         * Gets the viewport start index after each scrollBy; getProgressMax gives the matching
         * upper bound.
         */
        void onProgressChanged(int progress);
    }

    private int yZoom = 2;//纵坐标比例
    private int xZoom = 2;//横坐标比例
    private float sampleInterval = 0.008f;//采样间隔时间，单位s
    private int gridCount = 10;//网格个数
    private List<Float> data = new ArrayList<>();//数据

    private float gridSize;//一个网格大小
    private float sampleSpacing; //相邻两个采样值之间的屏幕像素点
    /**
     * Pixels per raw data unit on the vertical axis.
     */
    private float yScale;
    private float centerY;
    private float gridTop;//网格顶部
    private float gridBottom;//网格底部
    private int viewWidth;
    private int viewHeight;
    /**
     * Epoch milliseconds of the first sample; 0 switches the time labels to elapsed mm:ss.
     */
    private long startTime;
    private float dragDecelerationFrictionCoef = 0.9f;//摩擦系数
    /**
     * When true, positive values are drawn upward; toggleInverted flips the sign.
     */
    boolean inverted = true;
    private Path wavePath;//波形路径
    private Path tempPath;
    private Viewport viewport = new Viewport();
    private ProgressListener progressLintener;//进度条监听
    private EcgChartTouchListener touchListener = new EcgChartTouchListener(this);
    Paint gridPaint = new Paint();
    Paint wavePaint;
    TextPaint textPaint;//绘制时间坐标
    SimpleDateFormat minuteSecondFormat;
    private SimpleDateFormat hourFormat;


    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    /**
     * Upper bound for the progress value, sample count minus window width; for 1000 samples and
     * 306 visible it returns 694.
     */
    public int getProgressMax() {
        return data.size() - viewport.count;
    }

    public void setProgressLintener(ProgressListener progressLintener) {
        this.progressLintener = progressLintener;
    }

    /**
     * Clamps into [0, 0.999] so the coefficient stays below 1; for example, 1.2 becomes 0.999 and
     * -0.1 becomes 0.
     */
    public void setDragDecelerationFrictionCoef(float newValue) {
        if (newValue < 0.0f) newValue = 0.f;

        if (newValue >= 1f)
            newValue = 0.999f;

        dragDecelerationFrictionCoef = newValue;
    }

    public ECGChartView2(Context context) {
        this(context, null);
    }

    public ECGChartView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECGChartView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(getResources().getColor(R.color.ecg_chart_grid));
        // setAlpha must follow setColor, because setColor also replaces the alpha; the grid is
        // drawn at 80/255 opacity.
        gridPaint.setAlpha(80);

        gridPaint.setAntiAlias(true);


        wavePaint = new Paint();
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setColor(getResources().getColor(R.color.ecg_chart_line));
        wavePaint.setAntiAlias(true);
        wavePaint.setStrokeWidth(2);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setDither(true);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ScreenUtils.dpToPx(getContext(), 10));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(getResources().getColor(R.color.text_normal_gray_color));

        // Elapsed-time format in GMT, so a millisecond count prints as minutes and seconds without
        // a local zone offset.
        minuteSecondFormat = new SimpleDateFormat("mm:ss");
        minuteSecondFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Clock format for absolute times, in the device's default zone.
        hourFormat = new SimpleDateFormat("HH:mm:ss");
    }

    /**
     * Keeps 30dp above and below and splits the rest of the height into gridCount * 5 small grids.
     * Example: at 1060 px height with a 90 px margin, gridSize = 880 / 50 = 17.6 px, and
     * sampleSpacing = 17.6 * (2 * 12.5 * 0.008) = 3.52 px, so one small grid holds 5 samples at
     * xZoom 2.
     */
    private void updateGeometry(boolean requiresRelayout) {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        int kInnerMargin = ScreenUtils.dpToPx(getContext(), 30);//上下各留出的距离

        gridSize = (float) (viewHeight - kInnerMargin * 2) / (float) (gridCount * 5);
        sampleSpacing = (float) (gridSize * (xZoom * 12.5f * sampleInterval));

        centerY = viewHeight / 2;
        gridTop = centerY - ((gridSize * (gridCount * 5)) / 2);
        gridBottom = centerY + ((gridSize * (gridCount * 5)) / 2);
        // At yZoom 2, one raw unit spans 10 small grids, which is 176 px in the example above.
        yScale = 5f * yZoom * gridSize;

        // 这里计算一屏能显示的采样点数
        int currentVisible = (int) (viewWidth / sampleSpacing);
        // The visible sample count is width over spacing, truncated; 1080 / 3.52 gives 306. The
        // current start is kept, and clampRange pulls it back if the wider window would run past
        // the data.
        viewport.setRange(viewport.start, viewport.start + currentVisible, currentVisible);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Geometry is redone on every measure, since gridSize and sampleSpacing depend on the
        // measured size.
        updateGeometry(true);
    }

    /**
     * Returns the spec size whatever the mode.
     */
    private int measureHeight(int measureSpec) {
        MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        return specSize;
    }

    /**
     * Starts from the framework default size, then takes the exact size for EXACTLY and the
     * smaller of default and limit for AT_MOST; it also writes viewWidth.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);


        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //如果控件时match_parent或者精确地设置了大小
            viewWidth = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            //如果控件是wrap_content
            viewWidth = Math.min(viewWidth, specSize);
        }


        return viewWidth;
    }

    /**
     * Refreshes the vertical placement for the new size but keeps gridSize from the last
     * updateGeometry; a zero width or height is ignored.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w == 0 || h == 0) return;
        viewHeight = getHeight();
        viewWidth = getWidth();


        centerY = viewHeight / 2;
        gridTop = centerY - ((gridSize * (gridCount * 5)) / 2);
        gridBottom = centerY + ((gridSize * (gridCount * 5)) / 2);
        yScale = 5f * yZoom * gridSize;

    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // This order sets the layering: grid lines first, then labels, with the wave drawn on top.
        drawVerticalGrid(c);
        drawHorizontalGrid(c);
        drawTimeLabels(c);
        drawWave(c);
    }

    /**
     * 绘制竖线
     */
    private void drawVerticalGrid(Canvas canvas) {
        // The grid is shifted left by offset samples in pixels. Lines are laid out from x = 0 in
        // unshifted coordinates, and the loop stops at the first line that would land past the
        // right edge after the shift.
        float offset = viewport.offset * sampleSpacing;
        int restore = canvas.save();

        canvas.translate(-offset, 0f);
        for (int i = 0; gridSize * i - offset < viewWidth; i++) {
            float startX = gridSize * i;
            // Every fifth line is drawn thick to mark the large grids.
            if (i % 5 != 0) {
                gridPaint.setStrokeWidth(1);
            } else {
                gridPaint.setStrokeWidth(4);
            }
            canvas.drawLine(startX, gridTop, startX, gridBottom, gridPaint);
        }
        canvas.restoreToCount(restore);
    }

    /**
     * 绘制横线
     */
    private void drawHorizontalGrid(Canvas canvas) {


        // Draws pairs of lines mirrored around centerY; for gridCount 10, i runs 0..25, reaching
        // 25 grids up and 25 down, which is exactly gridTop and gridBottom. At i = 0 the centre
        // line is drawn twice.
        for (int i = 0; i < (gridCount / 2) * 5 + 1; i++) {
            float startY = gridSize * i + centerY;
            float endY = -gridSize * i + centerY;
            if (i % 5 != 0) {
                gridPaint.setStrokeWidth(1);
            } else {
                gridPaint.setStrokeWidth(4);
            }
            canvas.drawLine(0, startY, viewWidth, startY, gridPaint);
            canvas.drawLine(0, endY, viewWidth, endY, gridPaint);
        }

    }

    /**
     * 绘制时间坐标
     */
    private void drawTimeLabels(Canvas canvas) {
        if (data.size() == 0) return;


        int index = 0;
        for (int i = viewport.start; i < viewport.end; i++) {
            // The absolute sample index times the interval, truncated to whole milliseconds; a
            // label is drawn where this falls on a whole second.
            int currentMs = (int) (i * sampleInterval * 1000f);//当前的时间
            if (currentMs % 1000 == 0) {
                // x is measured from the window start without the grid's offset shift; the text
                // sits one text height below gridBottom.
                canvas.drawText(formatTime(currentMs),
                        index * sampleSpacing,
                        gridBottom + textPaint.getTextSize(), textPaint
                );
            }
            index++;
        }
    }

    /**
     * 绘制波形
     */
    private void drawWave(Canvas c) {
        if (data.size() == 0) return;

        int xIndex = 0;
        // The paths are created once and reset each frame rather than allocated on every draw.
        if (wavePath == null) {
            wavePath = new Path();
            tempPath = new Path();
        }
        wavePath.reset();

        // Each step adds a separate segment from sample i to i + 1, so the last segment reaches
        // index end; clampRange keeps end at most size - 1, which keeps i + 1 in range.
        for (int i = viewport.start; i < viewport.end; i++, xIndex++) {
            float mStartX = xIndex * sampleSpacing;
            float mStartY = toScreenY(data.get(i));

            float mEndX = (xIndex + 1) * sampleSpacing;
            float mEndY = toScreenY(data.get(i + 1));

            wavePath.moveTo(mStartX, mStartY);
            wavePath.lineTo(mEndX, mEndY);
        }


        c.drawPath(wavePath, wavePaint);
    }

    /**
     * 格式化时间
     */
    private String formatTime(int ms) {
        String time;
        if (startTime != 0) {
            Date d = new Date(startTime + ms);
            time = hourFormat.format(d);

        } else {
            time = minuteSecondFormat.format(ms);
        }
        return time;
    }

    /**
     * 设置数据
     */
    public void setData(List<Float> data, float sampleInterval, long startTime) {
        // A null list is ignored. The given list itself is stored, and geometry is redone before
        // layout and redraw because the window width depends on sampleInterval.
        if (data == null) return;

        this.data = data;
        this.sampleInterval = sampleInterval;
        this.startTime = startTime;
        updateGeometry(true);
        requestLayout();
        invalidate();

    }

    /**
     * 将图形坐标转换为屏幕像素坐标
     */
    private float toScreenY(float rawValue) {
        // Takes value * yScale from centerY (negated first when not inverted), then clamps to the
        // grid band, so tall peaks flatten at the edges. Example: centerY 530, yScale 176 and
        // value 0.5 give 442.
        float transform = (inverted ? 1 : -1) * rawValue * yScale;
        float translation = centerY - transform;
        return Math.min(Math.max(translation, gridTop), gridBottom);
    }

    /**
     * Changing either zoom redoes the geometry, which rescales the wave and can change the visible
     * sample count, then redraws.
     */
    public void setyZoom(int yZoom) {
        this.yZoom = yZoom;
        updateGeometry(false);
        invalidate();
    }

    public int getyZoom() {
        return yZoom;
    }

    public void setxZoom(int xZoom) {
        this.xZoom = xZoom;
        updateGeometry(false);
        invalidate();
    }

    public int getxZoom() {
        return xZoom;
    }

    /**
     * 颠倒
     */
    public void toggleInverted() {
        inverted = !inverted;
        invalidate();
    }


    /**
     * Assigns both zooms only; geometry and drawing follow at the next updateGeometry, such as
     * from a measure or setData.
     */
    public void setZoom(int x, int y) {
        xZoom = x;
        yZoom = y;
    }

    /**
     * Converts a pixel distance to whole samples, truncating toward zero, and moves the window
     * back by that many, so a positive distance shows earlier samples. Example: 35.2 px at 3.52 px
     * spacing moves start back by 10. Moves forward are dropped once the window already ends at
     * the last sample.
     */
    public void scrollBy(float distance, float velocity, boolean useAnimation) {
        if (distance == 0) return;
        int offset = (int) (distance / sampleSpacing);
        if (offset < 0 && viewport.end == data.size() - 1) {
            return;
        }
        // offset takes the requested start before clamping; the grid uses it for its shift.
        viewport.offset = viewport.start - offset;
        viewport.setStartAndEnd(viewport.start - offset);
        if (progressLintener != null) {
            progressLintener.onProgressChanged(viewport.start);
        }
        // Animated scrolls redraw on the next animation frame, or after 10 ms before Jelly Bean;
        // other scrolls redraw immediately.
        if (useAnimation) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                postInvalidateDelayed(10);
            }
        } else {
            invalidate();
        }
    }

    /**
     * Jumps straight to a start index and sets the grid shift to the same value; clampRange then
     * bounds the window.
     */
    public void setViewportStart(int start) {
        viewport.offset = start;
        viewport.setStartAndEnd(start);
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // super runs first; the event counts as unhandled when the listener or the data is null.
        if (touchListener == null || data == null) return false;

        // Give the touch listener the chance to handle the event.
        return touchListener.onTouch(this, event);
    }

    @Override
    public void computeScroll() {
        // Hands each scroll computation to the touch listener's stepFling.
        touchListener.stepFling();
    }

    /**
     * Lets the parent intercept touches again; does nothing when the view has no parent.
     */
    public void allowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Stops the parent from intercepting, so a drag on the chart is not taken over by an enclosing
     * scrolling container.
     */
    public void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }
}
