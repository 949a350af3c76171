package com.calrovia.util;

import com.calrovia.foundation.AppContext;

/**
 * The phone's system version and model, as sent with requests.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static String getOsVersion() {
        return AppContext.getOsVersion();
    }

    public static String getDeviceModel() {
        return AppContext.getModel();
    }
}
