/*
 * Draws a short ECG strip over a paper-style grid. onSizeChanged sets the small-grid size from the
 * view width, which holds gridColumns × 5 small grids, and from it the pixel scales. setData turns
 * raw samples into millivolts through EcgDataConverter and sets the horizontal spacing between
 * samples. onDraw paints the grid and trace into an off-screen bitmap and copies it to the screen;
 * if a label was given through setDataWithLabel, that bitmap is also passed to ImageUtil with the
 * label as its key. onMeasure keeps the gridRows:gridColumns height ratio unless the parent fixes
 * the height.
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
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 短心电图或作为图片使用
 *
 * @see #setData(List, float)
 * @see #setDataWithLabel(List, float, String)
 */
public class ECGShortChartView extends View {
    /**
     * 每毫伏对应的格数
     */
    private float valuesPerGrid = 10.0f;
    /**
     * 心电图走纸速度（mm / s）
     */
    private float speedMmPerSecond = 25.0f;

    /**
     * Multiplied by speedMmPerSecond to give the gap between samples in small grids. The default
     * 25 × 0.004 = 0.1 grid puts 10 samples in each small grid. It is kept as a field so
     * onSizeChanged can rebuild sampleSpacing from the latest value passed to setData.
     */
    private float voltsPerUnit = 0.004f;

    /**
     * 水平网格数
     */
    private int gridColumns = 15;
    /**
     * 垂直网格数
     */
    private int gridRows = 10;

    private int chartWidth;
    private int chartHeight;


    /**
     * 小格像素
     */
    private float gridSize;

    /**
     * Derived in onSizeChanged: 51 horizontal and 75 vertical with the default 10 rows and 15
     * columns of big grids.
     */
    private int horizontalLineCount;
    private int verticalLineCount;
    private float centerY;
    /**
     * Top and bottom of the grid area, centred on centerY; valueToY clamps the trace between them.
     */
    private float gridTop;
    private float gridBottom;
    /**
     * Pixels per millivolt, equal to gridSize × valuesPerGrid, so 1 mV spans 10 small grids.
     */
    private float valueScale;
    private List<Float> dataPoints = new ArrayList<>();

    /**
     * Horizontal pixels between neighbouring samples. It stays 0 until both a width and a
     * volts-per-unit value are known.
     */
    private float sampleSpacing;
    Paint gridPaint;
    Paint linePaint;
    TextPaint labelPaint;
    SimpleDateFormat timeFormat;

    /**
     * When non-empty, every onDraw passes the drawn bitmap to ImageUtil under this key.
     */
    String label;

    public ECGShortChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(getResources().getColor(R.color.ecg_chart_grid));
        gridPaint.setAlpha(80);
        gridPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.ecg_chart_line));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(ScreenUtils.toPixels(getContext(), 10));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(getResources().getColor(R.color.text_normal_gray_color));
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }


    public ECGShortChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ECGShortChartView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        chartWidth = getWidth();
        chartHeight = getHeight();
        // All scales follow from the width. For example, a 750 px width gives gridSize 750 / 75 =
        // 10 px, valueScale 100 px/mV and sampleSpacing 10 × 0.1 = 1 px, so 750 samples fill the
        // strip.
        gridSize = chartWidth / (gridColumns * 5 * 1.0f);
        horizontalLineCount = gridRows * 5 + 1;
        verticalLineCount = gridColumns * 5;

        centerY = chartHeight / 2;
        // The grid is gridRows × 5 small grids tall around the vertical centre: with gridSize 10
        // it runs 250 px above and 250 px below centerY.
        gridTop = centerY - gridSize * (gridRows * 5) / 2f;
        gridBottom = centerY + gridSize * (gridRows * 5) / 2f;
        valueScale = gridSize * valuesPerGrid;
        sampleSpacing = gridSize * (speedMmPerSecond * voltsPerUnit);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (modeWidth == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        // Height follows the grid ratio plus vertical padding: a 750 px width gives 750 × 10 / 15
        // = 500 px plus padding. EXACTLY replaces this value and AT_MOST caps it.
        height = width * gridRows / gridColumns + getPaddingTop() + getPaddingBottom();
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (modeHeight == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole chart is drawn into a new bitmap on each pass, so the same image can be both
        // shown and saved.
        Bitmap bitmap = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        drawVerticalGrid(bitmapCanvas);
        drawHorizontalGrid(bitmapCanvas);
        drawWave(bitmapCanvas);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        if (!TextUtils.isEmpty(label)) {
            ImageUtil.saveBitmapToDiskCache(label, bitmap);
        }
    }


    private void drawHorizontalGrid(Canvas canvas) {
        // Lines are mirrored from centerY outwards. With 51 lines, i runs 0..25, giving 25 lines
        // on each side plus the centre line. The centre line is drawn only once, through
        // slowPath2, because the i == 0 downward copy is skipped.
        for (int i = 0; i < (horizontalLineCount / 2 + 1); i++) {
            Path slowPath = new Path();
            Path slowPath2 = new Path();
            slowPath.moveTo(0, centerY + gridSize * i);
            slowPath.lineTo(chartWidth, centerY + gridSize * i);

            slowPath2.moveTo(0, centerY - gridSize * i);
            slowPath2.lineTo(chartWidth, centerY - gridSize * i);

            // Every fifth line from the centre uses a 4 px stroke to mark a big grid; the others
            // use 1 px.
            if (i % 5 != 0) {
                gridPaint.setStrokeWidth(1);
            } else {
                gridPaint.setStrokeWidth(4);
            }
            if (i != 0) {
                canvas.drawPath(slowPath, gridPaint);
            }
            canvas.drawPath(slowPath2, gridPaint);

        }
    }

    private void drawVerticalGrid(Canvas canvas) {
        // Draws 76 lines from x = 0 to x = 75 × gridSize, which equals chartWidth, spanning only
        // gridTop..gridBottom.
        for (int i = 0; i < verticalLineCount + 1; i++) {

            Path path = new Path();
            path.moveTo(gridSize * i, gridTop);
            path.lineTo(gridSize * i, gridBottom);

            if (i % 5 != 0) {
                gridPaint.setStrokeWidth(1);
            } else {
                gridPaint.setStrokeWidth(4);
            }
            canvas.drawPath(path, gridPaint);
        }
    }


    private void drawWave(Canvas canvas) {
        Path path = new Path();
        for (int i = 0; i < dataPoints.size(); i++) {
            // Stops at the first sample whose x would reach chartWidth; samples past the right
            // edge are never drawn. With no data, an empty path is drawn.
            if (sampleSpacing * i < chartWidth) {
                if (i == 0) {
                    path.moveTo(sampleSpacing * i, valueToY(dataPoints.get(i)));
                } else {
                    path.lineTo(sampleSpacing * i, valueToY(dataPoints.get(i)));
                }
            } else {
                break;
            }
        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * 根据电压值计算坐标
     *
     * @param mV 毫伏
     * @return y
     */
    private float valueToY(float mV) {
        float v = centerY - mV * valueScale;
        // Out-of-range values are clamped to the grid edge. With valueScale 100, 3 mV gives
        // centerY − 300, which is pinned to gridTop (centerY − 250).
        return Math.min(Math.max(v, gridTop), gridBottom);
    }

    /**
     * 设置数据
     *
     * @param dataList       短心电原始数据
     * @param voltsPerUnits  决定采样点水平间距的系数
     */
    public void setData(List<Integer> dataList, float voltsPerUnits) {
        // Null or empty input leaves the previous data, spacing and label-free state unchanged and
        // triggers no redraw.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        this.dataPoints = EcgDataConverter.toMillivolts(dataList);
        this.voltsPerUnit = voltsPerUnits;
        // If this runs before layout, gridSize is still 0 and the spacing is 0; onSizeChanged
        // recomputes it from the stored voltsPerUnit.
        this.sampleSpacing = gridSize * (speedMmPerSecond * voltsPerUnits);
        invalidate();
    }

    /**
     * 设置数据,绘制后以label为键保存图片
     *
     * @param dataList       短心电原始数据
     * @param voltsPerUnits  决定采样点水平间距的系数
     * @param label       保存图片用的键
     */
    public void setDataWithLabel(List<Integer> dataList, float voltsPerUnits, String label) {
        // Set before setData so the redraw it triggers saves under this key. With a null or empty
        // dataList no label is kept, so the previous chart is not saved under this key.
        this.label = (dataList == null || dataList.isEmpty()) ? null : label;
        setData(dataList, voltsPerUnits);
    }
}
