/*
 * Stand-in for the QQ Connect SDK's Tencent entry point (the SDK is not served by the registries
 * reachable here). It is a stand-in: every share fails with an error. A login is agreed to at once
 * when QQ is installed (its package is on the phone) and a QQ user signed in on it ({@link #signIn},
 * which plays the user signing in to QQ): the listener gets that user's open id, the access token
 * QQ's sign-in (SignInHandler, beside the cloud stand-in) gave and its expiry. Otherwise the login
 * fails with an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calrovia.stub.cloud.SignInHandler;

import org.json.JSONObject;

import java.util.Map;

/** One app's session with QQ. */
public class Tencent {

    /** The error a share reports: QQ is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    /** The QQ user signed in on the phone: open id, access token, expiry; null for nobody. */
    private static volatile Map<String, Object> signedIn;

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Hands an activity result to the login listener when it is a QQ login's result. No QQ login
     * runs here, so no result is one: returns false and tells the listener nothing.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Shares to QQ; QQ is not installed here, so the listener is told of the error. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }

    /**
     * Plays the user signing in to QQ on the phone as this QQ user; returns the access token QQ's
     * sign-in gave for the app.
     */
    public static String signIn(String openId) {
        Map<String, Object> user = SignInHandler.ask("qqToken", "openId", openId);
        if (user == null) {
            throw new IllegalStateException("QQ's sign-in cannot be reached at the app's server address");
        }
        signedIn = user;
        return (String) user.get("access_token");
    }

    /**
     * Logs in through QQ: the signed-in QQ user agrees; without QQ or a signed-in user the
     * listener is told of the error.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Map<String, Object> user = signedIn;
        if (user == null || !isQqInstalled(activity)) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            return ERROR_QQ_NOT_INSTALLED;
        }
        listener.onComplete(new JSONObject(user));
        return 0;
    }

    private static boolean isQqInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Ends the session: forgets the token and the user. */
    public void logout(Context context) {
        accessToken = null;
        expiresIn = null;
        openId = null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
