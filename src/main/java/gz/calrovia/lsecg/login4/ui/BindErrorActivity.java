/*
 * Shown when a binding request reports that the phone number belongs to another account. It reads
 * its inputs from the extras built by createIntent or createThirdPartyIntent. The user can then
 * retry with forced unbinding, or leave with RESULT_OK so the caller switches to mobile login. For
 * an existing account it repeats bindMobileAfterThirdLogin with forceUnbind true, or hands over to
 * BindOptionActivity when an account must be chosen; otherwise it repeats the third-party login
 * binding with forceUnbind true. A successful retry saves the session, loads the user, runs
 * onLoginComplete and opens the main screen.
 */
package gz.calrovia.lsecg.login4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.protocol.LoginResponse;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.StartupInitializer;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.login4.bean.BindMobileAfterLoginResponse;
import gz.calrovia.lsecg.login4.bean.MobileBindThirdAccountResponse;
import gz.calrovia.lsecg.login4.http.BaseBean;
import gz.calrovia.lsecg.login4.http.HttpCallback;
import gz.calrovia.lsecg.login4.http.ParamsBuilder;
import gz.calrovia.lsecg.login4.http.SimpleHttpManager;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.io.Serializable;

/**
 * RESULT_OK is returned both when the user picks another account and when BindOptionActivity
 * succeeds. A successful forced bind opens the main screen without setting a result or finishing
 * this screen.
 */
public class BindErrorActivity extends BaseActivity {
    /**
     * Chooses between the two retry requests: true repeats the bind for an existing account, false
     * repeats the third-party login binding.
     */
    private boolean isExist;
    /**
     * Decides which field carries the code in both retries: true sends it as authCode, false as
     * password.
     */
    private boolean isAccount;
    private TextView tvGotIt, tvChangeAccount;
    /**
     * Present only when started through createIntent; null for the third-party intent.
     */
    private BindMobileAfterLoginResponse bindResponse;
    /**
     * openId and accessToken come only from createThirdPartyIntent; with createIntent they read as
     * null.
     */
    private String mobile, authCode,openId, accessToken;;
    /**
     * Both default to 0 when their extras are absent, which is the case for accountType under
     * createIntent.
     */
    private int mobileSource, accountType;

    /**
     * Used after a bindMobileAfterThirdLogin conflict. The response travels as a Serializable
     * extra, and its needChooseAccount flag is checked again on retry.
     */
    public static Intent createIntent(Context context, boolean isExist, boolean isAccount, String mobile, String authCode, BindMobileAfterLoginResponse response, int mobileSource) {
        return new Intent(context, BindErrorActivity.class).putExtra("isExist", isExist).putExtra("isAccount", isAccount).putExtra("mobile", mobile).putExtra("authCode", authCode).putExtra("mobileSource", mobileSource).putExtra("response", response);
    }

    /**
     * Used after a loginByMobileWithThirdBinding conflict; it carries the third-party credentials
     * needed to repeat that request.
     */
    public static Intent createThirdPartyIntent(Context context, boolean isExist, boolean isAccount, String mobile, String authCode, String openId, String accessToken, int accountType, int mobileSource) {
        return new Intent(context, BindErrorActivity.class).putExtra("isExist", isExist).putExtra("isAccount", isAccount).putExtra("mobile", mobile).putExtra("authCode", authCode).putExtra("openId", openId).putExtra("accessToken", accessToken).putExtra("mobileSource", mobileSource).putExtra("accountType",accountType);
    }

    /**
     * Unlike the login screens, this one keeps the back arrow visible.
     */
    @Override
    protected void initHeader() {
        setHeader_Title(null);
        iv_left.setVisibility(View.VISIBLE);
        setTitleLineVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_bind_error);

        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code this screen uses for BindOptionActivity; its success is passed
        // up as RESULT_OK and this screen closes.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void initViews(){
        Intent intent = getIntent();
        // The response extra is absent for the third-party intent, which leaves bindResponse null.
        Serializable serializable = intent.getSerializableExtra("response");
        if (serializable != null) {
            bindResponse = (BindMobileAfterLoginResponse) serializable;
        }
        isExist = intent.getBooleanExtra("isExist", false);
        isAccount = intent.getBooleanExtra("isAccount", false);
        mobile = intent.getStringExtra("mobile");
        authCode = intent.getStringExtra("authCode");
        mobileSource = intent.getIntExtra("mobileSource", 0);
        openId = intent.getStringExtra("openId");
        accessToken = intent.getStringExtra("accessToken");
        accountType = intent.getIntExtra("accountType",0);
        tvGotIt = (TextView) findViewById(R.id.tv_got_it);
        tvChangeAccount = (TextView) findViewById(R.id.tv_change_account);
        tvGotIt.setOnClickListener(clickListener);
        tvChangeAccount.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_got_it:
                    // For an existing account with a stored response, BindOptionActivity opens
                    // when an account must be chosen; otherwise bindMobileAfterLogin retries with
                    // forced unbind. If isExist is true but bindResponse is null, the tap does
                    // nothing. A new account retries through forceBindMobile.
                    if (isExist) {
                        if (bindResponse != null) {
                            if (bindResponse.needChooseAccount) {
                                startActivityForResult(BindOptionActivity.createIntent(BindErrorActivity.this, isAccount, bindResponse, mobile, authCode, mobileSource), 10001);
                                updownTranAnimation();
                            } else {
                                bindMobileAfterLogin(mobile, authCode);
                            }
                        }
                    } else {
                        forceBindMobile(mobile, authCode);
                    }
                    break;
                case R.id.tv_change_account:
                    // RESULT_OK here makes BaseLoginActivity open the mobile-login screen.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    /**
     * 强制解绑后手机号登录并绑定第三方账号
     *
     * @param code 验证码或密码
     */
    private void forceBindMobile(final String phoneNumber, final String code) {
        // The loading dialog stays up until completeLogin's callback or the failure handler
        // dismisses it. forceInitClientId receives openId first, as in the first request.
        DialogManager.getInstance().showLoadingDialog(this);
        UserManager.getInstance().forceInitClientId(openId);
        SimpleHttpManager manager = SimpleHttpManager.getInstance();
        // The code argument goes to authCode when isAccount is true and to password otherwise.
        // accountType 2 sends openId and accessToken as openId and openAccessToken; any other
        // type, including the default 0, sends accessToken as code.
        ArrayMap<String, Serializable> arrayMap = new ParamsBuilder().put("mobile", phoneNumber).put("forceUnbind", true).put("mobileSource", mobileSource)
                .putNullable("authCode", isAccount ? code : null).putNullable("password", isAccount ? null : code)
                .putNullable("code", accountType == 2 ?  null : accessToken)
                .putNullable("openId", accountType == 2 ? openId : null)
                .putNullable("openAccessToken", accountType == 2 ? accessToken : null)
                .put("accountType", accountType)
                .put("appType", AppConfig.getAppType())
                .build();

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int status, String responseString, BaseBean baseBean) {
                // Unlike the first attempt, needUnbind is not checked here; any success body of
                // this type logs the user in.
                if (baseBean instanceof MobileBindThirdAccountResponse) {
                    MobileBindThirdAccountResponse response = (MobileBindThirdAccountResponse) baseBean;
                    UserManager.getInstance().setLoginSuccess(response.userId, response.accessToken);
                    saveAccountInfo(response.userId, response.accessToken, response.loginType, response.expireAt);
                    completeLogin(response.userId, response.accessToken);
                }
            }

            @Override
            public void onFailure(int errorStatus, String errorMsg) {
                DialogManager.getInstance().dismissAll();
                // errorMsg is shown as it is, with no fallback for an empty message.
                ToastUtils.showMessage(errorMsg);
            }
        };
        manager.postData("/sessions_service/loginByMobileWithThirdBinding", arrayMap, MobileBindThirdAccountResponse.class, callback);
    }

    /**
     * Repeats bindMobileAfterThirdLogin with forceUnbind true, sending the code as authCode or
     * password according to isAccount.
     */
    private void bindMobileAfterLogin(final String phoneAndCode, final String code) {
        DialogManager.getInstance().showLoadingDialog(this);
        SimpleHttpManager manager = SimpleHttpManager.getInstance();
        ArrayMap<String, Serializable> arrayMap = new ParamsBuilder().put("mobile", phoneAndCode).put("mobileSource", mobileSource)
                // 请求，强制覆盖绑定
                .put("forceUnbind", true)
                .putNullable("authCode", isAccount ? code : null)
                .putNullable("password", !isAccount ? code : null).build();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int status, String responseString, BaseBean baseBean) {
                if (baseBean instanceof BindMobileAfterLoginResponse) {
                    BindMobileAfterLoginResponse response = (BindMobileAfterLoginResponse) baseBean;
                    // The server may still require an account choice; BindOptionActivity then
                    // reports back through onActivityResult on 10001. No transition animation is
                    // run on this path, unlike the tap path.
                    if (response.needChooseAccount) {
                        DialogManager.getInstance().dismissAll();
                        startActivityForResult(BindOptionActivity.createIntent(BindErrorActivity.this, isAccount, response, phoneAndCode, code, mobileSource), 10001);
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
                ToastUtils.showMessage(errorMsg);
            }
        };
        manager.postData("/sessions_service/bindMobileAfterThirdLogin", arrayMap, BindMobileAfterLoginResponse.class, callback);
    }

    private void saveAccountInfo(String userId, String accessToken, int loginType, long expiredAt) {
        UserManager.saveToAccountInfo(userId, accessToken, loginType, expiredAt);
    }

    /**
     * userId must parse as a long. On success all dialogs close, the user-data sync runs and the
     * main screen opens.
     */
    private void completeLogin(String userId, String accessToken) {
        LoginResponse response = new LoginResponse();
        response.userId = Long.parseLong(userId);
        response.accessToken = accessToken;
        UserManager.getInstance().getLoginUser(response, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse response) {
                DialogManager.getInstance().dismissAll();
                onLoginComplete();
                Intent intent = MainActivityNew.newIntent(mContext, false);
                startActivity(intent);
            }

            @Override
            public void onFailure(int errorStatus, String errorMsg) {
                DialogManager.getInstance().dismissAll();
                ToastUtils.showLong(mContext, TextUtils.isEmpty(errorMsg) ? getStringById(R.string.network_link_failed) : errorMsg);
            }

            @Override
            public void onUserExist(boolean isExist) {

            }
        });
    }

    /**
     * Same steps as syncUserData in BaseLoginActivity but without saving a country: start the
     * sync, stop if no login user is held, otherwise notify the device, startup and config
     * services.
     */
    protected void onLoginComplete(){
        UserManager.getInstance().syncFromServer(null); // 获取用户相关数据
        if (UserManager.getInstance().getLoginUser() == null) {
            return;
        }

        DeviceManager.getInstance().onUserLogin();
        StartupInitializer.initUserInfo();
        LogicServices.getInstance().getUserManager().reqConfigInfo(null);
    }


    @Override
    public void finish() {
        super.finish();
        finishupdownTranAnimation();
    }

}
