/*
 * Stand-in for Umeng analytics' MobclickAgent: the served Umeng builds don't pass the JVM's
 * bytecode verifier, so they can't run here. It is a stand-in: nothing is counted or sent.
 */
package com.umeng.analytics;

/** Usage statistics; here they go nowhere. */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    /** A user signed in. */
    public static void onProfileSignIn(String userId) {
    }

    /** The user signed out. */
    public static void onProfileSignOff() {
    }
}
