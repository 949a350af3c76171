package com.calrovia.utils;

import org.json.JSONObject;

/**
 * Null-safe reads from JSON objects.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /** The value under the key as text, or null when the object or the key is missing. */
    public static String getString(JSONObject json, String key) {
        return json == null || key == null ? null : json.optString(key, null);
    }
}
