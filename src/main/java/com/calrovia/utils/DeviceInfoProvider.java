package com.calrovia.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.calrovia.foundation.AppContext;

import java.util.UUID;

/**
 * The phone's id, the platform name and new ids for records and requests.
 */
public final class DeviceInfoProvider {
    private DeviceInfoProvider() {
    }

    /** The phone's Android id (the client id sent at login), or "" when unknown. */
    public static String getDeviceId() {
        if (AppContext.getContext() == null) {
            return "";
        }
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPlatform() {
        return "android";
    }

    /** True for null, "" and "null". */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s);
    }

    /** A new record id: 32 hex digits. */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String createId() {
        return generateId();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getRequestId() {
        return generateId();
    }
}
