/*
 * Singleton wrapper over SharedPreferences that keeps strings in the fixed file "foundation_store"
 * and longs in a file the caller names. Each call looks the file up through AppContext, so
 * AppContext.init must already have run.
 */
package com.calrovia.foundation.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrovia.foundation.AppContext;

/**
 * Key-value settings over SharedPreferences: a default file (e.g. the server domain settings
 * "CONFIG_DOMAIN" / "CONFIG_PATH") and named files.
 */
public final class PreferenceStore {
    static final String DEFAULT_FILE = "foundation_store";
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences file(String name) {
        return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return file(DEFAULT_FILE).getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes them to disk in the background,
        // so a read right after sees the new value.
        file(DEFAULT_FILE).edit().putString(key, value).apply();
    }

    public long getLong(String fileName, String key, long defValue) {
        return file(fileName).getLong(key, defValue);
    }

    public void putLong(String fileName, String key, long value) {
        file(fileName).edit().putLong(key, value).apply();
    }
}
