/*
 * Shows a body-fat percentage or a no-measurement message for the highlighted entry in one label
 * that the marker creates itself. The canvas a passes 0 in place of posY.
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

public class FatChartTodayMarkerView extends MarkerView {

    private List<o> xValues;

    public void setxVals(List<o> xValues) {
        this.xValues = xValues;
    }

    /**
     * Built after the superclass constructor, so getContext() works; the initializer block adds it
     * as a child.
     */
    private TextView valueLabel = new TextView(getContext());

    {
        addView(valueLabel);
    }

    @Override
    public void a(Entry e, d highlight) {
        // Only the no-measurement text is matched. Everything else, including null data or data
        // holding str_null, shows the value with "%", so such entries still show a number here,
        // unlike FatChartHistoryMarkerView.
        if (e.getData() != null && e.getData().toString().contains(CalroviaApplication.getInstance().getString(R.string.weight_not_fat_rate_measurement))) {
            valueLabel.setVisibility(View.VISIBLE);
            valueLabel.setText(CalroviaApplication.getInstance().getString(R.string.weight_not_fat_rate_measurement));
        } else {
            valueLabel.setVisibility(View.VISIBLE);
            valueLabel.setText(NumberFormatUtil.format(e.getVal()) + "%");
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
