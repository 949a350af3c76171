/*
 * Stand-in for the QQ Connect SDK's UiError (the SDK is not served by the registries reachable
 * here). It is a stand-in: only the members the app uses.
 */
package com.tencent.tauth;

/** Why a QQ login or share failed. */
public class UiError {

    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "UiError{" + errorCode + ", " + errorMessage + ", " + errorDetail + "}";
    }
}
