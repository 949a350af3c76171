package com.calrovia.component.usermanager.net.callback;

/**
 * Result of a user-service call that returns no data. UserManager reports a failure through
 * onFailure; implementers receive it in onFailed.
 */
public interface SimpleCallback {
    void onSuccess();

    void onFailed(int code, String msg);

    default void onFailure(int code, String msg) {
        onFailed(code, msg);
    }
}
