package com.calrovia.component.usermanager;

import static org.junit.Assert.fail;

import com.calrovia.commonlogic.config.DomainConfig;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.net.callback.SimpleCallback;
import com.calrovia.component.usermanager.protocol.LoginResponse;
import com.calrovia.stub.cloud.CloudServer;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test support for the user and weight components: one cloud stand-in for the test JVM, the app
 * pointed at it by its domain setting, fresh component singletons per test, and result holders.
 */
public final class CloudTestSupport {
    private static CloudServer cloud;

    private CloudTestSupport() {
    }

    /** Starts the stand-in once, trusts its certificate and points the app at it. */
    public static synchronized CloudServer cloud() throws Exception {
        if (cloud == null) {
            cloud = CloudServer.start(0);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(CloudServer.keyStore());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        }
        DomainConfig.domain = cloud.getDomain();
        DomainConfig.domainUrl = "https://" + cloud.getDomain();
        DomainConfig.customDomain = true;
        return cloud;
    }

    /** Drops a component singleton so that it is made again for this test's application. */
    public static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A SimpleCallback that remembers the outcome; code 200 on success. */
    public static final class Outcome implements SimpleCallback {
        public volatile Integer code;
        public volatile String msg;

        @Override
        public void onSuccess() {
            code = 200;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.msg = msg;
            this.code = code;
        }

        public int await() {
            waitFor(() -> code != null);
            return code;
        }
    }

    /** A LoginCallback that remembers the outcome; code 200 on success. */
    public static final class LoginOutcome extends LoginCallback {
        public volatile Integer code;
        public volatile LoginResponse response;

        @Override
        public void onSuccess(LoginResponse response) {
            this.response = response;
            code = 200;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
        }

        public int await() {
            waitFor(() -> code != null);
            return code;
        }
    }
}
