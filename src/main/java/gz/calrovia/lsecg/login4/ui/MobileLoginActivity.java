package gz.calrovia.lsecg.login4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.protocol.LoginResponse;
import com.calrovia.component.usermanager.util.AccountPrefs;
import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.calrovia.utils.PreferenceHelper;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.common.LSConstant;
import gz.calrovia.lsecg.login4.bean.LoginBean;
import gz.calrovia.lsecg.login4.selectcountry.CountryBean;
import gz.calrovia.lsecg.login4.selectcountry.CountryConstants;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.QqHelper;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.io.Serializable;

/**
 * Login by mobile number: with an SMS code (the code is asked for and checked on SmsCheckActivity)
 * or with the account's password, and the WeChat / QQ buttons, whose logins complete through
 * onAuthResult (a number is bound next when the account has none). Opened by createIntent after a
 * third-party login that still needs a mobile number, it binds the number instead: the code screen
 * then binds the third-party account (openId and token kept in the base fields mobile and authCode).
 */
public class MobileLoginActivity extends BaseLoginActivity {
    private static final String EXTRA_LOGIN = "isLogin";
    private static final String EXTRA_EXIST = "isExist";
    private static final String EXTRA_OPEN_ID = "openId";
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_TYPE = "accountType";
    /** verifyType of SmsCheckActivity: 1 logs in, any other value binds the third-party account. */
    private static final int VERIFY_LOGIN = 1;
    private static final int VERIFY_BIND = 2;

    private TextView countryText;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView modeText;
    private TextView nextButton;

    /** Login screen; isLogin false shows it without the third-party buttons. */
    private boolean isLogin;
    private boolean isExist;
    private boolean passwordMode;

    /** The login screen, as the guide opens it. */
    public static Intent newIntent(Context context, boolean isLogin) {
        return new Intent(context, MobileLoginActivity.class).putExtra(EXTRA_LOGIN, isLogin);
    }

    /**
     * The bind screen after a third-party login of the given type: isExist tells whether that
     * account exists already; openId and token are its credentials.
     */
    public static Intent createIntent(Context context, boolean isExist, String openId, String token, int accountType) {
        return new Intent(context, MobileLoginActivity.class).putExtra(EXTRA_LOGIN, false).putExtra(EXTRA_EXIST, isExist)
                .putExtra(EXTRA_OPEN_ID, openId).putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_TYPE, accountType);
    }

    @Override
    protected void initHeader() {
        setHeader_Title(null);
        setTitleLineVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isLogin = intent.getBooleanExtra(EXTRA_LOGIN, true);
        isExist = intent.getBooleanExtra(EXTRA_EXIST, false);
        mobile = intent.getStringExtra(EXTRA_OPEN_ID);
        authCode = intent.getStringExtra(EXTRA_TOKEN);
        thirdPartyType = intent.getIntExtra(EXTRA_TYPE, 0);
        selectedCountry = CountryConstants.getSavedCountry();

        setCenterView(R.layout.activity_mobile_login);
        countryText = (TextView) findViewById(R.id.tv_country_code);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        modeText = (TextView) findViewById(R.id.tv_login_mode);
        nextButton = (TextView) findViewById(R.id.bt_next);
        ((TextView) findViewById(R.id.tv_login_title)).setText(isLogin ? R.string.login_mobile_title : R.string.login_bind_mobile_title);
        countryText.setOnClickListener(this);
        modeText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.tv_login_wechat).setOnClickListener(this);
        findViewById(R.id.tv_login_qq).setOnClickListener(this);
        // Binding a number is done by code only, and no other account can be signed in meanwhile.
        findViewById(R.id.ll_third_login).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        modeText.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        onCountrySelected(selectedCountry);
        showMode();
    }

    private void showMode() {
        passwordEdit.setVisibility(passwordMode ? View.VISIBLE : View.GONE);
        modeText.setText(passwordMode ? R.string.login_by_sms : R.string.login_by_password);
        nextButton.setText(passwordMode ? R.string.label_bt_login : R.string.login_get_code);
    }

    @Override
    protected void onCountrySelected(CountryBean bean) {
        if (bean == null) return;
        countryText.setText(bean.getDisplayCode());
        // the code screen takes the number alone and reads the country from the settings
        CountryConstants.saveCountry(bean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country_code:
                showCountrySelector();
                break;
            case R.id.tv_login_mode:
                passwordMode = !passwordMode;
                showMode();
                break;
            case R.id.bt_next:
                onNextClick();
                break;
            case R.id.tv_login_wechat:
                loginByWechat();
                break;
            case R.id.tv_login_qq:
                if (!QqHelper.getInstance().isQqInstalled()) {
                    ToastUtils.showToast(mContext, getString(R.string.login_qq_not_installed));
                } else {
                    QqHelper.getInstance().login(this, qqHandler);
                }
                break;
        }
    }

    private void onNextClick() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(mContext, getString(R.string.hint_phone_login));
            return;
        }
        if (!passwordMode) {
            Intent intent = isLogin ? SmsCheckActivity.createIntent(mContext, phone, VERIFY_LOGIN)
                    : SmsCheckActivity.createIntent(mContext, phone, isExist, mobile, authCode, thirdPartyType, VERIFY_BIND);
            startActivity(intent);
            return;
        }
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(mContext, getString(R.string.login_password_empty));
            return;
        }
        DialogManager.getInstance().showLoadingDialog(this);
        UserManager.getInstance().login(CountryConstants.getFullNumber(selectedCountry, phone), password, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse response) {
                onLoginSuccess(new LoginBean());
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogManager.getInstance().dismissAll();
                ToastUtils.showToast(mContext, TextUtils.isEmpty(msg) ? getStringById(R.string.network_link_failed) : msg);
            }
        });
    }

    private void loginByWechat() {
        UserManager.getInstance().weChatLogin(new ThirdPartyLoginCallback(1, null, null));
    }

    /** QQ's answer to QqHelper.login: 0 once its token and open id are saved, -1 (with the text) when cancelled. */
    private final Handler qqHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                ToastUtils.showToast(mContext, String.valueOf(msg.obj));
                return;
            }
            String openId = PreferenceHelper.getString(mContext, LSConstant.getQqOpenIdKey());
            String token = PreferenceHelper.getString(mContext, LSConstant.getQqAccessTokenKey());
            long expiresIn = Long.parseLong(PreferenceHelper.getString(mContext, LSConstant.getQqExpiresInKey()));
            UserManager.getInstance().qqAccountLogin(openId, token, expiresIn, new ThirdPartyLoginCallback(2, openId, token));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QqHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Completes a WeChat (type 1) or QQ (type 2) login through onAuthResult, with the server's
     * answer to it; the account's credentials (open id, and WeChat's code or QQ's token) stay in
     * mobile and authCode for binding a number. WeChat's are known once UserManager has kept them.
     */
    private class ThirdPartyLoginCallback extends LoginCallback {
        private final int type;
        private final String openId;
        private final String token;

        ThirdPartyLoginCallback(int type, String openId, String token) {
            this.type = type;
            this.openId = openId;
            this.token = token;
        }

        @Override
        public void onSuccess(LoginResponse response) {
            AccountInfo answer = LSAccountManager.getInstance().getAccountInfo();
            LoginBean bean = new LoginBean();
            bean.userId = String.valueOf(response.userId);
            bean.accessToken = response.accessToken;
            bean.expireAt = answer.getExpireAt();
            bean.exist = answer.isExist();
            bean.hasMobile = answer.isHasMobile();
            bean.needInfo = answer.isNeedInfo();
            ArrayMap<String, Serializable> params = new ArrayMap<>();
            mobile = openId;
            authCode = token;
            if (type == 1) {
                mobile = AccountPrefs.getWxOpenId(mContext);
                authCode = PreferenceHelper.getString(mContext, "wx_code");
                params.put("unionId", AccountPrefs.getWxUnionId(mContext));
                params.put("openId", mobile);
            }
            MobileLoginActivity.this.onAuthResult(bean, params, type);
        }

        @Override
        public void onFailure(int code, String msg) {
            DialogManager.getInstance().dismissAll();
            ToastUtils.showToast(mContext, TextUtils.isEmpty(msg) ? getStringById(R.string.network_link_failed) : msg);
        }
    }
}
