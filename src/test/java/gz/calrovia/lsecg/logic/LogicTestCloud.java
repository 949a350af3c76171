package gz.calrovia.lsecg.logic;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.commonlogic.config.DomainConfig;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.devicemanager.bean.LSEDeviceInfo;
import com.calrovia.component.devicemanager.callback.BindResultCallback;
import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.thread.MainThreadExecutor;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.protocol.LoginResponse;
import com.calrovia.foundation.AppContext;
import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.calrovia.stub.cloud.CloudServer;
import com.chuanglan.shanyan_sdk.a_2;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import gz.calrovia.lsecg.login4.onekey.OnekeyLoginHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The cloud stand-in for the logic tests: one server for the test JVM, trusted by the app's HTTPS
 * connections, and the app pointed at it as CalroviaApplication does with CONFIG_DOMAIN.
 */
public final class LogicTestCloud {
    private static CloudServer cloud;
    private static SSLSocketFactory trusting;

    private LogicTestCloud() {
    }

    public static synchronized CloudServer start() throws Exception {
        if (cloud == null) {
            cloud = CloudServer.start(0);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(CloudServer.keyStore());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            trusting = ctx.getSocketFactory();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        AppContext.init(RuntimeEnvironment.getApplication());
        useDomain(cloud.getDomain());
        return cloud;
    }

    public static void useDomain(String domain) {
        DomainConfig.domain = domain;
        DomainConfig.domainUrl = "https://" + domain;
        DomainConfig.customDomain = true;
    }

    /**
     * Logs in as a QQ user (a new account per open id) through the app's UserManager, which keeps the
     * session; the user signs in on the phone's QQ first, which gives the token.
     */
    public static AccountInfo login(String openId) {
        UserManager.init(null, ServerConfig.getEnvironment());
        final boolean[] done = new boolean[1];
        UserManager.getInstance().qqAccountLogin(openId, Tencent.signIn(openId), 0, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse response) {
                done[0] = true;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                throw new AssertionError(errCode + " " + errMsg);
            }
        });
        waitFor(() -> done[0]);
        return LSAccountManager.getInstance().getAccountInfo();
    }

    /** An account the cloud opens for this number by an SMS login, its profile done; returns its user id. */
    public static long accountWithNumber(String phone) throws Exception {
        operatorPost("/sms_service/verify/sendCodeWithOptionalValidate", new JSONObject().put("mobile", phone));
        JSONObject reply = operatorPost("/sessions_service/loginByAuth",
                new JSONObject().put("loginName", "86" + phone).put("authCode", cloud.lastSmsCode(phone))).getJSONObject("data");
        operatorPost("/user_service/updateUser?accessToken=" + reply.getString("accessToken"), new JSONObject().put("name", "Owner"));
        return reply.getLong("userId");
    }

    /**
     * Puts a SIM with this number in the phone (null takes it out) before the one-key SDK's number
     * prefetch answers. The prefetch state that earlier tests left in this JVM is dropped: a fresh
     * start has none (its prefetch is skipped while an earlier test's user is still logged in).
     */
    public static void sim(String number) {
        if (number == null) {
            System.clearProperty(a_2.PHONE_NUMBER_PROPERTY);
        } else {
            System.setProperty(a_2.PHONE_NUMBER_PROPERTY, number);
        }
        ReflectionHelpers.setStaticField(OnekeyLoginHelper.class, "preFetchStatus", -1);
    }

    /** What the operator does on the server: POSTs the JSON to the path; returns the reply. */
    public static JSONObject operatorPost(String path, JSONObject body) throws Exception {
        return operatorPost(path, body.toString().getBytes("UTF-8"));
    }

    /** The same with the body's bytes as they are (a file). */
    public static JSONObject operatorPost(String path, byte[] body) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://" + cloud.getDomain() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
        }
        JSONObject json = new JSONObject(reply.toString("UTF-8"));
        if (json.optInt("code") != 200) throw new AssertionError(path + ": " + json);
        return json;
    }

    /** Runs the main looper until the condition holds (the managers answer on the main thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in time");
            // the main looper runs, and the clock moves on so delayed work becomes due
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A test's end, after the device manager is stopped: the device component's worker finishes what
     * it was given and the callbacks it hands to the main thread run, so none is left for the next test.
     */
    public static void settle() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        MainThreadExecutor.runInBackground(done::countDown);
        waitFor(() -> done.getCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** A bind's callback that keeps the bound device; a failed bind fails the test. */
    public static BindResultCallback boundInto(AtomicReference<Device> bound) {
        return new BindResultCallback() {
            @Override
            public void onBindSuccess(Device device, List<DeviceUser> users) {
                bound.set(device);
            }

            @Override
            public void onBindFailed(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        };
    }

    /** Searches, pairs and connects the A6 band stand-in for the user, as the bind screens do; returns the device id. */
    public static String pairBand(long userId) {
        String id = bindBand(userId, null).getId();
        waitFor(() -> DeviceManager.getInstance().getDeviceConnectState(id) == DeviceConnectState.CONNECTED_SUCCESS);
        return id;
    }

    /** Searches the A6 band with the MAC (any band when null) and pairs it for the user, as the bind screens do. */
    public static Device bindBand(long userId, String mac) {
        final DeviceManager manager = DeviceManager.getInstance();
        manager.startDeviceManager();
        final AtomicReference<LSEDeviceInfo> found = new AtomicReference<>();
        manager.searchDevice(LSESearchDeviceType.LSA6, (info, rssi) -> {
            if (mac == null || mac.equalsIgnoreCase(info.getMacAddress())) found.compareAndSet(null, info);
        });
        waitFor(() -> found.get() != null);
        manager.stopSearch();
        final AtomicReference<Device> bound = new AtomicReference<>();
        manager.pairDevice(userId, found.get(), boundInto(bound));
        waitFor(() -> bound.get() != null);
        return bound.get();
    }
}
