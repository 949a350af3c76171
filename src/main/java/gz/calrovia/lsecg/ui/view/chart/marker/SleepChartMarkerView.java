/*
 * Shows the start and end times of the sleep range that holds the highlighted entry's x index. The
 * range is looked up with findRange in the public sleepRanges list, which callers fill with
 * SleepRange objects. The canvas a passes 0 for posY.
 */
package gz.calrovia.lsecg.ui.view.chart.marker;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting_v1_0.c.d;
import com.github.mikephil.charting_v1_0.components.MarkerView;
import com.github.mikephil.charting_v1_0.data.Entry;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class SleepChartMarkerView extends MarkerView {

    /**
     * Must be set before any highlight, because findRange iterates it without a null check.
     */
    public ArrayList<SleepRange> sleepRanges;

    private TextView rangeLabel;

    @Override
    public void a(Canvas canvas, float posX, float posY, float offsetX, float offsetY) {
        // Shows the label and passes 0 in place of posY.
        rangeLabel.setVisibility(View.VISIBLE);
        int halfChartHeight = getHeight() / 2;

        super.a(canvas, posX, 0, offsetX, offsetY);
    }

    @Override
    public void a(Entry e, d highlight) {
        // When no range holds the index, the label keeps its previous text.
        SleepRange sr = findRange(e.getXIndex());
        if (sr != null) {
            String startTime = sr.startTime;
            String endTime = sr.endTime;
            rangeLabel.setText(startTime + "-" + endTime);
        }
    }

    /**
     * Linear scan with inclusive bounds in which the first match wins: with ranges 0–5 and 5–9,
     * index 5 returns the first; null when none match.
     */
    public SleepRange findRange(int index) {
        for (int i = 0; i < sleepRanges.size(); i++) {
            SleepRange sr = sleepRanges.get(i);
            if (index >= sr.startIndex && index <= sr.endIndex) {
                return sr;
            }
        }
        return null;
    }

    @Override
    public int b(float posX) {
        // Minus half the marker width; a width of 120 gives -60.
        return -(getWidth() / 2);
    }

    @Override
    protected float a(float posY) {
        return posY;
    }

    @Override
    public void a(Entry e, d highlight, d[] highlightAxis) {

    }

    @Override
    public int c(float offsetDp) {
        // The cast truncates toward zero, so 7.9 gives 7.
        return (int) offsetDp;
    }
}
