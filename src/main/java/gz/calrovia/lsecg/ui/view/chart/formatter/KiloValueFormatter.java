/*
 * Formats axis numbers: values of 1000 or more become whole thousands, cut down and not rounded,
 * with a K suffix (1999 gives "1K"); smaller values, negatives included, are rounded with no
 * decimals.
 */
package gz.calrovia.lsecg.ui.view.chart.formatter;

import com.github.mikephil.charting_v1_0.b.g;
import com.github.mikephil.charting_v1_0.components.YAxis;

public class KiloValueFormatter  implements g {

    @Override
    public String a(float value, YAxis yAxis) {
        if(value >= 1000){
            return String.format("%.0fK", (float) (int) (value/1000f));
        }else {
            return String.format("%.0f", value);
        }
    }
}
