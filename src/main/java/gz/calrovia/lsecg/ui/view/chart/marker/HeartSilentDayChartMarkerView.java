/*
 * Fills a heart-rate value label and a time label. All text is built in the three-argument a, and
 * the two-argument a does nothing. The number is taken either from the highlighted entry or from
 * the first element of entries, depending on the highlight. The canvas a passes 0 for posY, and
 * setTextColor and setBackgroundColor style the labels and the background child.
 */
package gz.calrovia.lsecg.ui.view.chart.marker;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting_v1_0.c.d;
import com.github.mikephil.charting_v1_0.components.MarkerView;
import com.github.mikephil.charting_v1_0.d.b.f;
import com.github.mikephil.charting_v1_0.data.Entry;
import com.github.mikephil.charting_v1_0.data.o;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.application.AppLocaleUtil;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class HeartSilentDayChartMarkerView extends MarkerView {

    private ArrayList<o> xValues;
    /**
     * Package-visible with no setter here; it must be assigned before a highlight whose a()
     * returns 1 arrives, since size() is called on it.
     */
    ArrayList<f> entries;

    private int textColor;

    /**
     * The colour is applied to both labels only when timeLabel exists; otherwise it is only
     * stored.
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
     * Takes a drawable resource id, applied to the background child when present and otherwise
     * only stored; super is not called.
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
     * Shows the value label and passes 0 for posY to the superclass.
     */
    @Override
    public void a(Canvas canvas, float posX, float posY, float offsetX, float offsetY) {
        valueLabel.setVisibility(View.VISIBLE);
        int halfChartHeight = getHeight() / 2;
        super.a(canvas, posX, 0, offsetX, offsetY);
    }

    @Override
    public void a(Entry entry, d highlight, d[] dataset) {
        StringBuilder sb = new StringBuilder();
        // Only when a() returns 1 on the highlight and entries is non-empty does the number come
        // from entries; every other case formats the entry's own value.
        if (highlight.a() == 1) {
            if (entries.size() > 0) {
                // Uses the first element of entries, through c with the b() of dataset[0], so
                // dataset needs at least one element here.
                sb.append(com.github.mikephil.charting_v1_0.f.f.a(entries.get(0).c((dataset[0]).b()).getVal(), 0, true));
            } else {
                sb.append(com.github.mikephil.charting_v1_0.f.f.a(entry.getVal(), 0, true));
            }
        } else {
            sb.append(com.github.mikephil.charting_v1_0.f.f.a(entry.getVal(), 0, true));
        }
        // Word spacing, unit and a newline follow the number.
        sb.append(AppLocaleUtil.getWordSpacing() + CalroviaApplication.getInstance().getString(R.string.silent_heartrate_units) + "\n");

        valueLabel.setText(sb.toString());

        StringBuilder sb1 = new StringBuilder();

        String time = "";
        // An empty time results when xValues is null or too short for the x index.
        if (xValues != null && xValues.size() > entry.getXIndex()) {
            time = xValues.get(entry.getXIndex()).a();
        }
        sb1.append(time);
        timeLabel.setText(sb1.toString());
    }

    /**
     * Left empty, because the three-argument a fills both labels.
     */
    @Override
    public void a(Entry e, d highlight) {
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
    public int c(float offsetDp) {
        // The cast truncates toward zero, so 7.9 gives 7.
        return (int) offsetDp;
    }
}
