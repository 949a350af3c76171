/*
 * Stand-in for the chart library's utilities "f" (obfuscated MPAndroidChart v1-era build that no
 * registry serves). It is a stand-in: only the members the app uses, plus the context the stand-in
 * MarkerView is made with.
 */
package com.github.mikephil.charting_v1_0.f;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Set-up, dp conversion and number formatting for the charts. */
public final class f {

    private static Context context;

    private f() {
    }

    /** Sets the library up with the application's context; call once at start. */
    public static void b(Context appContext) {
        context = appContext;
    }

    /** The context given to {@link #b(Context)}, or the running application's. */
    public static Context context() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("chart library not set up: call f.b(Context)", e);
            }
        }
        return context;
    }

    /** dp in px for the screen's density. */
    public static float a(float dp) {
        DisplayMetrics metrics = context != null
                ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }

    /**
     * The number rounded half up to digitCount decimals, e.g. (1234.5f, 0, true) gives "1,235"
     * and (72.26f, 1, false) gives "72.3".
     */
    public static String a(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        String text = format.format(number);
        // A small negative value that rounds to zero shows as zero, not "-0".
        return text.matches("-0(\\.0*)?") ? text.substring(1) : text;
    }
}
