/*
 * Reads and writes app properties in the shared ConfigStore preferences. Strings go through its
 * helpers and longs go straight to its preferences.
 */
package com.calrovia.commonlogic.config;

/**
 * App properties (strings and longs) kept in the {@link ConfigStore}.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return ConfigStore.getInstance().getString(key, defValue);
    }

    public boolean putString(String key, String value) {
        return ConfigStore.getInstance().putString(key, value);
    }

    public long getLong(String key, long defValue) {
        // A value stored under the key as another type, such as a string, makes SharedPreferences
        // throw ClassCastException.
        return ConfigStore.getInstance().prefs().getLong(key, defValue);
    }

    public boolean putLong(String key, long value) {
        // commit() writes synchronously and returns false if the write fails.
        return ConfigStore.getInstance().prefs().edit().putLong(key, value).commit();
    }
}
