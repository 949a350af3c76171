/*
 * Stand-in for the one-key carrier login SDK's listener "e" (obfuscated; no registry serves the
 * SDK). It is a stand-in: only the member the app implements.
 */
package com.chuanglan.shanyan_sdk.c;

/** Told the result of the one-key login on the auth page: a code and a result text. */
public interface e {
    void a(int code, String result);
}
