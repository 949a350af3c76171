/*
 * Publishes a release on the test cloud, reloads the app config the way the launcher does, and
 * asks AppUpdateManager whether to update. Version 99.1.0 is offered with its tip type and notes,
 * while a release equal to the installed version name gets no offer. check asserts the result
 * right after calling checkAppUpdate without waiting, so loadConfig must finish first. For that
 * reason each round runs release, loadConfig, then check, and loadConfig waits for
 * onGetConfigJson.
 */
package gz.calrovia.lsecg.logic.updateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.updateapp.callback.AppUpdateCallback;
import gz.calrovia.lsecg.logic.updateapp.module.AppUpdateInfo;
import gz.calrovia.lsecg.logic.user.database.module.AppConfigProperties;
import gz.calrovia.lsecg.logic.user.database.module.MsgServerConfigProperties;
import gz.calrovia.lsecg.logic.user.manager.UserManagerCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The update check: the config the launcher loads carries the newest release when the app is older,
 * and AppUpdateManager offers it; an app as new as the release gets no offer.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppUpdateManagerTest {
    /**
     * Holds either the offered AppUpdateInfo or the string "none".
     */
    private final Object[] result = new Object[1];
    private final AppUpdateCallback callback = new AppUpdateCallback() {
        @Override
        public void onNewVersion(AppUpdateInfo versionInfo) {
            result[0] = versionInfo;
        }

        @Override
        public void onNoNewVersion(String msg, int errorCode) {
            result[0] = "none";
        }
    };

    @Before
    public void setUp() throws Exception {
        LogicTestCloud.start();
    }

    @Test
    public void newerReleaseIsOfferedAndSameVersionIsNot() throws Exception {
        // A version as high as 99.1.0 makes the installed app older than the release.
        release("99.1.0");
        loadConfig();
        AppUpdateInfo info = (AppUpdateInfo) check();
        assertEquals("99.1.0", info.getVersion());
        assertEquals(1, info.getTipType());
        assertEquals("Faster ECG sync", info.getUpdatedContent());

        // Publishing the installed version name makes the release equal rather than newer, so no
        // offer is expected.
        release(AppContext.getVersionName());
        loadConfig();
        assertEquals("none", check());
    }

    private Object check() {
        result[0] = null;
        LogicServices.getInstance().getAppUpdateManager().checkAppUpdate(callback);
        // There is no wait here: the callback must have run by the time checkAppUpdate returns.
        assertTrue(result[0] != null);
        return result[0];
    }

    private static void release(String version) throws Exception {
        // Only the version differs between the two releases; tipType 1 and the notes text are what
        // the first check asserts.
        LogicTestCloud.operatorPost("/app_service/version/publish", new JSONObject().put("version", version)
                .put("tipType", 1).put("updatedType", 0).put("updatedContent", "Faster ECG sync").put("gray", 1)
                .put("downloadUrl", "https://files.example/app.apk").put("url", "https://files.example/app.apk")
                .put("apkMd5", "0123456789abcdef0123456789abcdef"));
    }

    /** What LaunchActivity does at start. */
    private static void loadConfig() {
        final boolean[] done = new boolean[1];
        // Only onGetConfigJson ends the wait and only onRequestFailed fails the test; the other
        // callbacks are ignored.
        LogicServices.getInstance().getUserManager().reqConfigInfo(new UserManagerCallback() {
            @Override
            public void onGetAppConfigSuccess(AppConfigProperties appConfig) {
            }

            @Override
            public void onGetMsgServerConfigSuccess(MsgServerConfigProperties msgServerConfig) {
            }

            @Override
            public void onGetConfigJson(JSONObject dataJson) {
                done[0] = true;
            }

            @Override
            public void onGetAppConfigFailed(String msg, int errorCode) {
            }

            @Override
            public void onGetMsgServerConfigFailed(String msg, int errorCode) {
            }

            @Override
            public void onRequestFailed(String msg, int errorCode) {
                throw new AssertionError(errorCode + " " + msg);
            }
        });
        LogicTestCloud.waitFor(() -> done[0]);
    }
}
