/*
 * Static store for account data, kept as strings in one private SharedPreferences file opened
 * through the application context. It holds login name, password and type, the access token,
 * WeChat ids and token, the current user id, a per-user max timestamp and bind states. Per-user
 * keys are formed by putting a user id before a fixed suffix. logout blanks the password and the
 * WeChat fields and resets the current user id to 0.
 */
package com.calrovia.component.usermanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calrovia.foundation.AppContext;

public class AccountPrefs {

    public static void setAccessToken(String token) {
        putPref("lsAccessToken", token);
    }

    /**
     * The third argument is stored as the login type.
     */
    public static void saveLoginInfo(String name, String pwd, String weChat) {
        putPref("ls_login_name", name);
        putPref("ls_login_psw", pwd);
        putPref("ls_login_type", weChat);
    }

    /*
    获取uname
     */
    public static String getLoginName(Context con){
        return readPrefOrEmpty("ls_login_name");
    }

    /*
    获取userpwd
     */
    public static String getLoginPassword(Context con){
        return readPrefOrEmpty("ls_login_psw");
    }

    /*
    获取登录类型
     */
    public static String getLoginType(Context con) {
        return readPrefOrEmpty("ls_login_type");
    }


    public static String getAccessToken(Context con){
        return readPrefOrEmpty("lsAccessToken");
    }

    public static String getWxOpenId(Context con){
        return readPrefOrEmpty("wxOpenId");
    }

    public static String getWxAppId(Context con){
        return readPrefOrEmpty("wxAppId");
    }

    /*
       获取access_token
        */
    public static String getWxAccessToken(Context con){
        return readPrefOrEmpty("wxAccessToken");
    }

    /*
     获取unionId
      */
    public static String getWxUnionId(Context con){
        return readPrefOrEmpty("wxUnionId");
    }

    /**
     * 保存第三方
     */
    public static void saveWxInfo(String unionId, String appId, String accessToken) {
        putPref("wxAppId", appId);
        putPref("wxUnionId", unionId);
        putPref("wxAccessToken", accessToken);
    }

    public static void setCurrentUserId(long id) {
        putPref(CURRENT_USER_ID, "" + id);
    }

    /**
     * A missing or empty value gives 0, and anything else is parsed, so "42" returns 42.
     */
    public static long getCurrentUserId() {
        String v = readPrefOrEmpty(CURRENT_USER_ID);
        if (TextUtils.isEmpty(v)) {
            return 0;
        } else {
            return Long.parseLong(v);
        }
    }

    /*
     设置最大时间
      */
    public static void setMaxTs(long uid, long ts) {
        // The key starts with the user id, so uid 7 writes to "7get_max_ts" and each user keeps a
        // separate timestamp.
        putPref(uid + "get_max_ts", "" + ts);
    }

    /*
     获取最大时间
      */
    public static long getMaxTs(long uid) {
        // A user with no stored value gets "0", which parses to 0.
        return Long.parseLong(readPrefOrDefault(uid + "get_max_ts", "0"));
    }

    /**
     * 清楚第三方信息
     */
    private static void clearWxSession(Context con){
        // Passing empty strings to saveWxInfo blanks the app id, union id and WeChat token.
        saveWxInfo("", "", "");
        putPref("wxOpenId", "");
    }

    /**
     * 清理用户信息
     */
    private static void clearLoginSecrets(Context con){
        putPref("ls_login_psw", "");
        putPref("wxOpenId", "");
    }

    /**
     * 退出登录
     */
    public static void logout(Context con) {
        // Login name and login type are not cleared here, and the current user id becomes 0 last.
        clearLoginSecrets(con);
        clearWxSession(con);
        setCurrentUserId(0L);
    }

    /**
     * The key uses the current user id at call time, so the current user must be set before this
     * is called. With no user set, values land under "0taobao_bind_state".
     */
    public static void setTaobaoBindState(boolean state) {
        putPref(getCurrentUserId() + "taobao_bind_state", String.valueOf(state));
    }

    public static void setAlipayBindState(int state) {
        putPref(getCurrentUserId() + "alipay_bind_state", String.valueOf(state));
    }

    /**
     * A missing value reads as "false". parseBoolean returns true only for "true", ignoring case.
     */
    public static boolean isTaobaoBound() {
        return Boolean.parseBoolean(readPrefOrDefault(getCurrentUserId() + "taobao_bind_state", String.valueOf(false)));
    }

    /**
     * apply() commits to memory right away and writes to disk asynchronously. The class-level lock
     * serializes these static calls among themselves.
     */
    public static synchronized void putPref(String key, String value) {
        SharedPreferences pref = AppContext.getApplication().getSharedPreferences
                (DEF_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static synchronized String readPrefOrDefault(String key, String dft_value) {
        SharedPreferences pref =
                AppContext.getApplication().getSharedPreferences(DEF_PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, dft_value);
    }

    public static synchronized String readPrefOrEmpty(String key) {
        return readPrefOrDefault(key, "");
    }


    private static final String DEF_PREF_NAME = "calrovia_account_manager.cfg";
    private static final String CURRENT_USER_ID = "current_user_id";
}
