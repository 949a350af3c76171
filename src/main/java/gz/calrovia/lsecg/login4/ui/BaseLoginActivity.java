/*
 * Shared base for the login screens. It saves the account a login request returns, then decides
 * whether the user goes straight on or must first bind a mobile number, and it runs that binding.
 * onAuthResult saves the credentials for each login type. It then either loads the user through
 * loadLoginUser or, when no mobile is bound, opens the one-key page in startOneKeyLogin. That page
 * gets a number through fetchMobileByFlash and loginByMobile, which pick one of two binding
 * requests; a conflict opens BindErrorActivity or BindOptionActivity, and their result comes back
 * to onActivityResult. Each successful path ends in onLoginSuccess.
 */
package gz.calrovia.lsecg.login4.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.chuanglan.shanyan_sdk.a_2;
import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.protocol.LoginResponse;
import com.calrovia.component.usermanager.util.AccountPrefs;
import com.calrovia.logger.Logger;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.StartupInitializer;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.login4.bean.BindMobileAfterLoginResponse;
import gz.calrovia.lsecg.login4.bean.LoginBean;
import gz.calrovia.lsecg.login4.bean.MobileBindThirdAccountResponse;
import gz.calrovia.lsecg.login4.bean.OnekeyBean;
import gz.calrovia.lsecg.login4.http.ApiUrl;
import gz.calrovia.lsecg.login4.http.BaseBean;
import gz.calrovia.lsecg.login4.http.HttpCallback;
import gz.calrovia.lsecg.login4.http.ParamsBuilder;
import gz.calrovia.lsecg.login4.http.SimpleHttpManager;
import gz.calrovia.lsecg.login4.onekey.OnekeyLoginHelper;
import gz.calrovia.lsecg.login4.onekey.OnekeyViews;
import gz.calrovia.lsecg.login4.selectcountry.CountryBean;
import gz.calrovia.lsecg.login4.selectcountry.CountryConstants;
import gz.calrovia.lsecg.login4.selectcountry.CountrySelectDialog;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.login.RegisterUserInfoActivity;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.io.Serializable;

/**
 * 登录界面基类—收集登录界面共同方法
 */
public abstract class BaseLoginActivity extends BaseActivity implements View.OnClickListener {
    // 绑定相关界面请求code
    protected final int requestCode = 1000;
    /**
     * Stored by startOneKeyLogin and read back in onActivityResult, which needs its exist flag; it
     * stays null until a one-key flow has begun.
     */
    protected LoginBean loginBean;
    /**
     * Login type given to startOneKeyLogin, kept so the mobile-login screen opened after a bind
     * result receives the same value.
     */
    protected int thirdPartyType;

    /**
     * Hides the back arrow and the title line, so login screens show no header bar.
     */
    @Override
    protected void initHeader() {
        setHeader_Title(null);
        iv_left.setVisibility(View.GONE);
        setTitleLineVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field, so this.requestCode is needed to match only the bind
        // screens started by bindThirdAccountByMobile and bindMobileAfterThirdLogin.
        if (requestCode == this.requestCode) {
            // BindErrorActivity returns RESULT_OK when the user picks another account, or after
            // its own BindOptionActivity step succeeds; both send the user to mobile login with
            // the stored exist flag and type. Any other result, such as pressing back, calls
            // onLoginComplete, which is empty here unless a subclass overrides it.
            if (resultCode == Activity.RESULT_OK) {
                startActivity(MobileLoginActivity.createIntent(mContext, loginBean.exist, mobile, authCode, thirdPartyType));
                updownTranAnimation();
            } else {
                onLoginComplete();
            }
        }
    }

    /**
     * @param loginBean    服务器返回的用户信息
     * @param targetValues 登录请求参数
     * @param responseCode 登录类型，手机号登录为-1
     */
    protected void onAuthResult(final LoginBean loginBean, final ArrayMap<String, Serializable> targetValues, final int responseCode) {
        // Saves credentials by login type. -1 also stores the mobile and syncs the WebView cookie
        // for the login URL. 1 reads unionId and openId from targetValues and saves them under
        // "login_type_wx". 2 to 4 only save the account with their own type number. Other values,
        // 0 included, save nothing here. targetValues must hold the keys read for -1 and 1, or
        // toString throws NullPointerException.
        switch (responseCode) {
            case -1:
                final String mobile = targetValues.get("mobile").toString();
                final String accessToken = loginBean.accessToken;
                AccountPrefs.saveLoginInfo(mobile, accessToken, "login_type_ls");
                UserManager.saveToAccountInfo(String.valueOf(loginBean.userId), accessToken, 0, loginBean.expireAt);
                UserManager.getInstance().syncWebViewCookie(mContext, ApiUrl.getUrl("/sessions_service/loginByAuth", null));
                break;
            case 2:
                UserManager.saveToAccountInfo(String.valueOf(loginBean.userId), loginBean.accessToken, 2, loginBean.expireAt);
                break;
            case 3:
                UserManager.saveToAccountInfo(String.valueOf(loginBean.userId), loginBean.accessToken, 3, loginBean.expireAt);
                break;
            case 4:
                UserManager.saveToAccountInfo(String.valueOf(loginBean.userId), loginBean.accessToken, 4, loginBean.expireAt);
                break;
            case 1:
                final String unionId = targetValues.get("unionId").toString();
                final String openId = targetValues.get("openId").toString();
                UserManager.saveToAccountInfo(String.valueOf(loginBean.userId), loginBean.accessToken, 1, loginBean.expireAt);
                AccountPrefs.saveWxInfo(unionId, openId, loginBean.accessToken);
                AccountPrefs.saveLoginInfo(openId, loginBean.accessToken, "login_type_wx");
                break;
        }
        // Mobile login, type 0, or an account that already has a mobile counts as logged in, and
        // the user is loaded. Otherwise a number must be bound. For example, type 2 with hasMobile
        // false, exist true and a token first calls setLoginSuccess("0", token), then
        // startOneKeyLogin(bean, 2).
        if (responseCode == -1 || responseCode == 0 || loginBean.hasMobile) {
            UserManager.getInstance().setLoginSuccess(loginBean.userId, loginBean.accessToken);
            loadLoginUser(loginBean);
        } else {
            Logger.print((Object) "第三方授权登录 需绑定手机号");
            if (loginBean.exist && !TextUtils.isEmpty(loginBean.accessToken))
                UserManager.getInstance().setLoginSuccess("0", loginBean.accessToken);
            startOneKeyLogin(loginBean, responseCode);
        }
    }

    /**
     * 一键登录
     */
    protected void startOneKeyLogin(final LoginBean bean, final int type) {
        // Kept in fields because onActivityResult needs them after a bind screen returns.
        loginBean = bean;
        thirdPartyType = type;

        // 绑定手机号页面点击手机快速登录按钮上报
        LogicServices.getInstance().getEventReportManager().addCommonEventReport("binding_akeybinding_click");
        // Builds the one-key auth page. Only view id 3 is handled: it reports the event and falls
        // back to the mobile-login screen with the current mobile and authCode fields and this
        // login type.
        com.chuanglan.shanyan_sdk.d.a loginView = OnekeyViews.buildRegisterAuthPage(this, new OnekeyViews.ViewClickListener() {
            @Override
            public void onClick2(View v, int id) {
                switch (id) {
                    case 3://闪验使用其他方式登录
                        // 绑定手机号页面点击使用其他方式点击数上报
                        LogicServices.getInstance().getEventReportManager().addCommonEventReport("binding_bindingother_click");
                        a_2.a().d();
                        startActivityupdown(MobileLoginActivity.createIntent(mContext, bean.exist, BaseLoginActivity.this.mobile, BaseLoginActivity.this.authCode, type));
                        break;
                    default:
                        break;
                }
            }
        });
        a_2.a().a(loginView);


        // On success the one-key result is exchanged for the phone number by fetchMobileByFlash.
        // On failure, every code except 1011 falls back to the mobile-login screen, and
        // onLoginComplete runs for all failures, 1011 included.
        OnekeyLoginHelper.fetchOneKeyLoginInfo(new OnekeyLoginHelper.AuthCallback() {
            @Override
            public void onSuccess(int code, OnekeyBean onekeyBean) {
                a_2.a().d();
                // The mobile and authCode fields go into the openId and token parameters, and type
                // becomes accountType; from there they flow into the binding requests.
                fetchMobileByFlash(onekeyBean, bean.exist, mobile, authCode, type);
            }

            @Override
            public void onFailure(int i, String msg) {
                if (i != 1011) {
                    startActivity(MobileLoginActivity.createIntent(mContext, bean.exist, mobile, authCode, type));
                    updownTranAnimation();
                    a_2.a().d();
                }
                onLoginComplete();
            }
        });
    }

    /**
     * 获取闪验获取号码
     *
     * @param onekeyBean 闪验返回信息
     * @param isExist    是否存在
     * @param openId     第三方openId
     * @param token      token
     * @param accountType 账号类型
     */
    private void fetchMobileByFlash(final OnekeyBean onekeyBean, final boolean isExist, final String openId, final String token, final int accountType) {
        SimpleHttpManager manager = SimpleHttpManager.getInstance();
        // The request body is made up only of the parameters the one-key result supplies.
        ArrayMap<String, Serializable> arrayMap = onekeyBean.getParams();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int code, String responseString, BaseBean baseBean) {
                // Marks the number as coming from the one-key flow. The value 2 is sent as
                // mobileSource in whichever binding request follows, and is passed on to
                // BindErrorActivity or BindOptionActivity.
                mobileSource = 2;
                // A success body of any other type causes no further step.
                if (baseBean instanceof LoginBean) {
                    loginByMobile(((LoginBean) baseBean).getMobile(), openId, accountType, token, isExist);
                }
            }

            @Override
            public void onFailure(int errorStatus, String errorMsg) {
                // An empty error message falls back to the generic network-failure string.
                ToastUtils.show(mContext, TextUtils.isEmpty(errorMsg) ? getStringById(R.string.network_link_failed) : errorMsg);
            }
        };
        manager.postData("/sessions_service/getMobileByFlash", arrayMap, LoginBean.class, callback);
    }

    /**
     * 获取登录用户信息，成功后进入主页
     *
     * @param loginBean
     */
    protected void loadLoginUser(final LoginBean loginBean) {
        // userId must be a decimal string, or Long.parseLong throws NumberFormatException. The id
        // and token are wrapped so UserManager can fetch the full login user.
        LoginResponse response = new LoginResponse();
        response.userId = Long.parseLong(loginBean.userId);
        response.accessToken = loginBean.accessToken;
        UserManager.getInstance().getLoginUser(response, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse response) {
                // Passes the original loginBean, not the fetched response, so needInfo from the
                // login reply decides the next screen.
                BaseLoginActivity.this.onLoginSuccess(loginBean);
            }

            @Override
            public void onFailure(int errorStatus, String errorMsg) {
                // Only the current dialog is dismissed here, unlike the dismissAll used by the
                // other failure handlers.
                DialogManager.getInstance().dismissCurrentDialog();
                ToastUtils.show(mContext, TextUtils.isEmpty(errorMsg) ? getStringById(R.string.network_link_failed) : errorMsg);
            }

            @Override
            public void onUserExist(boolean isExist) {

            }
        });
    }

    /**
     * Ends every successful login: dismisses dialogs, starts the per-user sync, opens the main
     * screen (a new account that the server says needs its info completes its profile first) and
     * finishes this activity.
     */
    protected void onLoginSuccess(LoginBean bean) {
        DialogManager.getInstance().dismissAll();
        syncUserData(); // 获取用户相关数据
        Intent intent = bean.needInfo ? RegisterUserInfoActivity.newIntent(mContext, UserManager.getInstance().getLoginUser()) : MainActivityNew.newIntent(mContext, false);
        startActivity(intent);
        a_2.a().d();
        finish();
    }

    /**
     * Hook run when an attempt ends without reaching onLoginSuccess: a one-key failure, or a bind
     * screen closed without RESULT_OK. It is empty here so subclasses can override it.
     */
    protected void onLoginComplete(){

    }

    /**
     * Called after showCountrySelector has already stored the new choice in selectedCountry.
     */
    protected abstract void onCountrySelected(CountryBean bean);

    /**
     * The sync request starts first. If getLoginUser returns null right after, the rest is
     * skipped, including saving selectedCountry. Otherwise the device, startup and config services
     * are told of the login, and the chosen country is saved.
     */
    protected void syncUserData() {
        UserManager.getInstance().syncFromServer(null);
        if (UserManager.getInstance().getLoginUser() == null) {
            return;
        }

        DeviceManager.getInstance().onUserLogin();
        StartupInitializer.initUserInfo();
        LogicServices.getInstance().getUserManager().reqConfigInfo(null);
        CountryConstants.saveCountry(selectedCountry);
    }

    /**
     * Opens with the current selectedCountry preselected. The listener updates the field before
     * notifying the subclass, so onCountrySelected sees the new value in both its argument and the
     * field.
     */
    protected void showCountrySelector(){
        CountrySelectDialog.show(this.mContext, this.getSupportFragmentManager(), selectedCountry,
                new CountrySelectDialog.OnCountrySelectListener() {
                    @Override
                    public void onSelected(CountryBean country) {
                        selectedCountry = country;
                        onCountrySelected(selectedCountry);
                    }});
    }

    /**
     * code is the bare phone number, prefixed for selectedCountry by
     * CountryConstants.formatMobile. An existing account (isExist true) gets the number bound to
     * it via bindMobileAfterThirdLogin; otherwise the number is used to log in and bind the
     * third-party account. openId, accountType and token are used only on the second path.
     */
    public void loginByMobile(String code,final String openId, final int accountType, final String token, boolean isExist) {
        String mobileWithCode = CountryConstants.formatMobile(selectedCountry, code);
        if (isExist) {
            bindMobileAfterThirdLogin(mobileWithCode, isExist);
        } else {
            bindThirdAccountByMobile(mobileWithCode, openId,accountType, token, isExist);
        }

    }

    /**
     * 手机号登录并绑定第三方账号，如手机号已绑定别的账户则跳转提示界面
     * @param openId 第三方用户Id
     * @param token  第三方token
     */
    protected void bindThirdAccountByMobile(final String phoneNumber, final String openId,final int accountType, final String token, final boolean isExist) {
        // The loading dialog is shown before the request, and each outcome later dismisses it.
        // forceInitClientId receives openId before the request is built.
        DialogManager.getInstance().showLoadingDialog(this);
        UserManager.getInstance().forceInitClientId(openId);
        SimpleHttpManager manager = SimpleHttpManager.getInstance();
        // accountType 2 sends openId and openAccessToken, with code null. Any other type sends
        // token as code and nulls the other two; for example, accountType 1 with token "t" sends
        // code "t". forceUnbind is false on this first try, and BindErrorActivity repeats the
        // request with true.
        ArrayMap<String, Serializable> arrayMap = new ParamsBuilder().put("mobile", phoneNumber).put("mobileSource", mobileSource)
                .put("forceUnbind", false)
                .putNullable("openId", accountType == 2 ? openId : null)
                .putNullable("openAccessToken", accountType == 2 ? token : null)
                .putNullable("code", accountType != 2 ? token : null)
                .put("accountType", accountType)
                .put("appType", AppConfig.getAppType()).build();

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int code, String responseString, BaseBean baseBean) {
                if (baseBean instanceof MobileBindThirdAccountResponse) {
                    MobileBindThirdAccountResponse response = (MobileBindThirdAccountResponse) baseBean;

                    // A number bound elsewhere opens BindErrorActivity with the third-party
                    // details and mobileSource, for a result on requestCode. Otherwise the session
                    // and account are saved, and the user is loaded with the server's needInfo and
                    // nickName.
                    if (response.needUnbind) {
                        DialogManager.getInstance().dismissAll();
                        startActivityForResult(BindErrorActivity.createThirdPartyIntent(BaseLoginActivity.this, isExist, true, phoneNumber, "", openId, token,accountType, mobileSource), requestCode);
                        updownTranAnimation();
                    } else {
                        DialogManager.getInstance().dismissAll();
                        UserManager.getInstance().setLoginSuccess(response.userId, response.accessToken);
                        saveAccountInfo(response.userId, response.accessToken, response.loginType, response.expireAt);
                        completeLoginWithInfo(response.userId, response.accessToken, response.needInfo, response.nickName);
                    }
                }
            }

            @Override
            public void onFailure(int errorStatus, String errorMsg) {
                DialogManager.getInstance().dismissAll();
                // errorMsg is shown as it is, with no fallback for an empty message.
                ToastUtils.show(mContext, errorMsg);
            }
        };
        manager.postData("/sessions_service/loginByMobileWithThirdBinding", arrayMap, MobileBindThirdAccountResponse.class, callback);
    }

    /**
     * Binds a number to the account that is already logged in; only mobile, mobileSource and
     * forceUnbind are sent.
     */
    protected void bindMobileAfterThirdLogin(final String phoneAndCode, final boolean isExist) {
        DialogManager.getInstance().showLoadingDialog(this);
        SimpleHttpManager manager = SimpleHttpManager.getInstance();
        ArrayMap<String, Serializable> arrayMap = new ParamsBuilder().put("mobile", phoneAndCode).put("mobileSource", mobileSource)
                //  首次请求 不强制解绑
                .put("forceUnbind", false).build();

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int code, String responseString, BaseBean baseBean) {
                // needUnbind is checked before needChooseAccount. Both dismiss the dialog and open
                // a screen for a result on requestCode, passing the whole response. The success
                // path leaves the dialog to onLoginSuccess or to the failure handler in
                // completeLoginWithInfo, both of which call dismissAll.
                if (baseBean instanceof BindMobileAfterLoginResponse) {
                    BindMobileAfterLoginResponse response = (BindMobileAfterLoginResponse) baseBean;

                    // 需要先解绑原账号
                    if (response.needUnbind) {
                        DialogManager.getInstance().dismissAll();
                        startActivityForResult(BindErrorActivity.createIntent(BaseLoginActivity.this, isExist, true, phoneAndCode, "", response, mobileSource), requestCode);
                        updownTranAnimation();
                    } else if (response.needChooseAccount) {
                        // 用户选择需要登录的账号
                        DialogManager.getInstance().dismissAll();
                        startActivityForResult(BindOptionActivity.createIntent(BaseLoginActivity.this, true, response, phoneAndCode, "", mobileSource), requestCode);
                        updownTranAnimation();
                    } else {
                        UserManager.getInstance().setLoginSuccess(response.userId, response.accessToken);
                        saveAccountInfo(response.userId, response.accessToken, response.loginType, response.expireAt);
                        completeLogin(response.userId, response.accessToken);
                    }
                }
            }

            @Override
            public void onFailure(int errorStatus, String errorMsg) {
                DialogManager.getInstance().dismissAll();
                ToastUtils.show(mContext, errorMsg);
            }
        };
        manager.postData("/sessions_service/bindMobileAfterThirdLogin", arrayMap, BindMobileAfterLoginResponse.class, callback);
    }

    private void saveAccountInfo(String userId, String accessToken, int loginType, long expiredAt) {
        UserManager.saveToAccountInfo(userId, accessToken, loginType, expiredAt);
    }

    /**
     * Passes needInfo false and no nickname, so onLoginSuccess goes to the main screen on this
     * path.
     */
    private void completeLogin(String userId, String accessToken) {
        this.completeLoginWithInfo(userId, accessToken, false, null);
    }

    /**
     * Loads the login user, then builds a bare LoginBean carrying only needInfo and nickName for
     * onLoginSuccess, which reads needInfo to choose between profile completion and the main
     * screen. userId must parse as a long.
     */
    private void completeLoginWithInfo(String userId, String accessToken, final boolean needInfo, final String nickName) {
        LoginResponse response = new LoginResponse();
        response.userId = Long.parseLong(userId);
        response.accessToken = accessToken;
        UserManager.getInstance().getLoginUser(response, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse response) {
                LoginBean loginBean = new LoginBean();
                loginBean.needInfo = needInfo;
                loginBean.nickName = nickName;
                onLoginSuccess(loginBean);
            }

            @Override
            public void onFailure(int errorStatus, String errorMsg) {
                DialogManager.getInstance().dismissAll();
                ToastUtils.show(mContext, TextUtils.isEmpty(errorMsg) ? getStringById(R.string.network_link_failed) : errorMsg);
            }

            @Override
            public void onUserExist(boolean isExist) {

            }
        });
    }
    /**
     * Source of the bound number: 0 by default, set to 2 once the one-key flow returns a number,
     * and sent in every binding request.
     */
    private int mobileSource;
    /**
     * mobile and authCode are not assigned in this class; whatever they hold is forwarded to the
     * mobile-login screen and, through fetchMobileByFlash, into the binding requests.
     */
    protected String mobile;
    protected String authCode;
    /**
     * Country used to format the number in loginByMobile and saved by syncUserData; it is changed
     * through showCountrySelector.
     */
    protected CountryBean selectedCountry;
}
