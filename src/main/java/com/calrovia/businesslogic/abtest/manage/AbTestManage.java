package com.calrovia.businesslogic.abtest.manage;

import com.calrovia.commonlogic.config.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The A/B test settings this install received, kept in the {@link ConfigStore}.
 */
public class AbTestManage {
    private static final String KEY_LOCATION = "abtest_location";
    private static final AbTestManage instance = new AbTestManage();

    public static AbTestManage getInstance() {
        return instance;
    }

    /** The location test's settings, or null when none were received. */
    public JSONObject getLocationAbtest() {
        String json = ConfigStore.getInstance().getString(KEY_LOCATION, null);
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
