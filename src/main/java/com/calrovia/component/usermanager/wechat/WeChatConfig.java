package com.calrovia.component.usermanager.wechat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's WeChat Open Platform settings, read from the manifest's application meta-data
 * (WX_APP_ID, WX_APP_SECRET, WX_MP_USERNAME); empty when a value is not set.
 */
public class WeChatConfig {

    public static IWXAPI createApi(Context context) {
        return WXAPIFactory.createWXAPI(context, getAppId(context), true);
    }

    public static String getAppId(Context context) {
        return getMeta(context, "WX_APP_ID");
    }

    static String getAppSecret(Context context) {
        return getMeta(context, "WX_APP_SECRET");
    }

    static String getMpUserName(Context context) {
        return getMeta(context, "WX_MP_USERNAME");
    }

    private static String getMeta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
