package gz.calrovia.lsecg.utils;

import android.content.Context;

/**
 * dp to pixels, as {@link DensityUtil}.
 */
public final class DimensionUtil {
    private DimensionUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }
}
