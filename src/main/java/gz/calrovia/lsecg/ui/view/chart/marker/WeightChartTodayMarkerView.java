/*
 * Sets a time label from the x-index time list and, depending on the highlight's a() value, either
 * a kg weight in the value label or a time label rewritten from the entry's data text. The canvas
 * a passes 0 for posY. Both labels are used without a null check and must be assigned before
 * highlighting.
 */
package gz.calrovia.lsecg.ui.view.chart.marker;

import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting_v1_0.c.d;
import com.github.mikephil.charting_v1_0.components.MarkerView;
import com.github.mikephil.charting_v1_0.data.Entry;
import com.github.mikephil.charting_v1_0.data.o;
import com.calrovia.util.NumberFormatUtil;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;

import java.util.List;

public class WeightChartTodayMarkerView extends MarkerView {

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
        // Only the upper bound is checked; a short or null list gives an empty time.
        if (xValues != null && xValues.size() > e.getXIndex()) {
            time = xValues.get(e.getXIndex()).a();
        }
        timeSb.append(time);
        timeLabel.setText(timeSb.toString());

        StringBuilder weightSb = new StringBuilder();
        // With a() equal to 0 the value label gets the kg weight. Any other value leaves the value
        // label as it was and may overwrite the time label set just above.
        if (highlight.a() == 0) {
            String weight = NumberFormatUtil.format(e.getVal()) + "kg";
            weightSb.append(weight);
            valueLabel.setText(weightSb.toString());
        } else {
            // Checks run in order. str_null is stripped out of the data text, then the
            // no-measurement text is stripped out, and other data is shown whole. Null data keeps
            // the time from xValues.
            if (e.getData() != null && e.getData().toString().contains(CalroviaApplication.getInstance().getString(R.string.str_null))) {
                timeLabel.setText(e.getData().toString().replace(CalroviaApplication.getInstance().getString(R.string.str_null), ""));
            } else if (e.getData() != null && e.getData().toString().contains(CalroviaApplication.getInstance().getString(R.string.weight_not_fat_rate_measurement))) {
                timeLabel.setText(e.getData().toString().replace(CalroviaApplication.getInstance().getString(R.string.weight_not_fat_rate_measurement), ""));
            } else if (e.getData() != null) {
                timeLabel.setText(e.getData().toString());
            }
        }
    }

    @Override
    public void a(Canvas canvas, float posX, float posY, float offsetX, float offsetY) {
        // 0 replaces posY for the superclass call.
        super.a(canvas, posX, 0, offsetX, offsetY);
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
