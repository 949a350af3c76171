/*
 * Stand-in for the one-key carrier login SDK's entry point "a_2" (obfuscated; no registry serves
 * the SDK). It is a stand-in: there is no carrier network here. The phone's SIM number is the
 * system property phone.number (e.g. -Dphone.number=13900000021). Without it set-up succeeds but no
 * carrier token can be had; every fetch reports that, and the app falls back to its SMS login.
 * With it the number prefetch succeeds, and the auth page is not shown: the login listener is
 * answered as the user's tap on its "log in" button would be, with the one-key token that the
 * carrier's gateway (SignInHandler, beside the cloud stand-in) gives for that number.
 */
package com.chuanglan.shanyan_sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.c.b;
import com.chuanglan.shanyan_sdk.c.c;
import com.chuanglan.shanyan_sdk.c.e;
import com.chuanglan.shanyan_sdk.c.f;
import com.chuanglan.shanyan_sdk.d.a;
import com.calrovia.stub.cloud.SignInHandler;

import java.util.Map;

/** The one-key login SDK: set-up, number prefetch, auth page. */
public final class a_2 {

    /** The system property holding the phone's SIM number. */
    public static final String PHONE_NUMBER_PROPERTY = "phone.number";

    /** Set-up (or the number prefetch) went through; the code the app checks for. */
    static final int CODE_INIT_OK = 1022;
    /** No carrier token: no SIM card or mobile data connection. */
    static final int CODE_NO_TOKEN = 1023;
    /** The auth page opened, and its login went through. */
    static final int CODE_AUTH_OK = 1000;
    private static final String NO_TOKEN_RESULT =
            "{\"innerCode\":" + CODE_NO_TOKEN + ",\"innerDesc\":\"no carrier token: no SIM card or mobile data\"}";

    private static final a_2 INSTANCE = new a_2();

    private Application application;
    private a authPageConfig;

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    /** Sets the SDK up with the app's id and key; the listener is told the outcome. */
    public void a(Application application, String appId, String appKey, c listener) {
        this.application = application;
        if (listener != null) {
            listener.a(CODE_INIT_OK, "{\"innerDesc\":\"init ok\"}");
        }
    }

    /** Fetches the carrier's number in advance; the carrier answers later, on the main thread. */
    public void a(final b listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (System.getProperty(PHONE_NUMBER_PROPERTY) == null) {
                    listener.a(CODE_NO_TOKEN, NO_TOKEN_RESULT);
                } else {
                    listener.a(CODE_INIT_OK, "{\"innerCode\":" + CODE_INIT_OK + ",\"innerDesc\":\"prefetch ok\"}");
                }
            }
        });
    }

    /**
     * Opens the auth page; openListener is told whether it opened, loginListener the login. With a
     * SIM the carrier's gateway is asked for the token off the main thread; the answers come on it.
     */
    public void a(boolean finishOnLogin, final f openListener, final e loginListener) {
        final String number = System.getProperty(PHONE_NUMBER_PROPERTY);
        if (number == null) {
            if (openListener != null) {
                openListener.a(CODE_NO_TOKEN, NO_TOKEN_RESULT);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> carrier = SignInHandler.ask("carrierToken", "mobile", number);
                final Object token = carrier == null ? null : carrier.get("token");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (token == null) {
                            if (openListener != null) {
                                openListener.a(CODE_NO_TOKEN, NO_TOKEN_RESULT);
                            }
                            return;
                        }
                        if (openListener != null) {
                            openListener.a(CODE_AUTH_OK, "{\"innerDesc\":\"auth page shown\"}");
                        }
                        if (loginListener != null) {
                            loginListener.a(CODE_AUTH_OK, "{\"token\":\"" + token + "\"}");
                        }
                    }
                });
            }
        }, "one-key login").start();
    }

    /** Sets how the auth page looks. */
    public void a(a authPageConfig) {
        this.authPageConfig = authPageConfig;
    }

    /** Closes the auth page, if one is open. */
    public void d() {
    }
}
