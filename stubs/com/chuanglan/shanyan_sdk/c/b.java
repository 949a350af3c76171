/*
 * Stand-in for the one-key carrier login SDK's listener "b" (obfuscated; no registry serves the
 * SDK). It is a stand-in: only the member the app implements.
 */
package com.chuanglan.shanyan_sdk.c;

/** Told the result of fetching the carrier's number in advance: a code and a result text. */
public interface b {
    void a(int code, String result);
}
