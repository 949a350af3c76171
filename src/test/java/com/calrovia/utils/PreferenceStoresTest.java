/*
 * Exercises three preference wrappers, PreferenceStore, PreferenceHelper and PrefsUtil, on
 * Robolectric's SharedPreferences once AppContext holds the application. One test writes a value
 * of each type and reads it back; one read goes through a raw SharedPreferences on the
 * "foundation_store" file. The other test checks the defaults for absent keys, and that putting
 * null leaves no string behind.
 */
package com.calrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.calrovia.foundation.AppContext;
import com.calrovia.foundation.preference.PreferenceStore;

import gz.calrovia.lsecg.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class PreferenceStoresTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PreferenceStore and PrefsUtil are called here with no context, so AppContext is set
        // before each test.
        AppContext.init(app);
    }

    @Test
    public void storedValuesAreReadBackThroughOtherInstancesOfTheFile() {
        PreferenceStore.getInstance().putString("CONFIG_DOMAIN", "127.0.0.1:8080");
        // This overload takes two strings before the value, and the long is read back below with
        // the same pair.
        PreferenceStore.getInstance().putLong("gps_spec", "utc", 1700000000L);
        PreferenceHelper.put(app, "isFirst", false);
        PreferenceHelper.put(app, "versionCode", 45);
        PreferenceHelper.putLong(app, "splash_time", 99L);
        PrefsUtil.putLong("13800000000", 1234L);

        // a fresh SharedPreferences object on the same file sees the values, with their types
        assertEquals("127.0.0.1:8080", app.getSharedPreferences("foundation_store", Context.MODE_PRIVATE)
                .getString("CONFIG_DOMAIN", null));
        // The long comes back as 1700000000L, not as an int or string, so the type survives the
        // round trip.
        assertEquals(1700000000L, PreferenceStore.getInstance().getLong("gps_spec", "utc", 0L));
        assertFalse(PreferenceHelper.getBoolean(app, "isFirst", true));
        assertEquals(45, PreferenceHelper.getInt(app, "versionCode", 0));
        assertEquals(99L, PreferenceHelper.getLong(app, "splash_time"));
        assertEquals(Long.valueOf(1234L), PrefsUtil.getLong("13800000000", 0L));
    }

    @Test
    public void missingKeysGiveTheDefaultsAndNullOrRemoveClears() {
        // Robolectric gives each test fresh preferences, so the domain written by the other test
        // is absent here.
        assertNull(PreferenceStore.getInstance().getString("CONFIG_DOMAIN", null));
        assertEquals("config/Default.xml", PreferenceStore.getInstance().getString("CONFIG_PATH", "config/Default.xml"));

        PreferenceHelper.put(app, "wx_code", "abc");
        PreferenceHelper.put(app, "wx_code", null);
        // After null replaced "abc", the one-argument getString returns null rather than the old
        // value.
        assertNull(PreferenceHelper.getString(app, "wx_code"));
        PreferenceHelper.putBoolean(app, "flag", true);
        PreferenceHelper.remove(app, "flag");
        assertTrue(PreferenceHelper.getBoolean(app, "flag", true));
    }
}
