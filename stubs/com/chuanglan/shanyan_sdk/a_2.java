/*
 * Stand-in for the one-key carrier login SDK's entry point "a_2" (obfuscated; no registry serves
 * the SDK). It is a stand-in: there is no carrier network here, so set-up succeeds but no carrier
 * token (the phone number) can be had; every fetch reports that, and the app falls back to its SMS
 * login. No auth page is ever shown.
 */
package com.chuanglan.shanyan_sdk;

import android.app.Application;

import com.chuanglan.shanyan_sdk.c.b;
import com.chuanglan.shanyan_sdk.c.c;
import com.chuanglan.shanyan_sdk.c.e;
import com.chuanglan.shanyan_sdk.c.f;
import com.chuanglan.shanyan_sdk.d.a;

/** The one-key login SDK: set-up, number prefetch, auth page. */
public final class a_2 {

    /** Set-up went through; the code the app checks for. */
    static final int CODE_INIT_OK = 1022;
    /** No carrier token: no SIM card or mobile data connection. */
    static final int CODE_NO_TOKEN = 1023;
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

    /** Fetches the carrier's number in advance. */
    public void a(b listener) {
        if (listener != null) {
            listener.a(CODE_NO_TOKEN, NO_TOKEN_RESULT);
        }
    }

    /** Opens the auth page; openListener is told whether it opened, loginListener the login. */
    public void a(boolean finishOnLogin, f openListener, e loginListener) {
        if (openListener != null) {
            openListener.a(CODE_NO_TOKEN, NO_TOKEN_RESULT);
        }
    }

    /** Sets how the auth page looks. */
    public void a(a authPageConfig) {
        this.authPageConfig = authPageConfig;
    }

    /** Closes the auth page, if one is open. */
    public void d() {
    }
}
