/*
 * Fills a value label with a heart-rate number and unit, and a time label from the time list set
 * through setxVals. setTextColor and setBackgroundColor style the labels and the background child.
 * The canvas a passes 0 for posY. The public labels are used without a null check, so callers must
 * assign them before highlighting.
 */
package gz.calrovia.lsecg.ui.view.chart.marker;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting_v1_0.c.d;
import com.github.mikephil.charting_v1_0.components.MarkerView;
import com.github.mikephil.charting_v1_0.data.Entry;
import com.github.mikephil.charting_v1_0.data.o;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.application.AppLocaleUtil;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class HeartRestingChartMarkerView extends MarkerView {

    private ArrayList<o> xValues;

    public void setxVals(ArrayList<o> xValues) {
        this.xValues = xValues;
    }


    private int textColor;

    /**
     * The labels are recoloured only if timeLabel is already set; otherwise the colour is only
     * kept in textColor.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;

        if (timeLabel != null) {
            valueLabel.setTextColor(textColor);
            timeLabel.setTextColor(textColor);
        }
    }

    private View background;
    private int backgroundRes;

    /**
     * Overrides View's colour setter with a drawable resource id for the background child, stored
     * when that child is absent; super is not called.
     */
    @Override
    public void setBackgroundColor(@DrawableRes int backgroundRes) {
        this.backgroundRes = backgroundRes;
        if (background != null) {
            background.setBackgroundResource(backgroundRes);
        }
    }

    public TextView valueLabel, timeLabel;

    /**
     * Makes the value label visible and replaces posY with 0 for the superclass call.
     */
    @Override
    public void a(Canvas canvas, float posX, float posY, float offsetX, float offsetY) {
        valueLabel.setVisibility(View.VISIBLE);
        int halfChartHeight = getHeight() / 2;
        super.a(canvas, posX, 0, offsetX, offsetY);
    }

    @Override
    public void a(Entry e, d highlight) {
        // f.a with 0 and true gives the number, followed by the word spacing, the unit and a
        // newline.
        String stepCount = com.github.mikephil.charting_v1_0.f.f.a(e.getVal(), 0, true);
        String text = AppLocaleUtil.getWordSpacing() + CalroviaApplication.getInstance().getString(R.string.silent_heartrate_units);
        valueLabel.setText(stepCount + text + "\n");

        StringBuilder timeSb = new StringBuilder();
        String time = "";
        // An index at or beyond the list size leaves the time empty.
        if (xValues != null && xValues.size() > e.getXIndex()) {
            time = xValues.get(e.getXIndex()).a();
        }
        timeSb.append(time);
        // The time is shown as found; "24:00" is not remapped here, unlike HeartChartMarkerView.
        timeLabel.setText(timeSb.toString());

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
