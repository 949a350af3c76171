package com.calrovia.component.usermanager.wechat;

import android.content.Context;
import android.net.Uri;

import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.usermanager.net.callback.StringCallback;
import com.calrovia.foundation.AppContext;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * WeChat helpers for login and binding: the registered API object, app id, the official account
 * and the OAuth code-for-token exchange.
 */
public class WeChatUtils {
    private static final String OAUTH_TOKEN_PATH = "/sns/oauth2/access_token";
    private static IWXAPI wxApi;

    public static synchronized IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            wxApi = WeChatConfig.createApi(context);
            wxApi.registerApp(WeChatConfig.getAppId(context));
        }
        return wxApi;
    }

    public static String getAppId(Context context) {
        return WeChatConfig.getAppId(context);
    }

    /** The user name of the official account that toWeChatMp opens. */
    public static String getMpUserName(Context context) {
        return WeChatConfig.getMpUserName(context);
    }

    /**
     * Exchanges the SendAuth code for an access token at WeChat's sign-in service (the app's server
     * setting "wechat"). The callback gets the reply JSON
     * (access_token, openid, unionid, or errcode and errmsg) on the main thread.
     */
    public static void fetchAccessToken(Context context, String code, String grantType, final StringCallback callback) {
        final String url = Uri.parse(ServerConfig.getWeChatHost() + OAUTH_TOKEN_PATH).buildUpon()
                .appendQueryParameter("appid", WeChatConfig.getAppId(context))
                .appendQueryParameter("secret", WeChatConfig.getAppSecret(context))
                .appendQueryParameter("code", code)
                .appendQueryParameter("grant_type", grantType)
                .build().toString();
        AppContext.execute(new Runnable() {
            @Override
            public void run() {
                String json;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    } finally {
                        in.close();
                    }
                    json = out.toString("UTF-8");
                } catch (Exception e) {
                    json = "{\"errcode\":-1,\"errmsg\":\"" + e.getClass().getSimpleName() + "\"}";
                } finally {
                    if (conn != null) conn.disconnect();
                }
                final String result = json;
                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }
}
