/*
 * Shows the time for the highlighted entry's x index from the list set by setxVals, and its value
 * as a formatted weight in kg. The canvas a passes posY through unchanged. Both label fields are
 * used without a null check, so they must be assigned before a highlight.
 */
package gz.calrovia.lsecg.ui.view.chart.marker;

import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting_v1_0.c.d;
import com.github.mikephil.charting_v1_0.components.MarkerView;
import com.github.mikephil.charting_v1_0.data.Entry;
import com.github.mikephil.charting_v1_0.data.o;
import com.calrovia.util.NumberFormatUtil;

import java.util.List;

public class WeightChartHistoryMarkerView extends MarkerView {

    private List<o> xValues;

    public void setxVals(List<o> xValues) {
        this.xValues = xValues;
    }

    private TextView valueLabel;

    private TextView timeLabel;

    @Override
    public void a(Entry e, d highlight) {

        StringBuilder timeSb = new StringBuilder();
        String time = "";
        // An index at or past the list size, or a null list, gives an empty time.
        if (xValues != null && xValues.size() > e.getXIndex()) {
            time = xValues.get(e.getXIndex()).a();
        }
        timeSb.append(time);
        timeLabel.setText(timeSb.toString());

        StringBuilder weightSb = new StringBuilder();
        // NumberFormatUtil output with a "kg" suffix.
        String weight = NumberFormatUtil.format(e.getVal()) + "kg";
        weightSb.append(weight);
        valueLabel.setText(weightSb.toString());
    }

    @Override
    public void a(Canvas canvas, float posX, float posY, float offsetX, float offsetY) {
        // posY is forwarded as is, unlike WeightChartTodayMarkerView, which passes 0.
        super.a(canvas, posX, posY, offsetX, offsetY);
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
