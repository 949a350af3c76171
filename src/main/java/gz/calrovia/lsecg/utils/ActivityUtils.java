package gz.calrovia.lsecg.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up of the web pages.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Hardware-accelerated drawing (for video and animations) and resizing for the keyboard. */
    public static void setup(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
