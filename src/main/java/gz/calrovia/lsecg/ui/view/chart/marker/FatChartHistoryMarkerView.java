/*
 * Shows a body-fat percentage for the highlighted entry in one label that the marker creates
 * itself. The label is hidden, set to a no-measurement message, or set to the formatted value,
 * depending on which resource string appears inside the entry's data text.
 */
package gz.calrovia.lsecg.ui.view.chart.marker;

import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting_v1_0.c.d;
import com.github.mikephil.charting_v1_0.components.MarkerView;
import com.github.mikephil.charting_v1_0.data.Entry;
import com.github.mikephil.charting_v1_0.data.o;
import com.calrovia.util.NumberFormatUtil;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;

import java.util.List;

public class FatChartHistoryMarkerView extends MarkerView {
    private List<o> xValues;

    public void setxVals(List<o> xValues) {
        this.xValues = xValues;
    }
    /**
     * Created during construction after the superclass constructor has run, so getContext() is
     * available; the initializer block that follows adds it as a child.
     */
    private TextView valueLabel = new TextView(getContext());

    {
        addView(valueLabel);
    }

    @Override
    public void a(Entry e, d highlight) {
        // Checks run in order. Data containing str_null hides the label, even when it also holds
        // the no-measurement text. That message is shown as is. Any other non-null data shows the
        // value plus "%". Null data leaves the label as the previous highlight left it.
        if (e.getData() != null && e.getData().toString().contains(CalroviaApplication.getInstance().getString(R.string.str_null))) {
            valueLabel.setVisibility(GONE);
        } else if (e.getData() != null && e.getData().toString().contains(CalroviaApplication.getInstance().getString(R.string.weight_not_fat_rate_measurement))) {
            valueLabel.setVisibility(View.VISIBLE);
            valueLabel.setText(CalroviaApplication.getInstance().getString(R.string.weight_not_fat_rate_measurement));
        } else if (e.getData() != null) {
            valueLabel.setVisibility(View.VISIBLE);
            valueLabel.setText(NumberFormatUtil.format(e.getVal()) + "%");
        }
    }

    /**
     * Passes posY through unchanged, unlike FatChartTodayMarkerView, which passes 0.
     */
    @Override
    public void a(Canvas canvas, float posX, float posY, float offsetX, float offsetY) {
        super.a(canvas, posX, posY, offsetX, offsetY);
    }

    /**
     * Minus half the marker width; a width of 120 gives -60.
     */
    @Override
    public int b(float posX) {
        return -(getWidth() / 2);
    }

    @Override
    protected float a(float posY) {
        return posY;
    }

    @Override
    public void a(Entry e, d highlight, d[] highlightAxis) {

    }

    /**
     * The cast truncates toward zero, so 7.9 gives 7.
     */
    @Override
    public int c(float offsetDp) {
        return (int) offsetDp;
    }
}
