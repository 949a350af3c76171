/*
 * Converts dp to pixels by multiplying by the display density and reads the screen size in pixels
 * from the display metrics. Methods taking a context fall back to the system resources when the
 * context is null. It also removes a global layout listener and finds a child view with a typed
 * result.
 */
package com.calrovia.common.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * dp to pixel conversion, the screen size and small view helpers.
 */
public final class DpUtil {
    private DpUtil() {
    }

    /**
     * A null context uses Resources.getSystem(), so callers without a context still get the
     * display's metrics.
     */
    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
     */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * metrics(context).density);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Same product, but not rounded, so 10 dp at density 2.75 stays 27.5.
     */
    public static float dipToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * The cast is unchecked, so a view of another type fails with ClassCastException where the
     * caller assigns it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
