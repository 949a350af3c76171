/*
 * Linearly blends two ARGB colours channel by channel, with the progress ratio clamped to 0..1.
 */
package gz.calrovia.lsecg.utils;

import android.graphics.Color;

/**
 * Colour blends.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * The colour between start and end at progress/distance (clamped to 0..1), blending each
     * channel including alpha.
     */
    public static int blend(int startColor, int endColor, float distance, float progress) {
        // A distance of 0 or less gives the end colour. Example: distance 200 and progress 50 give
        // 0.25, so a red of 0 blending to 255 becomes round(63.75) = 64.
        float ratio = distance <= 0 ? 1f : Math.max(0f, Math.min(1f, progress / distance));
        int a = mix(Color.alpha(startColor), Color.alpha(endColor), ratio);
        int r = mix(Color.red(startColor), Color.red(endColor), ratio);
        int g = mix(Color.green(startColor), Color.green(endColor), ratio);
        int b = mix(Color.blue(startColor), Color.blue(endColor), ratio);
        return Color.argb(a, r, g, b);
    }

    private static int mix(int from, int to, float ratio) {
        return Math.round(from + (to - from) * ratio);
    }
}
