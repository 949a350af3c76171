package com.calrovia.utils.convert;

/**
 * Hands the text on as it is: the conversion of the app's hidden text is not rebuilt here.
 */
public final class ConvertUtil {
    private ConvertUtil() {
    }

    public static String convert(String text) {
        return text;
    }
}
