/*
 * Runs the user's session with the server and keeps it on the phone. Each login method builds an
 * AccountRequest for a server path and hands it to sendRequest; getResponseName names
 * AccountResponse as the reply type. On success the parsed account is written to the "ls_account"
 * preferences before the callback runs. getAccountInfo, haslogin, getAccessToken and
 * getUserIdWithLong all read those preferences again on each call. logOut and clearAccountInfo
 * erase both those preferences and the cookie store that setResponseCookieListener installs for
 * HTTP replies.
 */
package com.calrovia.businesslogic.account.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calrovia.businesslogic.account.callback.AccountCallback;
import com.calrovia.businesslogic.account.module.LSLoginInfo;
import com.calrovia.businesslogic.account.module.LoginInfo;
import com.calrovia.businesslogic.account.module.FacebookLoginInfo;
import com.calrovia.businesslogic.account.module.GoogleLoginInfo;
import com.calrovia.businesslogic.account.module.QQLoginInfo;
import com.calrovia.businesslogic.account.module.WeixinLoginInfo;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicRequest;
import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.commonlogic.exception.ProtocolException;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.commonlogic.protocolmanager.LogUtils;
import com.calrovia.foundation.AppContext;
import com.calrovia.sdk.account.bean.account.AccountInfo;

import org.json.JSONObject;

import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Map;

/**
 * The session with the server: logs in (own account, WeChat, QQ, Google, Facebook), keeps the
 * account (user id, access token, login type, expiry) across starts, and logs out.
 */
public class LSAccountManager extends BaseAppLogicManager {
    private static final String PREFS = "ls_account";
    private static final LSAccountManager instance = new LSAccountManager();

    public static LSAccountManager getInstance() {
        return instance;
    }

    /**
     * Own-account login has its own path; the four third-party logins below share
     * loginByThirdParty and differ only in the fields their info object supplies.
     */
    public void requestLSlogin(LSLoginInfo info, AccountCallback callback) {
        sendRequest(new AccountRequest("/sessions_service/login", info), callback);
    }

    public void requestWeiXinlogin(WeixinLoginInfo info, AccountCallback callback) {
        sendRequest(new AccountRequest("/sessions_service/loginByThirdParty", info), callback);
    }

    public void requestQQlogin(QQLoginInfo info, AccountCallback callback) {
        sendRequest(new AccountRequest("/sessions_service/loginByThirdParty", info), callback);
    }

    public void requestGoogleLogin(GoogleLoginInfo info, AccountCallback callback) {
        sendRequest(new AccountRequest("/sessions_service/loginByThirdParty", info), callback);
    }

    public void requestFacebookLogin(FacebookLoginInfo info, AccountCallback callback) {
        sendRequest(new AccountRequest("/sessions_service/loginByThirdParty", info), callback);
    }

    /** Ends the session on the server (the callback, if any, gets the result) and forgets it here. */
    public void logOut(AccountCallback callback) {
        // The logout request goes out only while a token is stored. The local clear below does not
        // wait for the reply, so the phone forgets the session even if the server call fails.
        if (haslogin()) {
            sendRequest(new AccountRequest("/sessions_service/logout", null), callback);
        }
        clearAccountInfo();
    }

    @Override
    protected void processSuccessResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // A logout reply carries no accessToken, so info stays null, nothing is saved, and
        // onSuccess(null) is called.
        AccountInfo info = response instanceof AccountResponse ? ((AccountResponse) response).accountInfo : null;
        if (info != null) {
            // Saved before onSuccess so that a callback calling getAccountInfo already sees the
            // new session.
            saveAccountInfo(info);
        }
        if (callback instanceof AccountCallback) {
            ((AccountCallback) callback).onSuccess(info);
        }
    }

    @Override
    protected void processFailResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // The base handling runs first for every callback; only an AccountCallback also gets the
        // error code and message.
        super.processFailResponse(response, callback, key, data);
        if (callback instanceof AccountCallback) {
            ((AccountCallback) callback).onFailure(response.getErrorCode(), response.getErrorMsg());
        }
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public AccountInfo getAccountInfo() {
        SharedPreferences p = prefs();
        // The userId key alone decides whether an account exists, so after clearAccountInfo this
        // returns null.
        if (!p.contains("userId")) {
            return null;
        }
        AccountInfo info = new AccountInfo();
        info.setUserId(p.getString("userId", null));
        info.setAccessToken(p.getString("accessToken", null));
        // Keys that are missing read as 0 or false.
        info.setLoginType(p.getInt("loginType", 0));
        info.setExpireAt(p.getLong("expireAt", 0));
        info.setUserType(p.getInt("userType", 0));
        info.setExist(p.getBoolean("exist", false));
        info.setHasMobile(p.getBoolean("hasMobile", false));
        info.setNeedInfo(p.getBoolean("needInfo", false));
        return info;
    }

    public void saveAccountInfo(AccountInfo info) {
        // commit writes synchronously, so a getAccountInfo right afterwards reads the new values.
        prefs().edit().putString("userId", info.getUserId()).putString("accessToken", info.getAccessToken())
                .putInt("loginType", info.getLoginType()).putLong("expireAt", info.getExpireAt())
                .putInt("userType", info.getUserType())
                .putBoolean("exist", info.isExist()).putBoolean("hasMobile", info.isHasMobile()).putBoolean("needInfo", info.isNeedInfo()).commit();
    }

    public void clearAccountInfo() {
        // Clears every key in this preferences file, then the cookies, so getAccessTokenFromCookie
        // also returns null afterwards.
        prefs().edit().clear().commit();
        LogUtils.getInstance().getCookieStore().removeAll();
    }

    public boolean haslogin() {
        // An empty or missing token both count as logged out.
        return !TextUtils.isEmpty(getAccessToken());
    }

    public String getAccessToken() {
        AccountInfo info = getAccountInfo();
        return info == null ? null : info.getAccessToken();
    }

    /** The logged-in user's id, or 0. */
    public long getUserIdWithLong() {
        AccountInfo info = getAccountInfo();
        try {
            // For example, "12345" gives 12345, while "abc" reaches the catch and gives 0, as does
            // a missing id.
            return info == null || info.getUserId() == null ? 0 : Long.parseLong(info.getUserId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Keeps the cookies the servers set on HTTP replies (in {@link LogUtils#getCookieStore()}). */
    public void setResponseCookieListener() {
        // Sets the JVM-wide default handler; only replies received after this call have their
        // cookies kept.
        CookieHandler.setDefault(LogUtils.getInstance().getCookieManager());
    }

    /** The "accessToken" cookie the API server set, or null. */
    public String getAccessTokenFromCookie() {
        try {
            // Looks up the cookies stored for the environment's root URI; a malformed URI or any
            // other exception is logged and gives null.
            for (HttpCookie cookie : LogUtils.getInstance().getCookieStore().get(new URI(ServerConfig.getEnvironment() + "/"))) {
                if ("accessToken".equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        } catch (Exception e) {
            LogUtils.d("no token cookie: " + e);
        }
        return null;
    }

    /** A session request: login with the given credentials, or logout (no credentials). */
    static class AccountRequest extends BaseBusinessLogicRequest {
        private final String path;

        /**
         * Every session request is a POST; logout passes null info and so sends no parameters,
         * while a login sends accountType as an int plus each of info's parameters.
         */
        AccountRequest(String path, LoginInfo info) {
            this.path = path;
            setmMethod(METHOD_POST);
            if (info != null) {
                addIntValue("accountType", info.getAccountType());
                for (Map.Entry<String, String> e : info.toParams().entrySet()) {
                    addValue(e.getKey(), e.getValue());
                }
            }
        }

        @Override
        public String getUrl() {
            // Example: a domain plus "/sessions_service/login" gives the full login URL.
            return getUrlDomain() + path;
        }

        @Override
        public String getResponseName() {
            return AccountResponse.class.getName();
        }
    }

    /** The session the server opened: {userId, accessToken, loginType, expireAt, userType, exist, hasMobile, needInfo}. */
    public static class AccountResponse extends BaseBusinessLogicResponse {
        AccountInfo accountInfo;

        @Override
        protected void parseJsonData(JSONObject data) throws ProtocolException {
            // A reply without accessToken leaves accountInfo null. Otherwise missing fields take
            // org.json's defaults: "" for strings, 0 for numbers and false for booleans.
            if (data == null || !data.has("accessToken")) {
                return;
            }
            accountInfo = new AccountInfo();
            accountInfo.setUserId(data.optString("userId"));
            accountInfo.setAccessToken(data.optString("accessToken"));
            accountInfo.setLoginType(data.optInt("loginType"));
            accountInfo.setExpireAt(data.optLong("expireAt"));
            accountInfo.setUserType(data.optInt("userType"));
            accountInfo.setExist(data.optBoolean("exist"));
            accountInfo.setHasMobile(data.optBoolean("hasMobile"));
            accountInfo.setNeedInfo(data.optBoolean("needInfo"));
        }
    }
}
