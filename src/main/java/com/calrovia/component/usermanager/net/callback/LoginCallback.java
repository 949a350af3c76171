package com.calrovia.component.usermanager.net.callback;

import com.calrovia.component.usermanager.protocol.LoginResponse;

/**
 * Result of a login. Callers override only the steps they handle. A failure is reported through
 * onFailure, which hands it to onFailed unless overridden.
 */
public abstract class LoginCallback {
    public void onSuccess(LoginResponse response) {
    }

    public void onFailure(int code, String msg) {
        onFailed(code, msg);
    }

    public void onFailed(int code, String msg) {
    }

    /** Whether the third-party authorisation (e.g. WeChat) was granted. */
    public void onAuthResult(boolean authorized) {
    }

    public void onLoading(boolean show) {
    }

    /** Whether the account being logged in already exists. */
    public void onUserExist(boolean exist) {
    }
}
