/*
 * Converts dp to pixels with one rounded formula behind four names that behave the same, and
 * passes the OS version and device model through from AppContext.
 */
package gz.calrovia.lsecg.utils;

import android.content.Context;

import com.calrovia.foundation.AppContext;

/**
 * dp to pixels (rounded) for the app's screens.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dip2px(Context context, float dp) {
        // Example: 0.5dp at density 1.5 is 0.75, which rounds to 1; 0.2dp at density 1 rounds to
        // 0.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static String getOsVersion() {
        return AppContext.getOsVersion();
    }

    public static String getDeviceModel() {
        return AppContext.getModel();
    }
}
