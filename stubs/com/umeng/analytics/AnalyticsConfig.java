/*
 * Stand-in for Umeng analytics' AnalyticsConfig: the served Umeng builds don't pass the JVM's
 * bytecode verifier, so they can't run here. It is a stand-in: only the member the app uses.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Analytics settings. */
public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    /** The channel the app was built for: the manifest's UMENG_CHANNEL meta-data, or "". */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
