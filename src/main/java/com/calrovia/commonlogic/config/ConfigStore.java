/*
 * Keeps the logic layer's settings in one private SharedPreferences file. Access goes through a
 * lazily created singleton built with double-checked locking.
 */
package com.calrovia.commonlogic.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrovia.foundation.AppContext;

/**
 * Persistent key/value settings of the logic layer (language, debug switch, app properties).
 */
public class ConfigStore {
    private static final String PREFS = "commonlogic_config";
    /**
     * Volatile, so no thread can see the reference before the instance is fully built.
     */
    private static volatile ConfigStore instance;

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up the preferences again on each call, so AppContext must hold a context before any
     * read or write.
     */
    SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean put(String key, String value) {
        return putString(key, value);
    }

    /**
     * commit() writes on the calling thread and returns whether the write reached storage.
     */
    public boolean putString(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
