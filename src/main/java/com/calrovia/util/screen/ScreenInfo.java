/*
 * Passes screen width and height queries for the given context through to DpUtil.
 */
package com.calrovia.util.screen;

import android.content.Context;

import com.calrovia.common.display.DpUtil;

/**
 * The screen size in pixels.
 */
public final class ScreenInfo {
    private ScreenInfo() {
    }

    public static int getWidth(Context context) {
        return DpUtil.getScreenWidth(context);
    }

    public static int getHeight(Context context) {
        return DpUtil.getScreenHeight(context);
    }
}
