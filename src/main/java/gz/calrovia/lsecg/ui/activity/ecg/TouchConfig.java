package gz.calrovia.lsecg.ui.activity.ecg;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * Fling velocity limits of the chart's touch handling, taken once from the system's view
 * configuration (pixels per second).
 */
public class TouchConfig {
    private static int minFlingVelocity = 50;
    private static int maxFlingVelocity = 8000;

    public static void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public static int getMinFlingVelocity() {
        return minFlingVelocity;
    }

    public static int getMaxFlingVelocity() {
        return maxFlingVelocity;
    }
}
