/*
 * Formats a number with exactly one decimal, rounding half up.
 */
package com.calrovia.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Chart values with one decimal, e.g. 65.0.
 */
public final class NumberFormatUtil {
    private NumberFormatUtil() {
    }

    public static String format(double value) {
        // US symbols keep the decimal point a "." whatever the device locale.
        DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        // 65.25 gives "65.3" and 65.04 gives "65.0".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
