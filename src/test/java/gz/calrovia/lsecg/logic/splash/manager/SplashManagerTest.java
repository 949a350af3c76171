/*
 * Publishes two splashes on the test cloud: one live from an hour before now to an hour after with
 * a daily cap of 1, and one that ended two hours ago. getSplashInfo caches the server list in the
 * LSSport_android_splash file, and getSplashInfoFromCache picks from that cache. Per-user show
 * rows written with updateSplashDbInfo decide the cap: a show counted today holds the splash back,
 * and a show more than a day old is reset to a count of 0 so the splash shows again. fromCache
 * turns the callback into a return value, either a SplashInfo or an Integer error code.
 */
package gz.calrovia.lsecg.logic.splash.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.splash.database.module.SplashControl;
import gz.calrovia.lsecg.logic.splash.dto.SplashInfo;
import gz.calrovia.lsecg.utils.AssetFileUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

/**
 * The launch splash: the server's splash list is cached, and the launcher picks from the cache the
 * entry inside its time window and under its daily cap.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SplashManagerTest {
    private static final long HOUR = 3600_000L;
    private SplashManager manager;
    private final Object[] result = new Object[1];
    private final SplashInfoCallback callback = new SplashInfoCallback() {
        @Override
        public void onSplashReady(SplashInfo splashInfo) {
            result[0] = splashInfo;
        }

        @Override
        public void onSplashError(int msg) {
            result[0] = msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        LogicTestCloud.start();
        manager = LogicServices.getInstance().getSplashManager();
    }

    @Test
    public void serverSplashIsCachedAndShownWithinItsWindowAndCap() throws Exception {
        Context context = AppContext.getContext();
        // Deleting the cache file first makes the empty-cache answer predictable, and that answer
        // is error code 1.
        new File(context.getFilesDir(), "LSSport_android_splash").delete();
        assertEquals(1, fromCache()); // nothing cached yet

        long now = System.currentTimeMillis();
        // The live window is now - 3600000 ms to now + 3600000 ms, so the splash is inside it for
        // the whole test.
        long id = publish("Summer run", now - HOUR, now + HOUR, 1);
        // This window closed two hours ago, so this splash must never be picked whatever its cap.
        long ended = publish("Ended", now - 3 * HOUR, now - 2 * HOUR, 0);
        manager.getSplashInfo(2);
        LogicTestCloud.waitFor(() -> {
            String cached = AssetFileUtil.readString("LSSport_android_splash", context);
            return cached != null && cached.contains("Summer run");
        });

        SplashInfo shown = (SplashInfo) fromCache();
        assertEquals(Long.valueOf(id), shown.getId());
        assertEquals("https://img.example/Summer run.png", shown.getImageUrl());
        // The countdown comes from the published time field, 5.
        assertEquals(5, shown.getCountdown());

        // shown once today: the cap of 1 keeps it back, and the ended one never shows
        long user = CalroviaApplication.getLoginUserId2(); // shows are counted per login user
        // Records one show now for this user and splash, which reaches the cap of 1.
        manager.updateSplashDbInfo(new SplashControl(null, user, id, 1, now));
        Object held = fromCache(); // 4: nothing to show, unless another test's splash is on the shared server
        assertTrue(String.valueOf(held), Integer.valueOf(4).equals(held)
                || ((SplashInfo) held).getId() != id && ((SplashInfo) held).getId() != ended);

        // a show counted yesterday is reset, so it shows again
        SplashControl row = manager.getSplashControlInfo(user, id);
        // Moving the last show 25 hours back puts it before the current day, so the next pick
        // treats the count as stale.
        row.setLastShowTime(now - 25 * HOUR);
        manager.updateSplashDbInfo(row);
        assertNotNull((SplashInfo) fromCache());
        // The stored count is 0 after the pick, which shows the reset was written back and that
        // this pick did not count a show.
        assertEquals(0, manager.getSplashControlInfo(user, id).getShowCount());
    }

    /**
     * result is cleared first so the wait ends only on this call's answer.
     */
    private Object fromCache() {
        result[0] = null;
        manager.getSplashInfoFromCache(callback);
        LogicTestCloud.waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Posts the splash as operator and returns the id the cloud assigned, read from data.id of the
     * reply.
     */
    private static long publish(String title, long online, long offline, int showCount) throws Exception {
        JSONObject splash = new JSONObject().put("appName", "Calrovia").put("title", title)
                .put("img", "https://img.example/" + title + ".png").put("url", "https://web.example/" + title)
                .put("time", 5).put("showCount", showCount)
                .put("onlineTimeSetting", online).put("offlineTimeSetting", offline);
        return LogicTestCloud.operatorPost("/app_service/splash/publish", splash).getJSONObject("data").getLong("id");
    }
}
