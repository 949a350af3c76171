/*
 * Tests the app's cloud request path against a local CloudServer that LogicTestCloud starts before
 * each test. Requests go out through SimpleHttpManager or LSAccountManager, and the tests check
 * the parsed beans, the error codes and the token-error broadcasts. The post helper turns the
 * asynchronous HttpCallback into a Result by pumping the main looper in waitFor until one of the
 * two callbacks has fired. Some tests change process-wide state, such as the domain,
 * DomainConfig.customDomain or the stored account, so every later request in that test sees the
 * change.
 */
package com.calrovia.businesslogic.base.logicmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.util.ArrayMap;

import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.commonlogic.config.DomainConfig;
import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.calrovia.stub.cloud.CloudServer;

import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.device.protocol.GetWeatherListByLocationRequest;
import gz.calrovia.lsecg.logic.splash.protocol.GetSplashInfoRequest;
import gz.calrovia.lsecg.logic.splash.protocol.GetSplashInfoResponse;
import gz.calrovia.lsecg.login4.bean.BindMobileAfterLoginResponse;
import gz.calrovia.lsecg.login4.bean.LoginBean;
import gz.calrovia.lsecg.login4.http.BaseBean;
import gz.calrovia.lsecg.login4.http.HttpCallback;
import gz.calrovia.lsecg.login4.http.ParamsBuilder;
import gz.calrovia.lsecg.login4.http.SimpleHttpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


/**
 * The cloud protocol layer against the server stand-in: requests sent through BaseAppLogicManager by
 * the app's own managers (SimpleHttpManager, LSAccountManager), the parsed replies, server errors and
 * the token-error broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudProtocolTest {
    /**
     * The server is needed for lastSmsCode, which gives a test the verification code issued for a
     * number without any real SMS, and for getDomain.
     */
    private CloudServer cloud;

    @Before
    public void pointAppAtCloud() throws Exception {
        // Runs before every test, so each test reads codes and the domain from the server returned
        // here.
        cloud = LogicTestCloud.start();
    }

    @Test
    public void smsLoginGivesParsedSessionAndOpensAccountOnce() {
        // Sending the code has to come first, because the login below needs the code the server
        // recorded for this number.
        Result sent = post("/sms_service/verify/sendCodeWithOptionalValidate",
                new ParamsBuilder().add("mobile", "13800000001").put("code", null).build(), null);
        assertEquals(200, sent.code);
        String code = cloud.lastSmsCode("13800000001");

        // the login sends the number with its country prefix, as SmsCheckActivity does
        LoginBean first = (LoginBean) post("/sessions_service/loginByAuth",
                new ParamsBuilder().add("loginName", "8613800000001").add("authCode", code).build(), LoginBean.class).bean;
        // A first login for a new number gives exist false and needInfo true, and the number
        // already counts as bound (hasMobile).
        assertFalse(first.exist);
        assertTrue(first.needInfo && first.hasMobile);
        assertNotNull(first.accessToken);

        // A second code is requested because a code that has been used is refused with 10001, as
        // the next test shows.
        post("/sms_service/verify/sendCodeWithOptionalValidate", new ParamsBuilder().add("mobile", "13800000001").build(), null);
        LoginBean again = (LoginBean) post("/sessions_service/loginByAuth", new ParamsBuilder().add("loginName", "8613800000001")
                .add("authCode", cloud.lastSmsCode("13800000001")).build(), LoginBean.class).bean;
        assertTrue(again.exist);
        assertEquals(first.userId, again.userId);
        // The user id is the same but the access token differs, so each login opens a new session
        // for the same account.
        assertFalse(first.accessToken.equals(again.accessToken));
    }

    @Test
    public void wrongOrUsedCodeAndUnreachableServerFail() {
        post("/sms_service/verify/sendCodeWithOptionalValidate", new ParamsBuilder().add("mobile", "13800000002").build(), null);
        String code = cloud.lastSmsCode("13800000002");
        // The wrong code always differs from the real one: if the server issued "000000", "111111"
        // is sent; otherwise "000000" is sent.
        Result wrong = post("/sessions_service/loginByAuth",
                new ParamsBuilder().add("loginName", "13800000002").add("authCode", code.equals("000000") ? "111111" : "000000").build(), LoginBean.class);
        assertFalse(wrong.success);
        // A server-side refusal reaches onFailed with the server's own code, 10001, and a message;
        // success stays false.
        assertEquals(10001, wrong.code);
        assertNotNull(wrong.msg);

        assertTrue(post("/sessions_service/loginByAuth", new ParamsBuilder().add("loginName", "13800000002").add("authCode", code).build(), LoginBean.class).success);
        // The right code worked once just above, and the same code sent again is refused with
        // 10001, so each code is good for one login only.
        Result reused = post("/sessions_service/loginByAuth", new ParamsBuilder().add("loginName", "13800000002").add("authCode", code).build(), LoginBean.class);
        assertEquals(10001, reused.code);

        Result unknownPath = post("/sessions_service/noSuchThing", new ParamsBuilder().build(), null);
        // For an unknown path, the HTTP status 404 itself arrives as the code.
        assertEquals(404, unknownPath.code);

        // Nothing listens on port 1 of the loopback address, so the connection fails and the
        // failure is reported with code -1. This step comes last because it repoints the domain
        // for the rest of the test.
        LogicTestCloud.useDomain("127.0.0.1:1");
        Result offline = post("/sessions_service/loginByAuth", new ParamsBuilder().build(), null);
        assertFalse(offline.success);
        assertEquals(-1, offline.code);
    }

    @Test
    public void thirdPartySessionTokenIsCheckedAndLogoutRevokesIt() {
        // Holds the LSRET extra of every token-error broadcast, in arrival order; 0 is recorded if
        // the extra is missing.
        final List<Integer> tokenErrors = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokenErrors.add(intent.getIntExtra("LSRET", 0));
            }
        }, new IntentFilter(BaseAppLogicManager.INTENT_TOKENERROR));

        // The getAccessTokenFromCookie assertion below depends on this listener being installed
        // before the login.
        LSAccountManager.getInstance().setResponseCookieListener(); // as CalroviaApplication does
        // System.nanoTime makes the open id unique, so each run creates a new third-party account;
        // login type 2 is asserted next.
        final AccountInfo[] session = {LogicTestCloud.login("qq-open-" + System.nanoTime())};
        assertEquals(2, session[0].getLoginType());
        assertEquals(session[0].getAccessToken(), LSAccountManager.getInstance().getAccountInfo().getAccessToken());
        assertEquals(session[0].getAccessToken(), LSAccountManager.getInstance().getAccessTokenFromCookie());

        // the request carries the stored token: the third-party account gets the verified number
        String mobile = "137" + (10000000L + System.nanoTime() % 90000000L);
        // Binding needs a code the server issued for this per-run number, so the code is sent
        // first.
        post("/sms_service/verify/sendCodeWithOptionalValidate", new ParamsBuilder().add("mobile", mobile).build(), null);
        Result bound = post("/sessions_service/bindMobileAfterThirdLogin", new ParamsBuilder().put("mobile", mobile)
                .put("authCode", cloud.lastSmsCode(mobile)).put("forceUnbind", false).build(), BindMobileAfterLoginResponse.class);
        // The bind lands on the logged-in user, which shows the request carried the stored token,
        // and no token-error broadcast has been sent yet.
        assertEquals(session[0].getUserId(), ((BindMobileAfterLoginResponse) bound.bean).userId);
        assertTrue(tokenErrors.isEmpty());

        LSAccountManager.getInstance().logOut(null);
        ShadowLooper.idleMainLooper();
        assertNull(LSAccountManager.getInstance().getAccountInfo());
        // Storing the old session again makes later requests carry the token that logout has just
        // revoked.
        LSAccountManager.getInstance().saveAccountInfo(session[0]); // the revoked token
        // logOut's request may still be in flight, so the test polls until the server answers 401
        // before it relies on the revocation.
        waitForRevoked();
        ShadowLooper.idleMainLooper();
        // Broadcasts caused by the probe requests in waitForRevoked are dropped, so only the
        // refused request below is counted.
        tokenErrors.clear();
        Result refused = post("/sessions_service/bindMobileAfterThirdLogin", new ParamsBuilder().put("mobile", mobile).build(), null);
        assertEquals(401, refused.code);
        // The broadcast can arrive after the callback that post waits for, so the test waits for
        // it separately.
        waitFor(() -> !tokenErrors.isEmpty());
        assertEquals(Integer.valueOf(401), tokenErrors.get(0));
    }

    @Test
    public void requestPathAndReplyClassComeFromConfigFile() {
        assertEquals("https://" + cloud.getDomain() + "/app_service/splash/getSplashInfo", new GetSplashInfoRequest(2).getUrl());
        assertEquals(GetSplashInfoResponse.class.getName(), new GetSplashInfoRequest(2).getResponseName());
        // The reply class is GetWeatherListResponse, not a name built from the request class,
        // which shows the name comes from configuration.
        assertEquals("gz.calrovia.lsecg.logic.device.protocol.GetWeatherListResponse", new GetWeatherListByLocationRequest("", "1", "2").getResponseName());
        // customDomain is a static field, so after this line URLs use the default host for the
        // rest of the process.
        DomainConfig.customDomain = false;
        assertTrue(new GetSplashInfoRequest(2).getUrl().startsWith("https://api.service.example/"));
    }

    /**
     * success is set only by onSuccess. code holds either an HTTP status, a server code or -1, and
     * bean stays null on failure.
     */
    private static final class Result {
        boolean success;
        int code;
        String msg;
        BaseBean bean;
    }

    /** A POST through SimpleHttpManager, as the login screens send theirs. */
    private static Result post(String path, ArrayMap<String, Serializable> values, Class<? extends BaseBean> clazz) {
        final Result result = new Result();
        // A one-element array, because the lambda given to waitFor can only capture effectively
        // final variables.
        final boolean[] done = new boolean[1];
        SimpleHttpManager.getInstance().postData(path, values, clazz, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, BaseBean data) {
                result.success = true;
                result.code = code;
                result.msg = msg;
                result.bean = data;
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) { // reached through onFailure, as in SmsCheckActivity
                result.code = code;
                result.msg = msg;
                done[0] = true;
            }
        });
        // Blocks for up to 10 seconds; a request that never calls back fails the test with an
        // AssertionError.
        waitFor(() -> done[0]);
        return result;
    }

    private void waitForRevoked() {
        // logOut's request runs in the background; a following request must see the token revoked
        Result probe;
        // The limit is 5 seconds, and unlike waitFor this loop returns quietly when time runs out;
        // the later 401 assertion then fails instead.
        long end = System.currentTimeMillis() + 5000;
        do {
            // Each probe is a logout request with the stored token, and a 401 answer means the
            // server no longer accepts that token.
            probe = post("/sessions_service/logout", new ParamsBuilder().build(), null);
        } while (probe.code != 401 && System.currentTimeMillis() < end);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // The condition is checked every 5 ms. Between checks the main looper is idled so that
        // callbacks posted there run, and the sleep gives background threads time to work.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply in time");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
