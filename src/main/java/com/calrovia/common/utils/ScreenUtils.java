/*
 * Gives the screen width and height in pixels by passing the context to DpUtil, so a null context
 * reads the system display metrics.
 */
package com.calrovia.common.utils;

import android.content.Context;

import com.calrovia.common.display.DpUtil;

/**
 * The screen size in pixels.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return DpUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DpUtil.getScreenHeight(context);
    }
}
