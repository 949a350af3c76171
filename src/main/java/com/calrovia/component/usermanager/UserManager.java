/*
 * Manages the signed-in account: it registers and logs users in by password, WeChat, QQ, Google or
 * Facebook, changes credentials, binds third-party accounts and keeps profile rows in sync between
 * the server and the local database. Each login and register path ends in loginSuccess, which
 * stores the user id and access token in fields and AccountPrefs. The profile is then fetched from
 * the server only when no local User row exists yet. The client id, base URL and app type live in
 * static fields read by buildURL, so init and a login or register call must set them before
 * requests go out. WeChat authorization is split in two: a pending WeChatLoginCallback is stored
 * first, and setWechatLoginResult later hands it the result Intent.
 */
package com.calrovia.component.usermanager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.calrovia.utils.AppInfoProvider;
import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.utils.PreferenceHelper;
import com.calrovia.common.display.DpUtil;
import com.calrovia.businesslogic.clientid.ClientIdStore;
import com.calrovia.businesslogic.account.callback.AccountCallback;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.businesslogic.account.module.FacebookLoginInfo;
import com.calrovia.businesslogic.account.module.GoogleLoginInfo;
import com.calrovia.businesslogic.account.module.LSLoginInfo;
import com.calrovia.businesslogic.account.module.QQLoginInfo;
import com.calrovia.businesslogic.account.module.WeixinLoginInfo;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicRequest;
import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.commonlogic.protocolmanager.LogUtils;
import com.calrovia.component.devicemanager.bean.DeviceUserInfo;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.store.DeviceBatteryStore;
import com.calrovia.component.usermanager.wechat.WeChatLoginCallback;
import com.calrovia.component.usermanager.wechat.WeChatUtils;
import com.calrovia.component.usermanager.database.UserDbHelper;
import com.calrovia.component.usermanager.database.entity.ManagedUser;
import com.calrovia.component.usermanager.database.entity.SubscribedUser;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.net.HttpRequester;
import com.calrovia.component.usermanager.net.callback.BindingCallback;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.net.callback.MobileCheckCallback;
import com.calrovia.component.usermanager.net.callback.ResponseCallback;
import com.calrovia.component.usermanager.net.callback.SimpleCallback;
import com.calrovia.component.usermanager.net.callback.StringCallback;
import com.calrovia.component.usermanager.net.callback.SyncCallback;
import com.calrovia.component.usermanager.net.api.UrlBuilder;
import com.calrovia.component.usermanager.net.bean.LoginMsg;
import com.calrovia.component.usermanager.net.bean.RespondData;
import com.calrovia.component.usermanager.net.bean.SyncFromServerData;
import com.calrovia.component.usermanager.net.bean.ThirdPartyBinding;
import com.calrovia.component.usermanager.protocol.LoginRequest;
import com.calrovia.component.usermanager.protocol.LoginResponse;
import com.calrovia.component.usermanager.util.AccountPrefs;
import com.calrovia.component.usermanager.util.PasswordEncoder;
import com.calrovia.foundation.AppContext;
import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import gz.calrovia.lsecg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Lazily created singleton. Its two overridden hooks handle only LoginRequest responses; the other
 * calls send their own requests through HttpRequester or LSAccountManager and report through the
 * caller's callback.
 */
public class UserManager extends BaseAppLogicManager {
    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference to an instance whose constructor has not finished.
     */
    private static volatile UserManager singleton;
    /**
     * Application context, set by the private constructor. It is static so the static helpers
     * (init, getErrorMsg) can read it, and it stays null until getInstance runs for the first
     * time.
     */
    private static Context mContext;
    /**
     * Prefix for every URL that buildURL makes; set only by init. Until then the appended value is
     * the text "null".
     */
    private static String mBaseUrl;
    /**
     * Read from AppConfig in the constructor and sent as the appType query parameter on every
     * buildURL request.
     */
    private static int mAppType;
    public static final int APP_TYPE = 6;
    /**
     * Current client id, sent as clientId on every buildURL request. Each login and register path
     * reassigns it to the id ClientIdStore keeps for that account, so it must be set before the
     * request URL is built.
     */
    private static String CLIENT_ID;
    /**
     * Cached access token. Null or empty makes getAccessToken reload it from AccountPrefs;
     * loginSuccess, setLoginSuccess and logout write it.
     */
    private String ACCESS_TOKEN;
    /**
     * Id of the logged-in user; 0 means none. It is static, so every caller sees the same value,
     * and getLoginUserId reloads it from AccountPrefs while it is 0.
     */
    private static long CURRENT_USER_ID;
    /**
     * Byte limit for one network log file. A file longer than this is deleted at the next write,
     * and that entry is dropped.
     */
    public static final long MAX_FILE_SIZE = 5452595;


    @Override
    protected void processSuccessResponse(BaseResponse response, LogicCallback callback, String json, Intent intent) {
        // Only responses to a LoginRequest are handled here. The name and password are read back
        // from the request object, so the password is saved exactly as it was sent.
        if (response.getmRequest() instanceof LoginRequest) {
            LoginResponse loginResponse = (LoginResponse) response;
            String loginName = ((LoginRequest) loginResponse.getmRequest()).name;
            String password = ((LoginRequest) loginResponse.getmRequest()).password;
            // Must run before the getLoginUser() check below: that check reads the database by
            // CURRENT_USER_ID, which this call sets.
            loginSuccess(loginResponse);
            AccountPrefs.saveLoginInfo(loginName, password, "login_type_ls");
            if (getLoginUser() == null) {
                // No local row for the new user, so the profile is fetched and saved before
                // onSuccess fires. When a row already exists, the caller gets onSuccess at once.
                // The cast assumes whoever sent a LoginRequest passed a LoginCallback.
                getLoginUser(loginResponse, (LoginCallback) callback);
            } else {
                ((LoginCallback) callback).onSuccess(loginResponse);
            }
        }
    }

    @Override
    protected void processFailResponse(BaseResponse response, LogicCallback callback, String json, Intent intent) {
        // The base class handles the failure first, then a LoginRequest failure is also passed to
        // the LoginCallback with the server's code and message.
        super.processFailResponse(response, callback, json, intent);
        if (response.getmRequest() instanceof LoginRequest) {
            ((LoginCallback) callback).onFailure(response.getErrorCode(), response.getErrorMsg());
        }
    }

    /**
     * Private so that getInstance is the only way to build the manager. Reading the stored user id
     * here lets a restarted process come back in the logged-in state. UserDbHelper.getInstance()
     * is called before any database read, and its return value is not kept.
     */
    private UserManager() {
        mContext = AppContext.getInstance().getApplicationContext();
        UserDbHelper.getInstance();
        CURRENT_USER_ID = AccountPrefs.getCurrentUserId();
        mAppType = AppConfig.getAppType();
    }

    /**
     * Null until init or a login path has set it.
     */
    public String getClientId() {
        return CLIENT_ID;
    }

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check stops
     * two threads that both passed the outer check from building two instances.
     */
    public static UserManager getInstance() {
        if (singleton == null) {
            synchronized (UserManager.class) {
                if (singleton == null) {
                    singleton = new UserManager();
                }
            }
        }
        return singleton;
    }

    public void syncWebViewCookie(Context context, String url) {
    }

    /**
     * Copies the cookies the HTTP layer holds for the URI of path into the X5 WebView cookie
     * manager, so pages opened there share the app's session. Each non-null cookie is stored under
     * one fixed domain, whatever its own domain or path. A malformed path throws
     * URISyntaxException, which is caught and printed like any other error.
     */
    public void syncX5WebViewCookie(Context context, String path) {
        try {
            List<HttpCookie> cookies = LogUtils.getInstance().getCookieStore().get(new URI(path));
            // Nothing is touched when no cookies match; CookieSyncManager is created only when
            // there is something to copy.
            if (cookies != null && cookies.size() > 0) {
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                for (int i = 0; i < cookies.size(); i++) {
                    HttpCookie cookie = cookies.get(i);
                    if (cookie != null) {
                        cookieManager.setCookie(".service.example/", cookie.toString());
                    }

                }
                if (Build.VERSION.SDK_INT < 21) {
                    CookieSyncManager.getInstance().sync();
                    cookieManager.flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                    cookieManager.flush();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Returns the client id for account. When ClientIdStore has no current account, or no id for
     * this one, the device id is stored for account and read back. The result is stored in
     * CLIENT_ID and also returned.
     */
    public String forceInitClientId(String account) {
        CLIENT_ID = ClientIdStore.getInstance().getClientId(account);
        if (TextUtils.isEmpty(ClientIdStore.getInstance().getCurrentAccount()) || CLIENT_ID == null || "".equals(CLIENT_ID)) {
            ClientIdStore.getInstance().putClientId(account, DeviceInfoProvider.getDeviceId());
            CLIENT_ID = ClientIdStore.getInstance().getClientId(account);
        }
        return CLIENT_ID;
    }

    /**
     * Sets the shared client id and base URL. When a user is already logged in, the passed
     * clientId is replaced by the id kept for the login account: the stored login name for an LS
     * account, otherwise the WeChat openId. Example: logged in with name "user1", so
     * putClientId("user1", defaultId) runs, getClientId("user1") becomes the client id and is
     * saved as the last one. When nobody is logged in, or no account name is found, the argument
     * is used unchanged.
     */
    public static void init(String clientId, String baseUrl) {
        // getInstance also runs the constructor, so mContext is set before
        // AccountPrefs.getWxOpenId(mContext) below reads it.
        if (UserManager.getInstance().getLoginUserId() > 0) {
            String loginAccount = null;
            LoginMsg loginMsg = UserManager.getInstance().getLoginMsg();
            if (loginMsg != null && loginMsg.isLSAccount()) {
                loginAccount = loginMsg.getLoginName();
            } else {
                String wxopenId = AccountPrefs.getWxOpenId(mContext);
                if (!TextUtils.isEmpty(wxopenId)) {
                    loginAccount = wxopenId;
                }
            }
            if (loginAccount != null) {
                ClientIdStore.getInstance().putClientId(loginAccount, ClientIdStore.getInstance().getDefaultId());
                clientId = ClientIdStore.getInstance().getClientId(loginAccount);
                // The last client id is saved only when the lookup returned a non-empty id; the
                // assignment below happens even when it is empty.
                if (!TextUtils.isEmpty(clientId))
                    ClientIdStore.getInstance().saveLastClientId(clientId);
            }
        }
        CLIENT_ID = clientId;
        // Only init sets this, so every buildURL call depends on init having run first.
        mBaseUrl = baseUrl;
    }

    /**
     * Registers by mobile number and then logs the new user in. The client id is keyed to the
     * mobile and set before buildURL runs, because buildURL embeds CLIENT_ID in the query. The
     * password is encoded once, and that same encoded value is both sent and stored in
     * AccountPrefs.
     */
    public void registerAccount(final String mobile, String password, String authCode, final LoginCallback callback) {
        ClientIdStore.getInstance().putClientId(mobile, DeviceInfoProvider.getDeviceId());
        CLIENT_ID = ClientIdStore.getInstance().getClientId(mobile);
        JSONObject params = new JSONObject();
        final String encoded = PasswordEncoder.encode(password);
        params.put("mobile", mobile);
        params.put("password", encoded);
        params.put("authCode", authCode);
        params.put("clientId", CLIENT_ID);
        HttpRequester.post(buildURL("/user_service/registerByMobile"), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                if (response.getCode() == 200) {
                    // A 200 response carries a LoginResponse in its data field. accessTokenV2 is
                    // preferred; when it is empty, the token LSAccountManager reads from the
                    // cookie is used instead.
                    LoginResponse loginResponse = JSONObject.parseObject(response.getData().toString(), LoginResponse.class);
                    loginSuccess(loginResponse);
                    AccountPrefs.saveLoginInfo(mobile, encoded, "login_type_ls");
                    String accessToken = loginResponse.accessTokenV2;
                    if (TextUtils.isEmpty(accessToken)) {
                        accessToken = LSAccountManager.getInstance().getAccessTokenFromCookie();
                    }
                    // The session is also recorded in LSAccountManager, with login type 0 and an
                    // expiry of 0, so getAccessTokenV2 can return this token.
                    saveToAccountInfo(String.valueOf(loginResponse.userId), accessToken, 0, 0);
                    String reqUrl = buildURL("/user_service/registerByMobile");
                    syncWebViewCookie(mContext, reqUrl);
                    // Same rule as the other login paths: fetch and save the profile when there is
                    // no local row, otherwise report success straight away.
                    if (getLoginUser() == null) {
                        getLoginUser(loginResponse, callback);
                    } else {
                        callback.onSuccess(loginResponse);
                    }

                } else {
                    // Any non-200 code is passed on with the server's own code and message, and no
                    // login state is written.
                    callback.onFailure(response.getCode(), response.getMsg());
                }
            }
        });
    }

    /**
     * Only builds the URL of the image that shows the check code; no request is sent. The mobile
     * is appended as given.
     */
    public String getGraphValidateCode(String mobile) {
        return UrlBuilder.getGraphValidateUrl() + "&mobile=" + mobile;
    }

    /**
     * A server code of 200 means the number is free: onResult(true, 0, null). Any other code
     * reports false together with the server's code and message.
     */
    public void isMobileAvailable(String mobile, final MobileCheckCallback callback) {
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        HttpRequester.post(buildURL("/user_service/isMobileAvaible"), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                if (response.getCode() == 200) {
                    callback.onResult(true, 0, null);
                } else {
                    callback.onResult(false, response.getCode(), response.getMsg());
                }
            }
        });
    }

    public void login(final String name, final String password, LoginCallback callback) {
        // Password login with a plain-text password (isEncoded false), passing 6 as loginType.
        localAccountLogin(name, password, false, 6, callback);
    }

    /**
     * Logs in with an LS account through LSAccountManager. The client id is always reset to this
     * device's id for the account. The encoded password is prepared only for AccountPrefs, while
     * LSLoginInfo is given the password as passed in. isEncoded avoids encoding twice a value that
     * is already encoded.
     */
    private void localAccountLogin(final String account, String password, boolean isEncoded, final int loginType, final LoginCallback callback) {
        String clientId = DeviceInfoProvider.getDeviceId();
        ClientIdStore.getInstance().putClientId(account, clientId);
        CLIENT_ID = ClientIdStore.getInstance().getClientId(account);

        final String encoded = isEncoded ? password : PasswordEncoder.encode(password);
        final String saveAccount = account;

        Log.d("LoginDebug", "localAccountLogin: CLIENT_ID=" + CLIENT_ID + " loginName=" + account);

        LSLoginInfo loginInfo = new LSLoginInfo(account, password);
        LSAccountManager.getInstance().requestLSlogin(loginInfo, new AccountCallback() {

            @Override
            public void onSuccess(AccountInfo accountInfo) {
                // A null AccountInfo ends the flow with no callback at all, so the caller receives
                // neither success nor failure.
                if (accountInfo == null) {
                    return;
                }

                LoginResponse resLogin = new LoginResponse();
                resLogin.accessToken = accountInfo.getAccessToken();
                // parseLong throws NumberFormatException when the user id is not numeric, and that
                // happens inside this callback.
                resLogin.userId = Long.parseLong(accountInfo.getUserId());
                // Sets the id and token before the profile check below, which reads the database
                // by the new id.
                loginSuccess(resLogin);

                Log.i("LoginTrace", "===UserManager  localAccountLogin   ===" + accountInfo.getLoginType());
                // getLoginMsg later returns this name and encoded password for the login_type_ls
                // type.
                AccountPrefs.saveLoginInfo(saveAccount, encoded, "login_type_ls");

                if (getLoginUser() == null) {
                    getLoginUser(resLogin, callback);
                } else {
                    callback.onSuccess(resLogin);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });

    }

    /**
     * Turns a Volley error into a user-facing message by comparing class simple names, so only the
     * exact classes listed are matched. For example, a TimeoutError gives net_link_over_time. Any
     * other class keeps the default net_link_error, and ParseError and NetworkError share
     * NoConnectionError's text.
     */
    private static String getErrorMsg(VolleyError error) {
        String errString = error.getClass().getSimpleName();
        String str = mContext.getResources().getString(R.string.net_link_error);
        if (errString.equals(ServerError.class.getSimpleName()))
            str = mContext.getResources().getString(R.string.service_link_error);
        else if (errString.equals(TimeoutError.class.getSimpleName()))
            str = mContext.getResources().getString(R.string.net_link_over_time);
        else if (errString.equals(NoConnectionError.class.getSimpleName()))
            str = mContext.getResources().getString(R.string.net_link_out);
        else if (errString.equals(AuthFailureError.class.getSimpleName()))
            str = mContext.getResources().getString(R.string.net_auth_default);
        else if (errString.equals(ParseError.class.getSimpleName()))
            str = mContext.getResources().getString(R.string.net_link_out);
        else if (errString.equals(NetworkError.class.getSimpleName()))
            str = mContext.getResources().getString(R.string.net_link_out);
        return str;
    }

    public void loginWeChat(LoginCallback callback) {
        // Another name for weChatLogin.
        weChatLogin(callback);
    }

    /**
     * Starts WeChat login. The stored openId falls back to the WeChat app id, and an old "wx_code"
     * is removed so that an earlier auth code cannot be picked up. The log line masks the token
     * and writes only whether it exists. Authorization is requested only when the WeChat app is
     * installed and reports a supported API level above 0; otherwise the caller gets failure 10001
     * at once.
     */
    public void weChatLogin(LoginCallback callback) {
        String wx_openId = AccountPrefs.getWxOpenId(mContext);
        String openId = DeviceInfoProvider.isEmpty(wx_openId) ? AccountPrefs.getWxAppId(mContext) : wx_openId;
        String accessToken = AccountPrefs.getWxAccessToken(mContext);
        AccountPrefs.getWxUnionId(mContext);
        PreferenceHelper.remove(mContext, "wx_code");
        // the token itself is not written to the log file
        writeNetworkLog("weChatLogin-accessToken:" + (TextUtils.isEmpty(accessToken) ? "" : "***") + " openId:" + openId);
        IWXAPI iwxapi = WeChatUtils.getWxApi(mContext);

        if (iwxapi != null && iwxapi.getWXAppSupportAPI()>0 && iwxapi.isWXAppInstalled()) {
            getWxAuthorize(iwxapi, callback);
        } else {
            callback.onFailure(10001, getString(R.string.wechat_client_inavailable));
        }
    }

    /**
     * Sends the WeChat auth code to the account service. The client id stored for openId is
     * reused; only when it is missing is the device id stored for openId. This is reached from the
     * ERR_OK branch in getWxAuthorize.
     */
    public void thirdAccountLogin(final String unionId, final String openId, String wx_code, final LoginCallback callback) {
        CLIENT_ID = ClientIdStore.getInstance().getClientId(openId);
        if (CLIENT_ID == null || "".equals(CLIENT_ID)) {
            ClientIdStore.getInstance().putClientId(openId, DeviceInfoProvider.getDeviceId());
            CLIENT_ID = ClientIdStore.getInstance().getClientId(openId);
        }

        String appId = WeChatUtils.getAppId(mContext);
        WeixinLoginInfo weixinLoginInfo = new WeixinLoginInfo();
        weixinLoginInfo.setAppId(appId);
        weixinLoginInfo.setCode(wx_code);
        writeNetworkLog("weChatLogin-thirdAccountLogin code:" + wx_code +" openId:"+openId);
        LSAccountManager.getInstance().requestWeiXinlogin(weixinLoginInfo, new AccountCallback() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                if (accountInfo == null) {
                    return;
                }

                LoginResponse resLogin = new LoginResponse();
                resLogin.accessToken = accountInfo.getAccessToken();
                resLogin.userId = Long.parseLong(accountInfo.getUserId());
                loginSuccess(resLogin);

                // On success the WeChat ids are saved together with the token. The access token is
                // stored in the password slot of the login info, under type login_type_wx.
                AccountPrefs.saveWxInfo(unionId, openId, resLogin.accessToken);
                AccountPrefs.saveLoginInfo(openId, resLogin.accessToken, "login_type_wx");
                if (getLoginUser() == null) {
                    getLoginUser(resLogin, callback);
                } else {
                    callback.onSuccess(resLogin);
                }
                // Cleared after the callback has run, so any later setWechatLoginResult call does
                // nothing until a new authorization starts.
                wechatLoginCallback = null;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });

    }

    /**
     * The one pending WeChat result handler. getWxAuthorize and bindWeChat both replace it, so
     * starting a second flow abandons the first. The login flows clear it on success, and
     * bindWeChat clears it only on some paths.
     */
    private WeChatLoginCallback wechatLoginCallback;

    /**
     * Stores the handler before sendReq, so a result delivered through setWechatLoginResult always
     * finds it.
     */
    private void getWxAuthorize(IWXAPI iwxapi, final LoginCallback callback) {
        writeNetworkLog("weChatLogin-getWxAuthorize:");
        wechatLoginCallback = new WeChatLoginCallback() {
            @Override
            public void onResult(Intent intent) {
                if (intent == null) {
                    // A null intent counts as failure with code 412.
                    callback.onFailure(412, getString(R.string.failed));
                    return;
                }
                Bundle bundle = intent.getExtras();
                writeNetworkLog("weChatLogin-bundle:"+bundle);
                // A missing errCode counts as ERR_AUTH_DENIED. Codes other than the three cases
                // below fall through the switch, and no callback fires.
                switch (bundle.getInt("errCode", BaseResp.ErrCode.ERR_AUTH_DENIED)) {
                    case BaseResp.ErrCode.ERR_OK:
                        final int type = bundle.getInt("type", 0);
                        // 1: SendAuth response
                        if (type == 1) {
                            // Authorization is reported to the caller before the server login
                            // runs. The code is also kept in preferences under "wx_code".
                            callback.onAuthResult(true);
                            writeNetworkLog("weChatLogin-ErrCode.ERR_OK");
                            final String code = bundle.getString("code");   //即为所需的code
                            if (code != null)
                                PreferenceHelper.put(mContext, "wx_code", code);
                            String openId = AccountPrefs.getWxOpenId(mContext);
                            // Same fallback as in weChatLogin: the WeChat app id stands in when no
                            // openId has been stored.
                            openId = DeviceInfoProvider.isEmpty(openId) ? WeChatUtils.getAppId(mContext) : openId;
                            String unionid = AccountPrefs.getWxUnionId(mContext);
                            writeNetworkLog("weChatLogin-ErrCode.ERR_OK code:"+code+" openId:"+openId);
                            thirdAccountLogin(unionid, openId, code, callback);
                        } else {
                            // An ERR_OK response of any other type fails with 412 and an empty
                            // message.
                            callback.onFailure(412, "");
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        // Cancel and denial both report a failed authorization and then failure
                        // 412.
                        callback.onAuthResult(false);
                        callback.onFailure(412, getString(R.string.failed));
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        callback.onAuthResult(false);
                        callback.onFailure(412, getString(R.string.failed));
                        break;
                }
            }
        };

        final SendAuth.Req req = new SendAuth.Req();
        // Requests the userinfo scope; the state value is sent as a fixed string.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_app";
        iwxapi.sendReq(req);
    }

    /**
     * Entry point for the component that receives WeChat's response Intent. It does nothing when
     * no flow is pending.
     */
    public void setWechatLoginResult(Intent intent) {
        if (wechatLoginCallback != null) {
            wechatLoginCallback.onResult(intent);
        }

    }

    /**
     * QQ login through LSAccountManager. The client id is chosen as in thirdAccountLogin, keyed to
     * openId. Unlike the password and WeChat paths, this path saves no login info to AccountPrefs.
     */
    public void qqAccountLogin(String openId, String openAccessToken, long expireTime, final LoginCallback callback) {
        CLIENT_ID = ClientIdStore.getInstance().getClientId(openId);
        if (CLIENT_ID == null || "".equals(CLIENT_ID)) {
            ClientIdStore.getInstance().putClientId(openId, DeviceInfoProvider.getDeviceId());
            CLIENT_ID = ClientIdStore.getInstance().getClientId(openId);
        }

        QQLoginInfo info = new QQLoginInfo();
        info.setOpenId(openId);
        info.setOpenAccessToken(openAccessToken);
        info.setExpireTime(expireTime);
        LSAccountManager.getInstance().requestQQlogin(info, new AccountCallback() {

            @Override
            public void onSuccess(AccountInfo accountInfo) {
                if (accountInfo == null) {
                    return;
                }

                LoginResponse resLogin = new LoginResponse();
                resLogin.accessToken = accountInfo.getAccessToken();
                resLogin.userId = Long.parseLong(accountInfo.getUserId());
                // The log line is written before loginSuccess, so it runs even if the later steps
                // fail.
                Log.i("LoginTrace","===UserManager  qqAccountLogin   ===" + accountInfo.getLoginType());
                loginSuccess(resLogin);
                if (getLoginUser() == null) {
                    getLoginUser(resLogin, callback);
                } else {
                    callback.onSuccess(resLogin);
                }
                // Also clears any pending WeChat handler, so a late WeChat result after a QQ login
                // is ignored.
                wechatLoginCallback = null;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * Fetches the profile of loginResponse.userId and saves it to the local database before
     * onSuccess. The token comes from getAccessToken(), which loginSuccess has just set. A 200
     * whose data parses to null is reported as a failure, still with code 200.
     */
    public void getLoginUser(final LoginResponse loginResponse, final LoginCallback callback) {
        JSONObject params = new JSONObject();
        params.put("userId", loginResponse.userId);
        HttpRequester.post(buildURL("/user_service/getUserById", getAccessToken()), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData respond) {
                super.onResponse(respond);
                if (respond.getCode() == 200) {
                    User user = JSONObject.parseObject(respond.getData().toString(), User.class);
                    if (user != null) {
                        UserDbHelper.saveUser(user);
                        callback.onSuccess(loginResponse);
                    } else {
                        callback.onFailure(respond.getCode(), respond.getMsg());
                    }
                } else {
                    callback.onFailure(respond.getCode(), respond.getMsg());
                }
            }
        });
    }

    /**
     * Resets the password with an SMS code. The new password is encoded as in the other calls, and
     * accessToken is appended only if one is stored.
     */
    public void resetPassword(final String mobile, String password, String authCode, final SimpleCallback callback) {
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("newPassword", PasswordEncoder.encode(password));
        params.put("authCode", authCode);
        HttpRequester.post(buildURL("/user_service/resetPasswordByMobile", getAccessToken()), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                if (response.getCode() == 200) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(response.getCode(), response.getMsg());
                }
            }
        });
    }

    /**
     * Does nothing before the constructor has set the context. It clears the cached user, the
     * stored prefs, the id, LSAccountManager's session and the token. Because getLoginUserId
     * reloads from AccountPrefs while the id is 0, the user stays logged out only if
     * AccountPrefs.logout clears the stored id. CLIENT_ID and the database rows are kept.
     */
    public void logout() {
        if (mContext == null) return;
        mCacheUser = null;
        AccountPrefs.logout(mContext);
        CURRENT_USER_ID = 0;
        LSAccountManager.getInstance().logOut(null);
        // The token is set to "" both in the field and in the prefs, so getAccessToken reloads
        // from prefs and gets "" back.
        AccountPrefs.setAccessToken(ACCESS_TOKEN = "");

    }

    /**
     * Both passwords are encoded the same way as at login before they are sent.
     */
    public void changePassword(final long id, String oldPassword, String newPassword, final SimpleCallback callback) {
        JSONObject params = new JSONObject();
        params.put("userId", id);
        params.put("oldPassword", PasswordEncoder.encode(oldPassword));
        params.put("newPassword", PasswordEncoder.encode(newPassword));
        HttpRequester.post(buildURL("/user_service/changePassword", getAccessToken()), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                if (response.getCode() == 200) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(response.getCode(), response.getMsg());
                }
            }
        });
    }

    /**
     * Queries the third-party bindings with an empty body. The Taobao state is always overwritten,
     * while the Alipay state is written only when the server value is above 0, so a 0 leaves the
     * earlier stored value as it was.
     */
    public void check3rdBindings(final BindingCallback callback) {
        HttpRequester.post(buildURL("/user_service/myThirdpartyBindings", getAccessToken()), "", new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                super.onResponse(response);
                if (response.getCode() == 200) {
                    ThirdPartyBinding binding = JSON.parseObject(response.getData().toString(), ThirdPartyBinding.class);
                    AccountPrefs.setTaobaoBindState(binding.isTaobaoBinding());
                    if (binding.getAlipayBinding() > 0)
                        AccountPrefs.setAlipayBindState(binding.getAlipayBinding());
                    callback.onSuccess(binding);
                } else {
                    callback.onFailure(response.getCode(), response.getMsg());
                }
            }
        });
    }

    /**
     * Binds a phone to user id. The password is encoded as for login, and the result is reported
     * without changing any local state.
     */
    public void bindMobile(long id, String phone, String password, String authCode, final SimpleCallback callback) {
        JSONObject params = new JSONObject();
        params.put("userId", id);
        params.put("phone", phone);
        params.put("password", PasswordEncoder.encode(password));
        params.put("authCode", authCode);
        HttpRequester.post(buildURL("/user_service/bindMobile", getAccessToken()), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                if (response.getCode() == 200) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(response.getCode(), response.getMsg());
                }
            }
        });
    }

    /**
     * Sends "{}" as the body. With a null callback the whole response is ignored, including the
     * stored bind state.
     */
    public void unBindTaobaoToCalrovia(final SimpleCallback callback) {
        JSONObject params = new JSONObject();
        HttpRequester.post(buildURL("/tencentgateway_service/taobao/unbind_tb", getAccessToken()), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                if (null != callback) {
                    if (response.getCode() == 200) {
                        AccountPrefs.setTaobaoBindState(false);
                        callback.onSuccess();
                    } else {
                        callback.onFailure(response.getCode(), response.getMsg());
                    }
                }

            }
        });
    }

    /**
     * On 200 the stored Taobao bind state becomes true; as with unbind, nothing is stored when
     * callback is null.
     */
    public void bindTaobaoToCalrovia(String openId, String token, final SimpleCallback callback) {
        JSONObject params = new JSONObject();
        params.put("openId", openId);
        params.put("token", token);
        HttpRequester.post(buildURL("/tencentgateway_service/taobao/bind_tb", getAccessToken()), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                if (null != callback) {
                    if (response.getCode() == 200) {
                        AccountPrefs.setTaobaoBindState(true);

                        callback.onSuccess();
                    } else {
                        callback.onFailure(response.getCode(), response.getMsg());
                    }
                }
            }
        });

    }

    /**
     * Binds WeChat to the logged-in account in three asynchronous steps: WeChat authorization
     * gives a code, WeChatUtils.fetchAccessToken trades it for access_token and openid, and the
     * server's bindThirdpartAccount call makes the link. Only after the server accepts does the
     * local user get its WeChat flag, with openId and login info saved.
     */
    public void bindWeChat(final SimpleCallback callback) {
        IWXAPI iwxapi = WeChatUtils.getWxApi(mContext);

        if (iwxapi != null && iwxapi.getWXAppSupportAPI()>0 && iwxapi.isWXAppInstalled()) {
            wechatLoginCallback = new WeChatLoginCallback() {
                @Override
                public void onResult(Intent intent) {
                    if (intent == null) {
                        showWechatError(getString(R.string.failed), callback);
                        return;
                    }
                    Bundle bundle = intent.getExtras();
                    switch (bundle.getInt("errCode", BaseResp.ErrCode.ERR_AUTH_DENIED)) {
                        case BaseResp.ErrCode.ERR_OK:
                            final int type = bundle.getInt("type", 0);
                            // 1: SendAuth response
                            if (type == 1) {
                                String code = bundle.getString("code");   //即为所需的code
                                WeChatUtils.fetchAccessToken(mContext, code, "authorization_code", new StringCallback() {
                                    @Override
                                    public void onSuccess(String json) {
                                        JSONObject obj = JSON.parseObject(json);
                                        final String access_token = obj.getString("access_token");
                                        obj.getString("unionid");
                                        final String openid = obj.getString("openid");
                                        // WeChat's error response has no token or openid, so its
                                        // errcode and errmsg are passed to the caller and the
                                        // handler is cleared.
                                        if (TextUtils.isEmpty(access_token) || TextUtils.isEmpty(openid)) {
                                            callback.onFailure(obj.getIntValue("errcode"), obj.getString("errmsg"));
                                            wechatLoginCallback = null;
                                            return;
                                        }
                                        JSONObject para = new JSONObject();
                                        para.put("openId", openid);
                                        para.put("accessToken", access_token);
                                        // 1 is the openAccountType this call sends for WeChat.
                                        para.put("openAccountType", 1);
                                        HttpRequester.post(buildURL("/user_service/bindThirdpartAccount", getAccessToken()), para.toJSONString(), new ResponseCallback() {
                                            @Override
                                            public void onResponse(RespondData data) {
                                                if (data.getCode() == 200) {
                                                    // Reads the user from the local database and assumes
                                                    // a saved row exists for the logged-in id.
                                                    User user = getLoginUser();
                                                    user.setWechat(true);
                                                    UserDbHelper.saveUser(user);
                                                    AccountPrefs.putPref("wxOpenId", openid);
                                                    // The access token is stored in the password slot
                                                    // with type login_type_wx, as in thirdAccountLogin.
                                                    AccountPrefs.saveLoginInfo(openid, access_token, "login_type_wx");
                                                    callback.onSuccess();
                                                } else {
                                                    callback.onFailure(data.getCode(), data.getMsg());
                                                }
                                                // Cleared after both outcomes of the server call.
                                                // The error branches at the authorization stage
                                                // leave it set.
                                                wechatLoginCallback = null;
                                            }
                                        });
                                    }
                                });

                            } else {
                                // An ERR_OK response of another type fails with message "error".
                                showWechatError("error", callback);
                            }
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            showWechatError(getString(R.string.failed), callback);
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            showWechatError(getString(R.string.failed), callback);
                            break;
                    }
                }
            };

            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_app";
            iwxapi.sendReq(req);

        } else {
            // Same check as in weChatLogin: WeChat must be installed and report an API level above
            // 0.
            showWechatError(getString(R.string.wechat_client_inavailable), callback);
        }
    }

    /**
     * Every bind failure reported through here uses code 10002 and passes title as the message;
     * nothing is shown on screen.
     */
    private void showWechatError(String title, final SimpleCallback callback) {
        callback.onFailure(10002, title);
    }

    /**
     * Opens a WeChat public-account profile. The target name comes from WeChatUtils.getMpUserName,
     * with profile type 0. When WeChat is unavailable, only a short toast is shown.
     */
    public void toWeChatMp(final String mpId, boolean isGuest) {
        final IWXAPI iwxapi = WeChatUtils.getWxApi(mContext);
        if (iwxapi != null && iwxapi.getWXAppSupportAPI()>0 && iwxapi.isWXAppInstalled()) {
            JumpToBizProfile.Req req = new JumpToBizProfile.Req();
            // 公众号ID
            req.toUserName = WeChatUtils.getMpUserName(mContext);
            // 普通公众号：0
            req.profileType = 0;
            iwxapi.sendReq(req);
        } else {
            showToastShort(R.string.wechat_client_inavailable);
        }
    }


    /**
     * Sends an SMS check code to mobile, passing vcode under the "code" key. The URL comes from
     * UrlBuilder, not buildURL, so no client id or token is added.
     */
    public void sendSmsAuthCode(String mobile, String vcode, final SimpleCallback callback) {
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("code", vcode);
        HttpRequester.post(UrlBuilder.getSmsSendUrl(), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                super.onResponse(response);
                Log.e("sendMsg", "onResult() called with: response = [" + response.getMsg() + response.getCode() + "]");

                if (response.getCode() == 200) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(response.getCode(), response.getMsg());
                }
            }
        });
    }

    // 发送语音验证码
    public void sendSoundAuthCode(String mobile, final SimpleCallback callback) {
        // Type 1 is sent with the mobile. The URL is a fixed address, not built with buildURL, so
        // no client id or app parameters go with it.
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("type", 1);
        HttpRequester.post("https://sms.service.example/sms/verify/send_code?sessionId=nosession", params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                super.onResponse(response);
                Log.e("sendMsg", "onResult() called with: response = [" + response.getMsg() + response.getCode() + "]");

                if (response.getCode() == 200) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(response.getCode(), response.getMsg());
                }
            }
        });
    }

    /**
     * Checks an SMS code against the server. Only code 200 counts as success, and other codes
     * carry the server's message.
     */
    public void checkSmsAuthCode(String mobile, String code, final SimpleCallback callback) {
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("code", code);
        HttpRequester.post(UrlBuilder.getSmsCheckUrl(), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                super.onResponse(response);
                if (response.getCode() == 200) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(response.getCode(), response.getMsg());
                }
            }
        });
    }

    /**
     * Loads the token from AccountPrefs whenever the field is null or empty, so after logout every
     * call reads the prefs again.
     */
    public String getAccessToken() {
        if (TextUtils.isEmpty(ACCESS_TOKEN)) {
            ACCESS_TOKEN = AccountPrefs.getAccessToken(mContext);
        }
        return ACCESS_TOKEN;
    }

    /**
     * The token held by LSAccountManager's account, or "" when no account is stored. It is kept
     * apart from ACCESS_TOKEN.
     */
    public String getAccessTokenV2() {
        AccountInfo accountInfo = LSAccountManager.getInstance().getAccountInfo();
        if (accountInfo == null)
            return "";
        return accountInfo.getAccessToken();
    }


    /**
     * Shared final step of every login path: it writes the id and then the token, each to its
     * field and to AccountPrefs, so getLoginUserId and getAccessToken return the new session right
     * away.
     */
    private void loginSuccess(LoginResponse response) {
        CURRENT_USER_ID = response.userId;
        AccountPrefs.setCurrentUserId(CURRENT_USER_ID);
        AccountPrefs.setAccessToken(ACCESS_TOKEN = response.accessToken);
    }

    public User getUser(long id) {
        // 0 stands for "no user", so no database read is made.
        if (id == 0) return null;

        return UserDbHelper.getUser(id);
    }

    /**
     * Rebuilds the last login from AccountPrefs. It returns null when no login type is stored. The
     * name and password are filled in only for login_type_ls; other types carry only the type.
     */
    public LoginMsg getLoginMsg() {
        String loginType = AccountPrefs.getLoginType(mContext);
        if (TextUtils.isEmpty(loginType)) return null;
        LoginMsg loginMsg = new LoginMsg();
        loginMsg.setLoginType(loginType);
        if (loginType.equals("login_type_ls")) {
            String account = AccountPrefs.getLoginName(mContext);
            loginMsg.setLoginName(account);
            String password = AccountPrefs.getLoginPassword(mContext);
            loginMsg.setPassword(password);
        }
        return loginMsg;
    }

    /**
     * Copies the profile into DeviceManager's user info. Height is cast to int, so 170.9 becomes
     * 170. A positive weight is also written to every DeviceUser row of this user.
     */
    public void syncUserInfoToDeviceManager(User user) {
        DeviceUserInfo userInfo = DeviceManager.getInstance().getDeviceUserInfo();
        userInfo.setAge(user.getAge());
        userInfo.setHeight((int) user.getHeight());
        userInfo.setWaistline((float) user.getWaist());
        userInfo.setSex(user.getSex());
        userInfo.setWeight(user.getWeight());
        if (user.getWeight() > 0) {
            //更新设备用户的体重信息
            List<DeviceUser> deviceUsers = DeviceDbHelper.getDeviceUsers(user.getId());
            if (deviceUsers != null && deviceUsers.size() > 0) {
                for (DeviceUser du : deviceUsers) {
                    du.setWeight(user.getWeight());
                }
                DeviceDbHelper.saveDeviceUsers(deviceUsers);
            }
        }
        DeviceManager.getInstance().saveDeviceUserInfo(userInfo);
        // 更新已绑定并有体重功能设备的体重设置
        List<Device> devices = DeviceManager.getInstance().getDevicesByUserId(DeviceManager.getInstance().getDeviceUserInfo().getUserId());
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                if (device.isWeight() && (device.getSaleType() == SaleType.InterConnection || device.getSaleType() == SaleType.S5Mini || device.getSaleType() == SaleType.S9Fit)) {
                    DeviceManager.getInstance().updateDeviceSettings(device.getId(), (DeviceSettingCallback) null);
                }
            }
        }
    }

    public void updateUser(final User user, final SimpleCallback callback) {
        // Cleared before the request, so the next getCacheUser reads the database again whatever
        // the outcome.
        mCacheUser = null;
        String stringBody = JSON.toJSONString(user);
        HttpRequester.post(buildURL("/user_service/updateUser", getAccessToken()), stringBody, new ResponseCallback() {
            @Override
            public void onResponse(RespondData response) {
                if (response.getCode() == 200) {
                    // On 200 the row is marked uploaded and stamped with the local time before it
                    // is saved, and then the device settings are brought up to date.
                    user.setUploadFlag(true);
                    user.setUpdated(System.currentTimeMillis());
                    UserDbHelper.saveUser(user);
                    syncUserInfoToDeviceManager(user);
                    callback.onSuccess();
                } else {
                    callback.onFailure(response.getCode(), response.getMsg());
                }
            }
        });
    }

    /**
     * Incremental download of users, managed users and subscribed users changed after the stored
     * timestamp for this user. Database writes run through executeWriteDbTask, and the callback is
     * posted back to the UI thread.
     */
    public void syncFromServer(final SyncCallback callback) {
        JSONObject params = new JSONObject();
        final long maxTs = AccountPrefs.getMaxTs(getLoginUserId());
        params.put("timestamp", maxTs);
        HttpRequester.post(buildURL("/user_service/syncFromServer", getAccessToken()), params.toJSONString(), new ResponseCallback() {
            @Override
            public void onResponse(final RespondData response) {
                super.onResponse(response);
                executeWriteDbTask(new Runnable() {
                    @Override
                    public void run() {
                        // newMaxTs becomes the largest updated value in the reply. Example: stored
                        // maxTs 1000, users updated at 1200 and 900, so newMaxTs is 1200 and that
                        // is saved. If nothing comes back it stays 0, which is below 1000, so the
                        // stored value is kept.
                        long newMaxTs = 0;
                        if (response.getCode() == 200) {
                            SyncFromServerData serverData = JSONObject.parseObject(response.getData().toString(), SyncFromServerData.class);
                            boolean success = true;
                            if (serverData != null) {
                                List<User> users = serverData.getUsers();
                                if (users != null && users.size() > 0) {
                                    for (User user : users) {
                                        user.setUploadFlag(true);
                                        newMaxTs = Math.max(user.getUpdated(), newMaxTs);
                                    }
                                    UserDbHelper.saveUsers(users);
                                }
                                List<ManagedUser> managedUsers = serverData.getManagedUsers();
                                if (managedUsers != null && managedUsers.size() > 0) {
                                    for (ManagedUser managedUser : managedUsers) {
                                        managedUser.setUploadFlag(true);
                                        newMaxTs = Math.max(managedUser.getUpdated(), newMaxTs);
                                    }
                                    UserDbHelper.saveManagedUsers(managedUsers);
                                }
                                // 过滤数据
                                List<Long> allUserIds = getAllUserIds();
                                // Runs after the managed users are saved, so battery data is kept
                                // for the login user and every managed user, including ones added
                                // by this sync.
                                DeviceBatteryStore.retainUsers(allUserIds);
                                List<SubscribedUser> subscribedUsers = serverData.getSubscribedUsers();
                                if(subscribedUsers != null && subscribedUsers.size() > 0) {
                                    for(SubscribedUser subscribedUser : subscribedUsers) {
                                        subscribedUser.setUploadFlag(true);
                                        newMaxTs = Math.max(subscribedUser.getUpdated(), newMaxTs);
                                    }
                                    UserDbHelper.saveSubscribedUsers(subscribedUsers);
                                }

                                // The stored timestamp is only moved when the new value is not
                                // below the old one.
                                if (newMaxTs >= maxTs) {
                                    AccountPrefs.setMaxTs(getLoginUserId(), newMaxTs);
                                }
                            } else {
                                // Code 200 with data that parses to null is reported as
                                // onSyncResult(false), not through onFailure.
                                success = false;
                            }
                            final boolean finalSuccess = success;
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSyncResult(finalSuccess);
                                    }
                                }
                            });
                        } else {
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(response.getCode(), response.getMsg());
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    /**
     * Last user read by getLoginUser or getCacheUser. updateUser and logout reset it to null.
     */
    private User mCacheUser;

    /**
     * 获取当前用户
     */
    public User getLoginUser() {
        // Always rereads the database and refreshes the cache.
        mCacheUser = getUser(getLoginUserId());
        return mCacheUser;
    }

    @Nullable
    public User getCacheUser() {
        // Reads the database only when the cache is empty. It stays null when nobody is logged in
        // (id 0) or no row is stored.
        if (mCacheUser == null) {
            mCacheUser = getUser(getLoginUserId());
        }
        return mCacheUser;
    }

    public List<Long> getAllUserIds() {
        // The login user's id always comes first, followed by each managed user's id. When logged
        // out, the list is just [0].
        List<ManagedUser> managedUsers = UserDbHelper.getManagedUsers(getLoginUserId());
        List<Long> allUserIds = new ArrayList<>();
        allUserIds.add(getLoginUserId());
        if (managedUsers != null && managedUsers.size() > 0) {
            for (ManagedUser managedUser : managedUsers) {
                allUserIds.add(managedUser.getUserId());
            }
        }
        return allUserIds;
    }

    public boolean isLogin() {
        return getLoginUserId() != 0;
    }

    public long getLoginUserId() {
        // Lazy reload from AccountPrefs. Because of it, setting the field to 0 does not log a user
        // out unless the stored id is also cleared.
        if (CURRENT_USER_ID == 0) {
            CURRENT_USER_ID = AccountPrefs.getCurrentUserId();
        }
        return CURRENT_USER_ID;
    }

    public String buildURL(String path) {
        // Language falls back to the default locale, then to "". The screen size is measured again
        // on each call.
        String language = BaseBusinessLogicRequest.getAppLanguages();
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }
        if (language == null) language = "";

        int width = DpUtil.getScreenWidth(AppContext.getInstance()
                .getApplicationContext());
        int height = DpUtil.getScreenHeight(AppContext.getInstance()
                .getApplicationContext());
        StringBuilder sb = new StringBuilder();
        // Gives base + path +
        // "?appType=...&clientId=...&language=...&screenWidth=...&screenHeight=...&requestId=...&systemType=2&version=...".
        // The requestId is a fresh UUID with its dashes removed, so it is 32 hex characters and
        // differs on every call. Values are appended without URL encoding.
        sb.append(mBaseUrl)
                .append(path)
                .append("?")
                .append("appType=")
                .append(mAppType)
                .append("&")
                .append("clientId=")
                .append(CLIENT_ID)
                .append("&")
                .append("language=")
                .append(language)
                .append("&")
                .append("screenWidth=")
                .append(String.valueOf(width))
                .append("&")
                .append("screenHeight=")
                .append(String.valueOf(height))
                .append("&")
                .append("requestId=")
                .append(UUID.randomUUID().toString().replace("-", ""))
                .append("&")
                .append("systemType=")
                .append("2")
                .append("&")
                .append("version=")
                .append(AppContext.getVersionName());
        return sb.toString();
    }

    public String buildURL(String path, String accessToken) {
        // The accessToken parameter is added only for a non-empty token, so calls made while
        // logged out get the plain URL.
        if (DeviceInfoProvider.isEmpty(accessToken)) {
            return buildURL(path);
        }
        return buildURL(path) + "&accessToken=" + accessToken;
    }

    private void showToastShort(int id) {
        // Uses the application context, so it works without an activity; it must be called on a
        // thread that can show a toast.
        Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Both stay unset until initNetworkLog runs, and until then writeNetworkLog does nothing.
     */
    private static Handler logHandler;
    private static String networkLogPath;
    public static void writeNetworkLog(String log) {
        // Returns at once without a handler or path, and skips empty lines. The file work itself
        // runs on logHandler's thread, so the caller never waits on disk.
        if (logHandler == null || TextUtils.isEmpty(networkLogPath)) return;
        if (!TextUtils.isEmpty(log)) {
            logHandler.post(new Runnable() {
                @Override
                public void run() {
                    // One file per formatted date. The name is the log path with the date and
                    // ".html" added, so the path must end in a separator or a file-name prefix.
                    File file = new File(networkLogPath + AppInfoProvider.format(AppInfoProvider.getDatePattern(), new Date()) + ".html");
                    boolean empty = false;
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                            // Marks a newly created file, so the charset meta tag is written once
                            // at its top.
                            empty = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    long len = file.length();
                    // Over the limit, the file is deleted and this entry is dropped. The next
                    // write starts a new file with the header.
                    if (len > MAX_FILE_SIZE) {
                        file.delete();
                        return;
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file, true);
                        if (empty) {
                            fos.write(("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /> ").getBytes("UTF-8"));
                        }
                        // Each entry is a timestamp line followed by the log line, and the file is
                        // opened in append mode.
                        fos.write(AppInfoProvider.formatTimestamp(new Date()).getBytes());
                        fos.write("\n".getBytes());
                        fos.write(log.getBytes("UTF-8"));
                        fos.write("\n".getBytes());
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Must be called before logging starts. Both values are static, so this one call covers every
     * writeNetworkLog caller.
     */
    public void initNetworkLog(String logPath, Handler handler) {
        logHandler = handler;
        networkLogPath = logPath;
    }


    public static final String KEY_COOKIE_URL = "key_cookie_url";


    /**
     * Records a session in LSAccountManager. The user type is always 0, and the expiry and login
     * type are stored as given; registerAccount passes 0 for both.
     */
    public static final void saveToAccountInfo(String userId, String accessToken,int loginType,long experiedTime) {
        AccountInfo savedAccount = new AccountInfo();
        savedAccount.setUserId(userId);
        savedAccount.setLoginType(loginType);
        savedAccount.setAccessToken(accessToken);
        savedAccount.setExpireAt(experiedTime);
        savedAccount.setUserType(0);
        LSAccountManager.getInstance().saveAccountInfo(savedAccount);

    }

    /**
     * Reuses the client id stored for account and falls back to storing the device id only when
     * none exists. This is the same rule as thirdAccountLogin and qqAccountLogin.
     */
    private void setUserClientId(String account) {
        CLIENT_ID = ClientIdStore.getInstance().getClientId(account);
        if (CLIENT_ID == null || "".equals(CLIENT_ID)) {
            ClientIdStore.getInstance().putClientId(account, DeviceInfoProvider.getDeviceId());
            CLIENT_ID = ClientIdStore.getInstance().getClientId(account);
        }
    }


    /**
     * 设置登陆成功
     */
    public void setLoginSuccess(String userid, String token) {
        // Like loginSuccess, but it takes strings and does not fetch the profile or touch the
        // cached user. parseLong throws on a non-numeric userid before any state has changed.
        CURRENT_USER_ID = Long.parseLong(userid);
        AccountPrefs.setCurrentUserId(CURRENT_USER_ID);

        AccountPrefs.setAccessToken(token);
        ACCESS_TOKEN = token;
    }

    public void googleLogin(String account, String token, final LoginCallback callback) {
        // An empty token fails at once with -1 and an empty message, and nothing is sent. A null
        // callback is allowed here.
        if (TextUtils.isEmpty(token)) {
            if (null != callback) {
                callback.onFailure(-1, "");
            }
        } else {
            // The client id is keyed by the token string, not by the account name.
            setUserClientId(token);

            GoogleLoginInfo googleLoginInfo = new GoogleLoginInfo(account, token);
            LSAccountManager.getInstance().requestGoogleLogin(googleLoginInfo, new AccountCallback() {
                @Override
                public void onSuccess(AccountInfo accountInfo) {
                    if (accountInfo == null) {
                        return;
                    }

                    LoginResponse resLogin = new LoginResponse();
                    resLogin.accessToken = accountInfo.getAccessToken();
                    resLogin.userId = Long.parseLong(accountInfo.getUserId());
                    // Logs with the same text as the QQ path, followed by the login type.
                    Log.i("LoginTrace", "===UserManager  qqAccountLogin   ===" + accountInfo.getLoginType());
                    loginSuccess(resLogin);
                    // Same completion as the other login paths. This success branch assumes
                    // callback is non-null, unlike the failure branch.
                    if (getLoginUser() == null) {
                        getLoginUser(resLogin, callback);
                    } else {
                        callback.onSuccess(resLogin);
                    }
                    // Clears any pending WeChat handler, as the QQ path does.
                    wechatLoginCallback = null;
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (null != callback) {
                        callback.onFailure(errCode, errMsg);
                    }
                }
            });
        }
    }

    public void facebookLogin(String account, String token, final LoginCallback callback) {
        // Same guard as googleLogin: an empty token fails with -1 and nothing is sent.
        if (TextUtils.isEmpty(token)) {
            if (null != callback) {
                callback.onFailure(-1, "");
            }
        } else {
            // As in googleLogin, the client id is keyed by the token.
            setUserClientId(token);

            FacebookLoginInfo facebookLoginInfo = new FacebookLoginInfo(account, token);
            LSAccountManager.getInstance().requestFacebookLogin(facebookLoginInfo, new AccountCallback() {
                @Override
                public void onSuccess(AccountInfo accountInfo) {
                    if (accountInfo == null) {
                        return;
                    }

                    LoginResponse resLogin = new LoginResponse();
                    resLogin.accessToken = accountInfo.getAccessToken();
                    resLogin.userId = Long.parseLong(accountInfo.getUserId());
                    Log.i("LoginTrace", "===UserManager  qqAccountLogin   ===" + accountInfo.getLoginType());
                    // Sets the id and token before the local profile check below.
                    loginSuccess(resLogin);
                    if (getLoginUser() == null) {
                        getLoginUser(resLogin, callback);
                    } else {
                        callback.onSuccess(resLogin);
                    }
                    wechatLoginCallback = null;
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (null != callback) {
                        callback.onFailure(errCode, errMsg);
                    }
                }
            });
        }
    }
}
