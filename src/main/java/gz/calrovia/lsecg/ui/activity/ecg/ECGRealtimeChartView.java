package gz.calrovia.lsecg.ui.activity.ecg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import gz.calrovia.lsecg.R;

import java.util.List;

/**
 * Live ECG trace, drawn like a monitor on standard paper: 25 mm/s and 10 mm/mV, one small grid
 * being one millimetre. Samples come in chunks (millivolts) and are written from left to right;
 * at the right edge the sweep starts again at the left, overwriting the oldest part with a small
 * gap ahead of the pen. Chunks may arrive on any thread.
 *
 * @see #addData(List, int, float)
 * @see #clearChart()
 */
public class ECGRealtimeChartView extends View {
    /** Small grids across the view. */
    private static final int GRID_COLUMNS = 125;
    /** Paper speed, mm (small grids) per second. */
    private static final float SPEED_MM_PER_SECOND = 25.0f;
    /** Small grids per millivolt. */
    private static final float GRIDS_PER_MV = 10.0f;
    /** Samples left blank ahead of the pen. */
    private static final int SWEEP_GAP = 20;

    private final Object lock = new Object();
    /** One slot per sample position across the view; NaN where nothing is drawn. */
    private float[] values = new float[0];
    private int writeIndex;
    private float sampleInterval = 0.004f;

    private Paint gridPaint;
    private Paint linePaint;
    private final Path path = new Path();

    public ECGRealtimeChartView(Context context) {
        this(context, null);
    }

    public ECGRealtimeChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECGRealtimeChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(getResources().getColor(R.color.ecg_chart_grid));
        gridPaint.setAlpha(80);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.ecg_chart_line));
        linePaint.setStrokeWidth(2);
        resize(sampleInterval);
    }

    /** Samples that fit across the view at the paper speed. */
    private void resize(float interval) {
        int count = Math.max(1, Math.round(GRID_COLUMNS / SPEED_MM_PER_SECOND / interval));
        values = new float[count];
        java.util.Arrays.fill(values, Float.NaN);
        writeIndex = 0;
        sampleInterval = interval;
    }

    /** Empties the trace; the next chunk starts at the left edge. */
    public void clearChart() {
        synchronized (lock) {
            resize(sampleInterval);
        }
        postInvalidate();
    }

    /**
     * Appends a chunk of samples.
     *
     * @param millivolts     the samples in mV; null is ignored
     * @param rWaveIndex     index of an R wave in the chunk, or negative when none
     * @param sampleInterval seconds between two samples
     */
    public void addData(List<Float> millivolts, int rWaveIndex, float sampleInterval) {
        if (millivolts == null || millivolts.isEmpty()) {
            return;
        }
        synchronized (lock) {
            if (sampleInterval > 0 && Math.abs(sampleInterval - this.sampleInterval) > 1e-6f) {
                resize(sampleInterval);
            }
            int n = values.length;
            for (Float v : millivolts) {
                values[writeIndex] = v == null ? Float.NaN : v;
                writeIndex = (writeIndex + 1) % n;
                for (int g = 0; g < SWEEP_GAP && g < n - 1; g++) {
                    values[(writeIndex + g) % n] = Float.NaN;
                }
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float grid = width / (float) GRID_COLUMNS;
        for (float x = 0; x <= width; x += grid * 5) {
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        for (float y = height / 2f % (grid * 5); y <= height; y += grid * 5) {
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        float centerY = height / 2f;
        synchronized (lock) {
            int n = values.length;
            float step = width / (float) n;
            path.reset();
            boolean drawing = false;
            for (int i = 0; i < n; i++) {
                float v = values[i];
                if (Float.isNaN(v)) {
                    drawing = false;
                    continue;
                }
                float x = i * step;
                float y = centerY - v * GRIDS_PER_MV * grid;
                if (drawing) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    drawing = true;
                }
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
