package gz.calrovia.lsecg.utils;

import android.text.TextUtils;

/**
 * Image addresses from the server: full addresses as given, and sized variants asked for by
 * width and height query parameters.
 */
public final class ImageUrlUtil {
    private ImageUrlUtil() {
    }

    /** The address as given; null for an empty one. */
    public static String getImageUrl(String url) {
        return TextUtils.isEmpty(url) ? null : url.trim();
    }

    public static String getFullUrl(String url) {
        return getImageUrl(url);
    }

    public static String buildUrl(String url) {
        return getImageUrl(url);
    }

    /** The address asking for an image of width x height pixels. */
    public static String getSizedUrl(String url, int width, int height) {
        String base = getImageUrl(url);
        if (base == null) {
            return null;
        }
        return base + (base.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
    }

    public static String getThumbnailUrl(String url, int width, int height) {
        return getSizedUrl(url, width, height);
    }

    public static String buildSizedUrl(String url, int width, int height) {
        return getSizedUrl(url, width, height);
    }

    public static String getResizedUrl(String url, int width, int height) {
        return getSizedUrl(url, width, height);
    }
}
