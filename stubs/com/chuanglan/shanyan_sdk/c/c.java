/*
 * Stand-in for the one-key carrier login SDK's listener "c" (obfuscated; no registry serves the
 * SDK). It is a stand-in: only the member the app implements.
 */
package com.chuanglan.shanyan_sdk.c;

/** Told the result of setting the SDK up: a code and a result text. */
public interface c {
    void a(int code, String result);
}
