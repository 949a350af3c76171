/*
 * Stand-in for the one-key carrier login SDK's listener "f" (obfuscated; no registry serves the
 * SDK). It is a stand-in: only the member the app implements.
 */
package com.chuanglan.shanyan_sdk.c;

/** Told the result of opening the auth page: a code and a result text. */
public interface f {
    void a(int code, String result);
}
