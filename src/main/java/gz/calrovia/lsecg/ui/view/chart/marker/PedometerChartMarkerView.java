/*
 * Shows the highlighted entry's value in one label, as text from f.a with 0 and false. The canvas
 * a passes 0 in place of posY, and the offset methods return minus half the width and the
 * truncated dp value, as in the other markers.
 */
package gz.calrovia.lsecg.ui.view.chart.marker;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting_v1_0.c.d;
import com.github.mikephil.charting_v1_0.components.MarkerView;
import com.github.mikephil.charting_v1_0.data.Entry;
import com.github.mikephil.charting_v1_0.data.o;
import com.github.mikephil.charting_v1_0.f.f;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class PedometerChartMarkerView extends MarkerView {

    private ArrayList<o> xValues;

    public void setxVals(ArrayList<o> xValues) {
        this.xValues = xValues;
    }

    /**
     * Used without a null check in a, so it must be assigned before a highlight arrives.
     */
    private TextView valueLabel;

    @Override
    public void a(Canvas canvas, float posX, float posY, float offsetX, float offsetY) {
        // 0 replaces posY for the superclass call.
        super.a(canvas, posX, 0, offsetX, offsetY);
    }

    @Override
    public void a(Entry e, d highlight) {
        String stepCount = f.a(e.getVal(), 0, false);
        valueLabel.setText(stepCount);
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
