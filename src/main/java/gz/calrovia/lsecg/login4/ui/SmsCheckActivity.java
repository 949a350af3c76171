/*
 * Runs the screen where the user types the SMS code sent to a phone number, either to log in by
 * SMS (verifyType 1) or to bind that phone to a third-party account (any other type). onCreate
 * reads the intent extras, then uses a per-number send time kept in PrefsUtil either to request a
 * fresh code or to resume the 60-second resend countdown in ResendTimer. When the code view
 * reports full input, the code goes to one of three server endpoints chosen by verifyType and
 * phoneExists. Success leads to loading the logged-in user, while needUnbind or needChooseAccount
 * replies open other screens with request code 1000, whose RESULT_OK reply opens
 * MobileLoginActivity.
 */
package gz.calrovia.lsecg.login4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.protocol.LoginResponse;
import com.calrovia.logger.Logger;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.login4.bean.BindMobileAfterLoginResponse;
import gz.calrovia.lsecg.login4.bean.LoginBean;
import gz.calrovia.lsecg.login4.bean.MobileBindThirdAccountResponse;
import gz.calrovia.lsecg.login4.http.BaseBean;
import gz.calrovia.lsecg.login4.http.HttpCallback;
import gz.calrovia.lsecg.login4.http.ParamsBuilder;
import gz.calrovia.lsecg.login4.http.SimpleHttpManager;
import gz.calrovia.lsecg.login4.selectcountry.CountryBean;
import gz.calrovia.lsecg.login4.selectcountry.CountryConstants;
import gz.calrovia.lsecg.login4.wiget.SmsCodeView;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.ui.activity.mine.WebViewActivity;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.PrefsUtil;
import gz.calrovia.lsecg.utils.ResourceHelper;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 短信验证界面
 */
public class SmsCheckActivity extends BaseLoginActivity {

    /**
     * Disabled at start and enabled only while the code view reports complete input.
     */
    private TextView loginButton;
    /**
     * retryText shows the resend countdown and is re-enabled when it ends; mobileText shows the
     * number the code was sent to.
     */
    private TextView retryText, mobileText;

    private SmsCodeView codeView;

    /**
     * Used as the PrefsUtil key for the last send time and sent as-is to the SMS endpoint; the
     * login and binding calls first pass it through CountryConstants.getFullNumber with
     * selectedCountry.
     */
    private String phoneNumber;

    /**
     * 1 selects the SMS-login path; any other value, including the -1 default, selects the binding
     * path.
     */
    private int verifyType;

    /**
     * Cancelled before each replacement and in onDestroy, so at most one countdown writes to
     * retryText.
     */
    ResendTimer resendTimer;//重发验证码定时器

    /**
     * 2 makes the binding request send openId and openAccessToken; any other value sends
     * accessToken under "code" instead. Defaults to 0 when the extra is absent.
     */
    private int accountType;
    private String openId;
    private String accessToken;
    /**
     * Chooses bindMobileAfterLogin when true and loginByMobileWithBinding when false; it is also
     * passed on to the follow-up screens.
     */
    private boolean phoneExists;

    //绑定的第三方移动源
    private int mobileSource2 = 0;

    /**
     * 短信验证登录对应的页面
     */
    public static Intent createIntent(Context context, String phoneNumber, int verifiType) {
        // Sets no binding extras, so onCreate falls back to phoneExists false, accountType 0 and
        // null openId and accessToken.
        return new Intent(context, SmsCheckActivity.class).putExtra("EXTRA_PHONENUM", phoneNumber).putExtra("VERITYPE",
                verifiType);
    }

    /**
     * 绑定第三方登录对应界面
     */
    public static Intent createIntent(Context context, String phoneNumber,boolean phoneExists, String openId, String accessToken, int accountType, int verifiType) {
        // The extra keys must match the ones read in onCreate, or the values fall back to their
        // defaults.
        return new Intent(context, SmsCheckActivity.class).putExtra("EXTRA_PHONENUM", phoneNumber).putExtra("VERITYPE",
               verifiType).putExtra("isExist",phoneExists).putExtra("openId",openId).putExtra("accessToken",accessToken).putExtra("accountType",accountType);
    }

    /**
     * Reads every extra before any view or network work, because checkResendCountdown may send a
     * request that needs phoneNumber.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("EXTRA_PHONENUM");
        // With the extra missing, -1 sends a completed code down the binding path, not the
        // SMS-login path.
        verifyType = intent.getIntExtra("VERITYPE", -1);

        phoneExists = intent.getBooleanExtra("isExist", false);
        openId = intent.getStringExtra("openId");
        accessToken = intent.getStringExtra("accessToken");
        accountType = intent.getIntExtra("accountType", 0);

        setCenterView(R.layout.activity_sms_check);
        initViews();
        // The views are already set up, but with no number there is no preference key and nothing
        // to send, so the screen closes before the countdown check.
        if (TextUtils.isEmpty(phoneNumber)) {
            finish();
            return;
        }

        checkResendCountdown();
    }

    /**
     * 已经请求获取短信，需要判断内容
     */
    private void checkResendCountdown() {
        // The key is the raw number, written by requestSmsCode on success; the default 0 makes the
        // elapsed time huge, so a number with no send on record gets a new code at once.
        Long startTime = (Long) PrefsUtil.getLong("" + phoneNumber, new Long(0));
        long margainTime = System.currentTimeMillis() - startTime;
        // Example: a code sent 15 s ago gives 15000 ms elapsed, so no request is sent and the
        // timer runs for the remaining 45000 ms; at 60000 ms or more a new code is requested.
        if (margainTime >= 60000) {
            onGeCodeClick(null);
        } else {
            resendTimer = new ResendTimer(60000 - margainTime, 1000l);
            resendTimer.start();
            // This branch shows the number through formatNumber, while the send-success path shows
            // it as stored.
            mobileText.setText(ResourceHelper.getStringRes(R.string.login_sms_sended) + CountryConstants.formatNumber(phoneNumber));
        }
    }

    /**
     * Clears the header title and hides the title line.
     */
    @Override
    protected void initHeader() {
        setHeader_Title(null);
        setTitleLineVisibility(View.GONE);
    }

    public void initViews() {
        loginButton = (TextView) findViewById(R.id.bt_login);
        loginButton.setEnabled(false);
        retryText = (TextView) findViewById(R.id.tv_retry);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        codeView = (SmsCodeView) findViewById(R.id.scv_edittext);

        // The code view takes six characters before it reports complete input.
        codeView.setDefaultCount(6);
        // Completing the input submits at once, using the same verifyType dispatch as the login
        // button, so the user need not tap it.
        codeView.setInputCompleteListener(new SmsCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                loginButton.setEnabled(true);
                if(verifyType==1){
                    verifyAndLogin();
                }else{
                    submitSmsCode();
                }
            }

            @Override
            public void onInputIncomplete(boolean state) {
                loginButton.setEnabled(false);
            }
        });
    }

    /**
     * 请求服务器发送短信
     */
    private void requestSmsCode() {
        // Both callbacks dismiss this dialog, on success and on failure.
        DialogManager.getInstance().showLoadingDialog(this);
        // Sends the mobile number with a null "code" value and a fixed query string.
        SimpleHttpManager.getInstance().postDataSimple("/sms_service/verify/sendCodeWithOptionalValidate",
                "requestId=1000&sessionId=nosession", new ParamsBuilder().add("mobile", phoneNumber).put("code", null)
                .build(), null, new HttpCallback() {
            @Override
            public void onSuccess(int resultCode, String message, BaseBean extra) {
                DialogManager.getInstance().dismissCurrentDialog();
                retryText.setEnabled(false);
                // Cancelling the old timer first stops two countdowns from writing to retryText at
                // once.
                if (resendTimer != null) {
                    resendTimer.cancel();
                }
                resendTimer = new ResendTimer(60000l, 1000l);
                resendTimer.start();
                // Storing the send time lets a reopened screen within 60 s resume the countdown
                // rather than send another code.
                PrefsUtil.putLong("" + phoneNumber, new Long(System.currentTimeMillis()));
                mobileText.setText(ResourceHelper.getStringRes(R.string.login_sms_sended) + phoneNumber);
            }

            @Override
            public void onFailed(int code, String message) {
                DialogManager.getInstance().dismissCurrentDialog();
                // A failed send returns RESULT_OK to the caller and closes this screen.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The view is ignored; checkResendCountdown calls this with null.
     */
    public void onGeCodeClick(View view) {
        requestSmsCode();
    }

    public void onContractClick(View view) {
        startActivity(WebViewActivity.createIntent(mContext, getString(R.string.title_user_contact), WebViewActivity.CONTRACT_URL));
    }

    /**
     * Hands the click to onClick so every entry point shares one dispatch.
     */
    public void click(View v) {
        onClick(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating retryText once the activity is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same dispatch as the input-complete listener: type 1 logs in by SMS, any other type
            // binds.
            case R.id.bt_login:
                if(verifyType==1){
                    verifyAndLogin();
                }else{
                    submitSmsCode();
                }
                break;
            case R.id.tv_retry:
                onGeCodeClick(v);
                break;
        }
    }


    /**
     * Checks the number and code, reports a loginClick event, then starts completeLogin; the
     * loading dialog shown here stays up until later callbacks dismiss it.
     */
    protected void verifyAndLogin() {

        // Unlike submitSmsCode, this path trims the code and rejects an empty one with a toast.
        String smsCode = codeView.getEditContent().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(this, getString(R.string.hint_phone_login));
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showToast(this, getString(R.string.account_null_vcode));
            return;
        }
        DialogManager.getInstance().showLoadingDialog(this);
        LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "loginClick", null,
                null, null, null);
        completeLogin(CountryConstants.getFullNumber(selectedCountry, phoneNumber), smsCode);
    }

    private void completeLogin(final String phone, String smsCode) {
        // A client id is forced for the full number and sent with the login request.
        String clientId = UserManager.getInstance().forceInitClientId(phone);
        SimpleHttpManager.getInstance().postData("/sessions_service/loginByAuth", new ParamsBuilder().add("loginName", phone).add("authCode", smsCode)
                .add("appType", String.valueOf(AppConfig.getAppType())).add("clientId", clientId)
                .build(), LoginBean.class, new
                HttpCallback() {
                    @Override
                    public void onSuccess(int resultCode, String message, BaseBean extra) {
                        // Only a LoginBean result is handed on to onAuthResult.
                        if (extra instanceof LoginBean) {
                            LoginBean bean = (LoginBean) extra;
                            // The base class's onAuthResult gets the LoginBean, a params map
                            // holding only the full mobile number, and -1.
                            onAuthResult(bean, new ParamsBuilder().add("mobile", phone).build(),
                                    -1);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        DialogManager.getInstance().dismissCurrentDialog();
                        // A blank server message is replaced with the generic network-failure
                        // string before it is logged and shown.
                        if (TextUtils.isEmpty(message)) {
                            message = getStringById(R.string.network_link_failed);
                        }
                        Log.d(TAG, "onFailed: msg=" + message + "code=" + code);
                        ToastUtils.showToast(mContext, message);
                    }
                });
    }


    @Override
    protected void onCountrySelected(CountryBean bean) {
    }


    //重发驗證碼
    class ResendTimer extends CountDownTimer {

        /**
         * An inner, non-static class, so its callbacks can reach retryText directly.
         */
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the user can tap to resend.
            retryText.setEnabled(true);
            retryText.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            retryText.setEnabled(false);
            // Whole seconds are shown, rounded down: 45000 ms shows 45 and 999 ms shows 0.
            retryText.setText(String.format("重新发送(%dS)", millisUntilFinished / 1000));
        }
    }


    @Override
    protected void loadLoginUser(final LoginBean loginBean) {
        // Long.parseLong throws NumberFormatException if loginBean.userId is null or not numeric,
        // before any request is made.
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.userId = Long.parseLong(loginBean.userId);
        loginResponse.accessToken = loginBean.accessToken;
        UserManager.getInstance().getLoginUser(loginResponse, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                DialogManager.getInstance().dismissCurrentDialog();
                Logger.printf(TAG, loginResponse.toString());
                // onLoginSuccess runs only after the user has loaded and the dialog is gone.
                onLoginSuccess(loginBean);
            }

            @Override
            public void onFailed(int code, String message) {
                DialogManager.getInstance().dismissCurrentDialog();
                ToastUtils.showToast(mContext, TextUtils.isEmpty(message) ? getStringById(R.string.network_link_failed) : message);
            }

            @Override
            public void onLoading(boolean show) {
            }
        });

    }


    private void submitSmsCode() {

        // The code is taken without trimming or an empty check; this relies on the button and
        // listener acting only on complete input.
        String smsCode = codeView.getEditContent();
        // phoneExists decides whether the number is bound after a third-party login or used to log
        // in with binding.
        if (phoneExists) {
            bindMobileAfterLogin(CountryConstants.getFullNumber(selectedCountry, phoneNumber), smsCode);
        } else {
            loginByMobileWithBinding(CountryConstants.getFullNumber(selectedCountry, phoneNumber), smsCode);
        }
    }

    //第三方登录时，手机号未绑定已经存在的账户
    private void loginByMobileWithBinding(final String phone, final String authCode) {

        DialogManager.getInstance().showLoadingDialog(this);
        // Here the client id is forced from openId rather than the phone, and the returned id is
        // not sent.
        UserManager.getInstance().forceInitClientId(openId);
        // forceUnbind is false and mobileSource is mobileSource2, 0 unless changed; accountType
        // decides whether accessToken goes under openAccessToken (type 2) or under code.
        SimpleHttpManager.getInstance().postData("/sessions_service/loginByMobileWithThirdBinding", new ParamsBuilder().add("mobile", phone).add("authCode", authCode)
                .add("mobileSource", mobileSource2).add("forceUnbind", false).put("openId", accountType == 2 ? openId : null).put("openAccessToken",
                        accountType == 2 ? accessToken : null)
                .put("code",accountType != 2 ? accessToken : null)
                .add("accountType", accountType).add("appType", AppConfig.getAppType())
                .build(),
                MobileBindThirdAccountResponse.class,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String message, BaseBean extra) {
                        if (extra instanceof MobileBindThirdAccountResponse) {
                            MobileBindThirdAccountResponse response = (MobileBindThirdAccountResponse) extra;
                            // needUnbind opens BindErrorActivity with request code 1000 and hands
                            // on everything needed to retry the binding there.
                            if (response.needUnbind) {
                                DialogManager.getInstance().dismissAll();
                                startActivityForResult(BindErrorActivity.createThirdPartyIntent(SmsCheckActivity.this, phoneExists, true,
                                       phone, authCode, openId, accessToken, accountType, mobileSource2), 1000);
                                updownTranAnimation();
                            } else {
                                DialogManager.getInstance().dismissAll();
                                // Otherwise the session is marked logged in and saved before the
                                // user is loaded and the main screen opens.
                                UserManager.getInstance().setLoginSuccess(response.userId, response.accessToken);
                                saveAccountInfo(response.userId, response.accessToken, response.loginType, response.expireAt);
                                completeLoginWithInfo(response.userId, response.accessToken, response.needInfo, response.nickName);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // dismissAll closes every open dialog, not only the current one.
                        DialogManager.getInstance().dismissAll();
                        ToastUtils.showToast(getBaseContext(), message);
                    }
                });
    }


    /**
     * Sends no openId or token, only the full number, code and fixed binding flags, and can lead
     * to three outcomes.
     */
    private void bindMobileAfterLogin(String phone, String authCode) {
        DialogManager.getInstance().showLoadingDialog(this);
        SimpleHttpManager.getInstance().postData("/sessions_service/bindMobileAfterThirdLogin", new ParamsBuilder().add("mobile", phone).add("authCode", authCode)
                .add("mobileSource", mobileSource2).add("forceUnbind", false)
                .build(),
                BindMobileAfterLoginResponse.class, new
                HttpCallback() {
            @Override
            public void onSuccess(int code, String message, BaseBean extra) {
                if (extra instanceof BindMobileAfterLoginResponse) {
                    BindMobileAfterLoginResponse response = (BindMobileAfterLoginResponse) extra;
                    // needUnbind is checked before needChooseAccount, so a reply with both set
                    // goes to BindErrorActivity.
                    if (response.needUnbind) {
                        DialogManager.getInstance().dismissAll();
                        startActivityForResult(BindErrorActivity.createIntent(SmsCheckActivity.this, phoneExists, true, phone, authCode, response,
                                mobileSource2), 1000);
                        updownTranAnimation();
                    } else if (response.needChooseAccount) {
                        DialogManager.getInstance().dismissAll();
                        // needChooseAccount lets the user pick an account in BindOptionActivity,
                        // also with request code 1000.
                        startActivityForResult(BindOptionActivity.createIntent(SmsCheckActivity.this, true, response, phone, authCode, mobileSource2),
                                1000);
                        updownTranAnimation();
                    } else {
                        // This branch leaves the loading dialog open; completeLoginWithInfo's
                        // callbacks dismiss it.
                        UserManager.getInstance().setLoginSuccess(response.userId, response.accessToken);
                        saveAccountInfo(response.userId, response.accessToken, response.loginType, response.expireAt);
                        completeLogin2(response.userId, response.accessToken);
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
                DialogManager.getInstance().dismissAll();
                ToastUtils.showToast(getBaseContext(), message);
            }
        });
    }


    /**
     * Hands the session data to UserManager's static store.
     */
    private void saveAccountInfo(String userId, String accessToken, int loginType, long accountExpiredTime) {
        UserManager.saveToAccountInfo(userId, accessToken, loginType, accountExpiredTime);
    }

    /**
     * Passes false and null for needInfo and nickname.
     */
    private void completeLogin2(String userId, String accessToken) {
        completeLoginWithInfo(userId, accessToken, false, null);
    }

    /**
     * Loads the user through UserManager; on success it runs the base class's syncUserData, then
     * opens the main screen without finishing this one.
     */
    private void completeLoginWithInfo(final String userId, final String accessToken, final boolean needInfo, final String nickname) {
        LoginResponse loginResponse = new LoginResponse();
        // Long.parseLong throws NumberFormatException on a null or non-numeric userId.
        loginResponse.userId = Long.parseLong(userId);
        loginResponse.accessToken = accessToken;
        UserManager.getInstance().getLoginUser(loginResponse, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                syncUserData();
                DialogManager.getInstance().dismissAll();
                startActivity(MainActivityNew.newIntent(mContext, false));
            }

            @Override
            public void onFailed(int code, String message) {
                DialogManager.getInstance().dismissAll();
                ToastUtils.showToast(mContext, TextUtils.isEmpty(message) ? getStringById(R.string.network_link_failed) : message);
            }

            @Override
            public void onLoading(boolean show) {
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 1000, the code used by all three follow-up screens, opens
        // MobileLoginActivity with the third-party data; any other result leaves this screen as it
        // is.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            startActivity(MobileLoginActivity.createIntent(mContext,phoneExists, openId, accessToken, accountType));
            updownTranAnimation();
        }
    }
}
