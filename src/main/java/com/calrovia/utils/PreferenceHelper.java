/*
 * Stores and reads the app's settings in one private SharedPreferences file. Every typed put
 * method funnels into put, which picks the editor call by the value's runtime type, and every
 * getter reads the same file through prefs with a default the caller supplies. Writes go out with
 * apply, so later reads in the same process see the value at once while the disk write happens in
 * the background.
 */
package com.calrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public final class PreferenceHelper {
    /**
     * Every method uses this file name; renaming it starts from an empty file and leaves the
     * values in the old file unread.
     */
    static final String FILE_NAME = "calrovia_preferences";

    private PreferenceHelper() {
    }

    /**
     * Going through the application context makes any context of the app resolve to the same file;
     * context must not be null.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Stores a String, Boolean, Integer, Long or Float under its own type; null removes the key. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null value deletes the key, so a later getter returns its default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Strings and any other type land here; a Double 1.5, for example, is stored as the
            // text "1.5" and can only be read back with getString.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        put(context, key, value);
    }

    public static void saveLong(Context context, String key, long value) {
        put(context, key, value);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        // A key written under another type, such as by putInt, makes SharedPreferences throw
        // ClassCastException here instead of returning the default.
        return prefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as 0.
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
