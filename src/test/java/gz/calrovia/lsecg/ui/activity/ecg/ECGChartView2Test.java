/*
 * Builds an ECG chart view at a fixed 1000x600 size, feeds it a flat run of samples and checks
 * what it draws by rendering it into a bitmap. traceRow finds the height of the trace in the
 * middle pixel column, so the test can compare the trace's level before and after inverting. The
 * zoom checks read the seek range from getProgressMax instead of pixels. chart runs measure and
 * layout before setData, so the view already has its size when the data arrives.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The full ECG chart (J42): the samples are drawn on the grid, the x zoom changes how many of them
 * fit on the screen (and so the seek range), and invert turns the trace upside down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ECGChartView2Test {
    private static final int WIDTH = 1000;
    private static final int HEIGHT = 600;

    private static ECGChartView2 chart(List<Float> samples) {
        ECGChartView2 view = new ECGChartView2(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, HEIGHT);
        view.setData(samples, 0.004f, 0L);
        return view;
    }

    /** Mean row of the dark trace pixels in the middle column, or -1 when none is drawn. */
    private static float traceRow(ECGChartView2 view) {
        // The bitmap starts white, so the only dark pixels are the ones the view itself drew.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        long sum = 0;
        int count = 0;
        for (int y = 0; y < HEIGHT; y++) {
            int c = bitmap.getPixel(WIDTH / 2, y);
            // A pixel counts as trace only when all three channels are below 0x60, so white and
            // other light pixels are ignored.
            if (Color.red(c) < 0x60 && Color.green(c) < 0x60 && Color.blue(c) < 0x60) {
                sum += y;
                count++;
            }
        }
        // Averages the dark rows: a trace three pixels thick on rows 200, 201 and 202 gives 201.
        return count == 0 ? -1 : sum / (float) count;
    }

    @Test
    public void samplesAreDrawnZoomedAndInverted() {
        // Every sample is 1.0, so the trace is a flat line and the middle column shows the same
        // level at any scroll position.
        List<Float> samples = new ArrayList<>();
        for (int i = 0; i < 2500; i++) {
            samples.add(1.0f);
        }
        ECGChartView2 view = chart(samples);

        float up = traceRow(view);
        // The lower bound above 0 also rejects the -1 that traceRow returns when no trace was
        // drawn.
        assertTrue("a +1 mV trace is drawn above the centre line: " + up, up > 0 && up < HEIGHT / 2f);
        view.toggleInverted();
        float down = traceRow(view);
        assertTrue("inverted, it is drawn below: " + down, down > HEIGHT / 2f);
        // Inverting mirrors the trace about the centre to within 3 px: if up is 200 (100 above row
        // 300), down must fall between 397 and 403.
        assertEquals(HEIGHT / 2f - up, down - HEIGHT / 2f, 3f);

        view.setxZoom(2);
        // The seek maximum is the total count minus what fits on screen, so subtracting it from
        // 2500 gives the visible count.
        int visibleAt2 = samples.size() - view.getProgressMax();
        view.setxZoom(4);
        int visibleAt4 = samples.size() - view.getProgressMax();
        assertTrue(visibleAt2 > 0 && visibleAt2 < samples.size());
        // For example, 1000 samples visible at zoom 2 means 499 to 501 visible at zoom 4.
        assertEquals("twice the zoom shows half the samples", visibleAt2 / 2f, visibleAt4, 1f);
    }
}
