/*
 * Stand-in for the QQ Connect SDK's IUiListener (the SDK is not served by the registries reachable
 * here). It is a stand-in: only the callbacks the app implements.
 */
package com.tencent.tauth;

/** Told how a QQ login or share ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
