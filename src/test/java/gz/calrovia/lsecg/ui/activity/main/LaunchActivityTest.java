/*
 * Starts LaunchActivity with the real Application against a CloudServer that LogicTestCloud starts
 * before every test, and checks where it routes. Tests grant
 * PermissionActivity.REQUIRED_PERMISSIONS to pass the permission gate. Because the first launch
 * after install always goes to the guide, tests that need the main tabs launch once, then log in
 * through logInThroughTheCloud, then launch again. logInThroughTheCloud requests an SMS code, logs
 * in with it, stores the session in AccountPrefs and UserManager and loads the user. Every network
 * reply is awaited with waitFor, which idles the main looper until a condition holds or 10 s pass.
 */
package gz.calrovia.lsecg.ui.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.protocol.LoginResponse;
import com.calrovia.component.usermanager.util.AccountPrefs;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.stub.cloud.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;


import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.login4.bean.LoginBean;
import gz.calrovia.lsecg.login4.http.BaseBean;
import gz.calrovia.lsecg.login4.http.HttpCallback;
import gz.calrovia.lsecg.login4.http.ParamsBuilder;
import gz.calrovia.lsecg.login4.http.SimpleHttpManager;
import gz.calrovia.lsecg.ui.activity.base.PermissionActivity;
import gz.calrovia.lsecg.ui.activity.ecg.EcgMainFragment;
import gz.calrovia.lsecg.ui.activity.guide.GuideActivity;
import gz.calrovia.lsecg.ui.fragment.main.MineFragment;
import gz.calrovia.lsecg.utils.AssetFileUtil;

/**
 * The program's start with the real Application: the permission gate, the route to the guide on a
 * fresh install, and to the main tabs once a user logged in through the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LaunchActivityTest {
    /**
     * Set in startCloud; upload and logInThroughTheCloud read its domain and the last SMS code it
     * issued.
     */
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        // the shared stand-in, so a session another test left is still known there
        cloud = LogicTestCloud.start();
    }

    @Test
    public void missingPermissionsOpenTheGateForResultAndARefusalEndsTheStart() {
        // With no permissions granted, setup opens PermissionActivity for a result instead of
        // routing on.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        ShadowActivity.IntentForResult gate = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), gate.intent.getComponent().getClassName());
        // The request code 0 is what the result below is matched against.
        assertEquals(0, gate.requestCode);

        // Hands PERMISSIONS_DENIED back as the gate's result, which must finish the launch screen.
        shadowOf(launch).receiveResult(gate.intent, PermissionActivity.PERMISSIONS_DENIED, null);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void grantedPermissionsOnAFreshInstallRouteToTheGuide() {
        grantPermissions();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Advances the looper by 1 s so the delayed route to the next screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aLoggedInUserReachesTheMainTabsWithTheEcgHomeAndMine() throws InterruptedException {
        grantPermissions();
        // the first launch after install always shows the guide; it stores the version
        Robolectric.buildActivity(LaunchActivity.class).setup();
        logInThroughTheCloud("13800000101");

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), next.getComponent().getClassName());

        // Builds the main screen from the exact intent the launch screen started, with its extras.
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class, next).setup().get();
        // Gives the tab fragments 500 ms of looper time to be added before they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown(main, EcgMainFragment.class));

        // past the 150 ms guard between tab switches (it reads the wall clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The looper's idleFor does not move the wall clock, so a real sleep is needed to get past
        // the guard.
        Thread.sleep(200);
        main.findViewById(R.id.tv_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mine tab is index 3 in the main screen's tab numbering.
        assertEquals(3, main.getCurrentTab());
        assertTrue(shown(main, MineFragment.class));
    }

    @Test
    public void aServerSplashIsFetchedAtLaunchAndShownWithItsCountdownOnTheNext() throws Exception {
        loggedInInChinese("13800000102");
        assertTrue(AppLocaleUtil.isChineseLanguage());
        // The splash is set online an hour before now and offline an hour after (3600000 ms = 1
        // h), so it is live during the test.
        long now = System.currentTimeMillis();
        // The "time" value 3 is the countdown that skipTime must show on the next launch.
        LogicTestCloud.operatorPost("/app_service/splash/publish", new JSONObject().put("appName", "Calrovia")
                .put("title", "Winter run").put("img", upload(png())).put("url", "https://web.example/winter")
                .put("time", 3).put("showCount", 0) // no daily cap
                .put("onlineTimeSetting", now - 3600000).put("offlineTimeSetting", now + 3600000));

        // this launch has nothing cached yet: it fetches the splash for the next one
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // String.valueOf turns a missing file (null) into "null", so the wait keeps polling until
        // the cached splash holds the title.
        waitFor(() -> String.valueOf(AssetFileUtil.readString("LSSport_android_splash", RuntimeEnvironment.getApplication())).contains("Winter run"));

        // the next launch shows it from the cache with its countdown
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, launch.findViewById(R.id.splash_img).getVisibility());
        assertEquals(View.VISIBLE, launch.findViewById(R.id.skipLayout).getVisibility());
        // Matches the "time" value of 3 published above.
        assertEquals("3", ((TextView) launch.findViewById(R.id.skipTime)).getText().toString());
    }

    @Test
    public void withSplashAdsSwitchedOnTheAdEntryStillLeadsToTheMainTabs() throws Exception {
        loggedInInChinese("13800000103");
        // The cloud is shared across tests, so the finally block switches splashAds off again.
        LogicTestCloud.operatorPost("/app_service/config/publish", new JSONObject().put("splashAds", true));
        try {
            // this launch loads the switch and caches the splash list
            Robolectric.buildActivity(LaunchActivity.class).setup();
            // Waits for three things: the app config is loaded, its splashAds flag is on, and a
            // splash list has been cached.
            waitFor(() -> LogicServices.getInstance().getUserManager().getAppConfigProperties() != null
                    && LogicServices.getInstance().getUserManager().getAppConfigProperties().isSplashAds()
                    && AssetFileUtil.readString("LSSport_android_splash", RuntimeEnvironment.getApplication()) != null);
            // a list without server splashes, so the next launch picks the ad entry
            AssetFileUtil.saveJson("LSSport_android_splash", new JSONObject().put("list", new JSONArray()));
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the earlier launches' routes

            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The ad entry path must still finish the launch screen and start the main tabs.
            assertTrue(launch.isFinishing());
            assertEquals(MainActivityNew.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        } finally {
            LogicTestCloud.operatorPost("/app_service/config/publish", new JSONObject().put("splashAds", false));
        }
    }

    /** After the first launch, a user logged in through the cloud with the app in Chinese (splashes show in Chinese only). */
    private void loggedInInChinese(String number) throws Exception {
        // Grants the gate's permissions, launches once so the next launch skips the guide, then
        // logs in.
        grantPermissions();
        Robolectric.buildActivity(LaunchActivity.class).setup(); // first launch after install
        logInThroughTheCloud(number);
        // switchLanguage toggles, so this reaches Chinese only from the default starting language;
        // the caller asserts the result.
        AppLocaleUtil.switchLanguage();
    }

    private static byte[] png() {
        // A 36 x 64 picture filled with one colour, encoded as PNG, gives the upload a real image
        // body.
        Bitmap picture = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 60, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The operator's upload of the splash picture to the file store; returns its address. */
    private String upload(byte[] bytes) throws Exception {
        // The access token in the query comes from UserManager, so a user must be logged in before
        // this is called.
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://" + cloud.getDomain()
                + "/file_service/upload?fileName=splash.png&accessToken=" + UserManager.getInstance().getAccessToken()).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream body = conn.getOutputStream()) {
            body.write(bytes);
        }
        // The "\\A" delimiter makes next() return the whole reply body as one token.
        try (Scanner reply = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // The file store's reply carries the picture's address at data.url.
            return new JSONObject(reply.next()).getJSONObject("data").getString("url");
        }
    }

    private static boolean shown(MainActivityNew main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A fragment counts only when it is added and not hidden, so a tab kept in the manager
            // but hidden does not count.
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) return true;
        }
        return false;
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionActivity.REQUIRED_PERMISSIONS);
    }

    /**
     * The app's SMS login against the stand-in: SmsCheckActivity's two requests, then what
     * BaseLoginActivity.onAuthResult(-1) and loadLoginUser do with the session.
     */
    private void logInThroughTheCloud(String mobile) {
        // UserManager is set up for the configured environment before any session is written into
        // it.
        UserManager.init(null, ServerConfig.getEnvironment());

        // Both requests write their bean into reply[0], so after the second wait it holds the
        // LoginBean; done holds one flag per request.
        final BaseBean[] reply = new BaseBean[1];
        final boolean[] done = new boolean[2];
        // First request: asks the cloud to send a code to the mobile number, which it then exposes
        // through lastSmsCode.
        SimpleHttpManager.getInstance().postDataSimple("/sms_service/verify/sendCodeWithOptionalValidate",
                "requestId=1000&sessionId=nosession", new ParamsBuilder().add("mobile", mobile).put("code", null).build(), null,
                new Reply(reply, done, 0));
        waitFor(() -> done[0]);
        // Second request: logs in with the number prefixed by 86 and the code the cloud just
        // issued.
        SimpleHttpManager.getInstance().postData("/sessions_service/loginByAuth",
                new ParamsBuilder().add("loginName", "86" + mobile).add("authCode", cloud.lastSmsCode(mobile)).build(),
                LoginBean.class, new Reply(reply, done, 1));
        waitFor(() -> done[1]);
        final LoginBean bean = (LoginBean) reply[0];

        // Stores the session in the same places the app's login flow does, so a later
        // LaunchActivity sees a logged-in user.
        AccountPrefs.saveLoginInfo(mobile, bean.accessToken, "login_type_ls");
        UserManager.saveToAccountInfo(String.valueOf(bean.userId), bean.accessToken, 0, bean.expireAt);
        UserManager.getInstance().setLoginSuccess(bean.userId, bean.accessToken);
        LoginResponse response = new LoginResponse();
        // userId arrives as a string; parseLong throws if the cloud returns anything that is not a
        // number.
        response.userId = Long.parseLong(bean.userId);
        response.accessToken = bean.accessToken;
        final boolean[] loaded = new boolean[1];
        // Loads the user's profile; a failure raises an AssertionError instead of leaving the wait
        // to time out quietly.
        UserManager.getInstance().getLoginUser(response, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse r) {
                loaded[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError("user not loaded: " + code + " " + msg);
            }
        });
        waitFor(() -> loaded[0]);
    }

    /**
     * Callback shared by both login requests: it stores the reply bean and sets the done flag at
     * its own index.
     */
    private static final class Reply implements HttpCallback {
        private final BaseBean[] reply;
        private final boolean[] done;
        private final int index;

        Reply(BaseBean[] reply, boolean[] done, int index) {
            this.reply = reply;
            this.done = done;
            this.index = index;
        }

        @Override
        public void onSuccess(int code, String msg, BaseBean data) {
            reply[0] = data;
            done[index] = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            // Any failed request ends the test at once with its code and message.
            throw new AssertionError("request failed: " + code + " " + msg);
        }
    }

    /**
     * Polls every 5 ms up to a 10000 ms deadline, idling the main looper each round so callbacks
     * queued there can run.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // On interrupt it restores the flag and returns even though the condition may not
                // hold.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
