/*
 * Fills two labels for the highlighted chart entry: a calorie value with its unit, and a time text
 * looked up by the entry's x index. Callers supply the time list through setxVals and styling
 * through setTextColor and setBackgroundColor. The two-argument a builds both texts, and the
 * canvas a passes 0 for the vertical position. valueLabel and timeLabel are public fields used
 * without a null check, so they must be assigned before any highlight arrives.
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

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class CalorieChartMarkerView extends MarkerView {
    /**
     * Indexed by the entry's x index; when null or too short, the time text is empty.
     */
    private ArrayList<o> xValues;

    public void setxVals(ArrayList<o> xValues) {
        this.xValues = xValues;
    }

    // 文字颜色
    private int textColor;

    /**
     * 设置文字颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;

        // The labels are recoloured only once timeLabel exists; before that the colour is only
        // kept in textColor.
        if (timeLabel != null) {
            valueLabel.setTextColor(textColor);
            timeLabel.setTextColor(textColor);
        }
    }

    private View background;
    private int backgroundRes;

    /**
     * Overrides View's colour setter with a drawable resource id, which is applied to the
     * background child when present and otherwise only stored; super is not called.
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
     * Shows the value label and hands 0 to the superclass in place of posY.
     */
    @Override
    public void a(Canvas canvas, float posX, float posY, float offsetX, float offsetY) {
        valueLabel.setVisibility(View.VISIBLE);
        int halfChartHeight = getHeight() / 2;

        super.a(canvas, posX, 0, offsetX, offsetY);
    }

    @Override
    public void a(Entry e, d highlight) {
        StringBuilder sb = new StringBuilder();

        // Values at or below 0.01, negatives included, show as "0"; others append the float as
        // Float.toString prints it, so 250f appends "250.0".
        if (e.getVal() <= 0.01) {
            sb.append("0");
        } else {
            sb.append(e.getVal());
        }
        // The unit string and a trailing newline follow the number.
        sb.append(CalroviaApplication.getInstance().getString(R.string.calories_unit2) + "\n");

        valueLabel.setText(sb.toString());

        StringBuilder sb1 = new StringBuilder();

        String time = "";
        // Only the upper bound is checked: index 5 with five time entries leaves the time empty.
        if (xValues != null && xValues.size() > e.getXIndex()) {
            time = xValues.get(e.getXIndex()).a();
        }
        sb1.append(time);
        // A "24:00" slot is shown as "23:59".
        if (sb1.toString().equals("24:00")){
            sb1 = new StringBuilder();
            sb1.append("23:59");
        }
        timeLabel.setText(sb1.toString());
    }

    /**
     * Minus half the marker width; a width of 120 gives -60.
     */
    @Override
    public int b(float posX) {
        return -(getWidth() / 2);
    }

    /**
     * Returns posY as passed.
     */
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
