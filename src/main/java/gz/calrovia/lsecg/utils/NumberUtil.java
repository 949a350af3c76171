/*
 * Rounds half up: 2.5 gives 3, -2.5 gives -2.
 */
package gz.calrovia.lsecg.utils;

/**
 * Rounding for display.
 */
public final class NumberUtil {
    private NumberUtil() {
    }

    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }
}
