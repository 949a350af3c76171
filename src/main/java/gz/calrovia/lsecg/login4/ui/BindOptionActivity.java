/*
 * Lets a user who has just logged in choose which of two existing accounts a mobile number should
 * be bound to, then finishes that login. createIntent packs the extras that initViews reads back;
 * fillAccountInfo renders both accounts from the response and preselects one, and selectAccount
 * keeps the highlight and the name and ID shown in the confirm dialog. Confirming in the dialog
 * calls bindMobile, whose success path stores the token, loads the user through loadUserInfo, runs
 * initAfterLogin and opens the main screen. Choosing "change account" instead returns RESULT_OK to
 * the caller without binding anything.
 */
package gz.calrovia.lsecg.login4.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting_v1_0.f.f;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.protocol.LoginResponse;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.StartupInitializer;
import gz.calrovia.lsecg.login4.bean.BindMobileAfterLoginResponse;
import gz.calrovia.lsecg.login4.http.BaseBean;
import gz.calrovia.lsecg.login4.http.HttpCallback;
import gz.calrovia.lsecg.login4.http.ParamsBuilder;
import gz.calrovia.lsecg.login4.http.SimpleHttpManager;
import gz.calrovia.lsecg.login4.wiget.AccountConfirmDialog;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.utils.DimensionUtil;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.SpanTextBuilder;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class BindOptionActivity extends BaseActivity{
    private RelativeLayout accountLayout;
    private RelativeLayout otherAccountLayout;
    private ImageView headerImage;
    private ImageView otherHeaderImage;
    private TextView nameText;
    private TextView idText;
    private TextView totalStepText;
    private TextView totalPointText;
    private TextView lastRecordText;
    private TextView gotItButton;
    private TextView changeAccountButton;
    private TextView otherNameText;
    private TextView otherIdText;
    private TextView otherTotalStepText;
    private TextView otherTotalPointText;
    private TextView otherLastRecordText;

    /**
     * Holds both candidate accounts from the previous step; it stays null when the extra is
     * missing, and fillAccountInfo then closes the screen.
     */
    private BindMobileAfterLoginResponse response;
    private String mobile;
    private String authCode;
    /**
     * Decides which request field carries authCode in bindMobile: true sends it as "authCode",
     * false sends it as "password".
     */
    private boolean isAccount;
    private int mobileSource;

    /**
     * Used only for the text of the confirm dialog; the bind request takes the userId from
     * response, based on which layout is selected.
     */
    String selectedName;
    String selectedId;

    /**
     * The extra keys here must match the ones initViews reads; the response travels as a
     * Serializable extra and is read back with getSerializableExtra.
     */
    public static Intent createIntent(Context context, boolean isAccount, BindMobileAfterLoginResponse response, String mobile,
                                      String authCode, int mobileSource) {
        return new Intent(context, BindOptionActivity.class)
                .putExtra("isAccount", isAccount)
                .putExtra("response", response)
                .putExtra("mobile", mobile)
                .putExtra("mobileSource", mobileSource)
                .putExtra("authCode", authCode);
    }

    /**
     * One listener serves the two account rows and the two buttons, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    selectAccount(accountLayout);
                    break;

                case R.id.rl_account_other:
                    selectAccount(otherAccountLayout);
                    break;

                case R.id.tv_got_it:
                    showConfirmDialog();
                    break;

                // Lets the caller go back to choosing another account; RESULT_OK is the only
                // signal returned, with no data attached.
                case R.id.tv_change_account:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void initHeader() {
        // Shows no title, only the back arrow, and hides the line under the header.
        setHeader_Title(null);
        iv_left.setVisibility(View.VISIBLE);
        setTitleLineVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views; initViews must run before
        // fillAccountInfo, which needs both the views and the parsed response.
        setCenterView(R.layout.activity_bind_option);
        initViews();
        fillAccountInfo();
    }

    private void initViews() {
        Intent intent = getIntent();
        isAccount = intent.getBooleanExtra("isAccount", false);
        mobile = intent.getStringExtra("mobile");
        authCode = intent.getStringExtra("authCode");
        mobileSource = intent.getIntExtra("mobileSource", 0);
        // The cast runs only when the extra exists, so a missing response leaves the field null
        // instead of throwing.
        Serializable serializable = intent.getSerializableExtra("response");
        if (serializable != null) {
            response = (BindMobileAfterLoginResponse) serializable;
        }

        accountLayout = (RelativeLayout) findViewById(R.id.rl_account);
        otherAccountLayout = (RelativeLayout) findViewById(R.id.rl_account_other);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        otherHeaderImage = (ImageView) findViewById(R.id.iv_header_other);
        nameText = (TextView) findViewById(R.id.tv_name);
        idText = (TextView) findViewById(R.id.tv_id);
        totalStepText = (TextView) findViewById(R.id.tv_total_step);
        totalPointText = (TextView) findViewById(R.id.tv_total_point);
        lastRecordText = (TextView) findViewById(R.id.tv_lastest_record);

        otherNameText = (TextView) findViewById(R.id.tv_name_other);
        otherIdText = (TextView) findViewById(R.id.tv_id_other);
        otherTotalStepText = (TextView) findViewById(R.id.tv_total_step_other);
        otherTotalPointText = (TextView) findViewById(R.id.tv_total_point_other);
        otherLastRecordText = (TextView) findViewById(R.id.tv_latest_record_other);

        gotItButton = (TextView) findViewById(R.id.tv_got_it);
        changeAccountButton = (TextView) findViewById(R.id.tv_change_account);

        // Both account rows are clickable so the user can switch the selection before confirming.
        accountLayout.setOnClickListener(clickListener);
        otherAccountLayout.setOnClickListener(clickListener);
        gotItButton.setOnClickListener(clickListener);
        changeAccountButton.setOnClickListener(clickListener);
    }

    private void fillAccountInfo() {
        // Both accounts are required to build this screen; if either is absent, the activity
        // finishes right away and shows nothing.
        if (response != null && response.firstAccount != null && response.secondAccount != null) {
            accountLayout.setVisibility(View.VISIBLE);
            ImageUtil.displayImageSimple(response.firstAccount.headImg, headerImage);
            nameText.setText(response.firstAccount.name);
            idText.setText("ID: " + response.firstAccount.calroviaId);
            // Builds "<label> " followed by the step total in bold #333333 at 16dp, so the number
            // stands out from the plain label; the three blocks below repeat this pattern for
            // points and for the second account.
            SpanTextBuilder stepTextBuilder = new SpanTextBuilder(getStringById(R.string.s_total_step) + " ")
                    .appendStyled(String.valueOf(response.firstAccount.stepTotal), new CharacterStyle() {
                        @Override
                        public void updateDrawState(TextPaint tp) {
                            tp.setFakeBoldText(true);
                            tp.setColor(Color.parseColor("#333333"));
                            tp.setTextSize(DimensionUtil.dpToPx(mContext, 16.0F));
                        }
                    });
            totalStepText.setText(stepTextBuilder);
            SpanTextBuilder pointTextBuilder = new SpanTextBuilder(getStringById(R.string.s_total_point) + " ")
                    .appendStyled(String.valueOf(response.firstAccount.point), new CharacterStyle() {
                        @Override
                        public void updateDrawState(TextPaint tp) {
                            tp.setFakeBoldText(true);
                            tp.setColor(Color.parseColor("#333333"));
                            tp.setTextSize(DimensionUtil.dpToPx(mContext, 16.0F));
                        }
                    });
            totalPointText.setText(pointTextBuilder);
            // lastTime is formatted as epoch milliseconds into yyyy-MM-dd only when it is
            // positive; with 0 the label is followed by a blank, e.g. "<label> ".
            lastRecordText.setText(getStringById(R.string.s_last_data_record) + " " + (response.firstAccount.lastTime > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(response.firstAccount.lastTime) : ""));

            otherAccountLayout.setVisibility(View.VISIBLE);
            ImageUtil.displayImageSimple(response.secondAccount.headImg, otherHeaderImage);
            otherNameText.setText(response.secondAccount.name);
            otherIdText.setText("ID: " + response.secondAccount.calroviaId);
            SpanTextBuilder otherStepTextBuilder = new SpanTextBuilder(getStringById(R.string.s_total_step) + " ")
                    .appendStyled(String.valueOf(response.secondAccount.stepTotal), new CharacterStyle() {
                        @Override
                        public void updateDrawState(TextPaint tp) {
                            tp.setFakeBoldText(true);
                            tp.setColor(Color.parseColor("#333333"));
                            tp.setTextSize(DimensionUtil.dpToPx(mContext, 16.0F));
                        }
                    });
            otherTotalStepText.setText(otherStepTextBuilder);
            SpanTextBuilder otherPointTextBuilder = new SpanTextBuilder(getStringById(R.string.s_total_point) + " ")
                    .appendStyled(String.valueOf(response.secondAccount.point), new CharacterStyle() {
                        @Override
                        public void updateDrawState(TextPaint tp) {
                            tp.setFakeBoldText(true);
                            tp.setColor(Color.parseColor("#333333"));
                            tp.setTextSize(DimensionUtil.dpToPx(mContext, 16.0F));
                        }
                    });
            otherTotalPointText.setText(otherPointTextBuilder);
            otherLastRecordText.setText(getStringById(R.string.s_last_data_record) + " " + (response.secondAccount.lastTime > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(response.secondAccount.lastTime) : ""));
            // Preselects the account with more steps, and the first account on a tie: 500 vs 500
            // picks the first row, 300 vs 800 picks the second. Because one row is always selected
            // here, the confirm button is enabled from the start.
            selectAccount(response.firstAccount.stepTotal >= response.secondAccount.stepTotal ? accountLayout : otherAccountLayout);
        } else {
            finish();
        }
    }

    /**
     * Any non-null view other than accountLayout is treated as the second account. The two rows'
     * selected states are kept mutually exclusive, and that state later decides which userId is
     * bound.
     */
    private void selectAccount(View layout) {
        if(layout == null) {
            return;
        }
        if(layout == accountLayout) {
            gotItButton.setEnabled(true);
            otherAccountLayout.setSelected(false);
            accountLayout.setSelected(true);
            // The displayed name and ID are updated only when the matching account exists;
            // otherwise the previous values stay.
            if(response != null && response.firstAccount != null) {
                selectedName = response.firstAccount.name;
                selectedId = response.firstAccount.calroviaId;
            }
        } else {
            gotItButton.setEnabled(true);
            otherAccountLayout.setSelected(true);
            accountLayout.setSelected(false);
            if(response != null && response.secondAccount != null) {
                selectedName = response.secondAccount.name;
                selectedId = response.secondAccount.calroviaId;
            }
        }

    }

    private void showConfirmDialog() {
        // Anonymous AccountConfirmDialog: setupWindow sizes it, bindView fills the message and
        // wires the buttons, and getLayoutId supplies its layout.
        new AccountConfirmDialog(this) {
            @Override
            protected void setupWindow(Dialog dialog) {
                // Width comes from f.a(315f), height wraps the content, and the dialog is
                // centered.
                setWindowParams((int) f.a(315f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            }

            @Override
            public void bindView(View view) {
                // The message reads: the "you selected" prompt, a newline, "name, ID: id" in bold
                // #6593E5, a newline, and the confirm-again prompt. An empty name or ID prints as
                // a blank rather than "null".
                SpanTextBuilder msgBuilder = new SpanTextBuilder(getStringById(R.string.s_you_selected) + "\n")
                        .appendStyled((TextUtils.isEmpty(selectedName) ? "" : selectedName) + ", ID: "
                                + (TextUtils.isEmpty(selectedId) ? "" : selectedId), new CharacterStyle() {
                            @Override
                            public void updateDrawState(TextPaint tp) {
                                tp.setColor(Color.parseColor("#6593E5"));
                                tp.setFakeBoldText(true);
                            }
                        }).append("\n" + getStringById(R.string.s_confirm_again));
                ((TextView) view.findViewById(R.id.tv_content)).setMovementMethod(new ScrollingMovementMethod());
                ((TextView) view.findViewById(R.id.tv_content)).setText(msgBuilder);
                // Cancel only closes the dialog; the selection is kept so the user can confirm
                // again.
                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the request starts, so the loading dialog
                        // opened by bindMobile is the only one left on screen; if neither row is
                        // selected, no request is sent.
                        dismiss();
                        // 请求服务器接口，传值给服务器，拿到正确access_token，user_id调用后面流程
                        if(accountLayout.isSelected()) {    //绑定主账号
                            bindMobile(mobile, authCode, response.firstAccount.userId);
                        } else if(otherAccountLayout.isSelected()) { //绑定副账号
                            bindMobile(mobile, authCode, response.secondAccount.userId);
                        }
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.dialog_account_confirm;
            }
        }.show();
    }

    /**
     * Binds the mobile number to the account chosen in the dialog; baseAccountId is that account's
     * numeric userId, not the calroviaId shown on screen. forceUnbind is always sent as true. The
     * loading dialog shown here is closed in onFailure or in the loadUserInfo callbacks.
     */
    private void bindMobile(String mobile, String authCode, long baseAccountId) {
        DialogManager.getInstance().showLoadingDialog(this);
        // The request always sends mobile, forceUnbind, mobileSource and baseAccountId. Only one
        // of password and authCode carries the code, chosen by isAccount; the other is passed as
        // null through putNullable.
        SimpleHttpManager.getInstance().postData("/sessions_service/bindMobileAfterThirdLogin",
                new ParamsBuilder()
                        .put("mobile", mobile)
                        .putNullable("password", isAccount ? null : authCode)
                        .putNullable("authCode", !isAccount ? null : authCode)
                        .put("forceUnbind", true)
                        .put("mobileSource", mobileSource)
                        .put("baseAccountId", baseAccountId)
                        .build(),
                BindMobileAfterLoginResponse.class, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, BaseBean data) {
                        // Only a BindMobileAfterLoginResponse payload continues the flow; it
                        // carries the user id, token, login type and expiry for the session that
                        // has just been bound.
                        if(data instanceof BindMobileAfterLoginResponse) {
                            BindMobileAfterLoginResponse result = (BindMobileAfterLoginResponse) data;
                            // 保存用户id和token
                            UserManager.getInstance().setLoginSuccess(result.userId, result.accessToken);
                            saveAccountInfo(result.userId, result.accessToken, result.loginType, result.expireAt);
                            loadUserInfo(result.userId, result.accessToken);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Closes the loading dialog and shows the server message as it is
                        // received.
                        DialogManager.getInstance().dismissAll();
                        ToastUtils.toast(msg);
                    }
                });
    }

    /**
     * 保存access_token、userid、有效时间等信息
     */
    private void saveAccountInfo(String userId, String token, int loginType, long expiresAt) {
        // Thin wrapper that stores the session through UserManager; expiresAt is passed on exactly
        // as the server returned it.
        UserManager.saveToAccountInfo(userId, token, loginType, expiresAt);
    }

    /**
     * 根据id获取用户信息
     */
    private void loadUserInfo(String uId, String token) {
        // This local response shadows the field of the same name. Long.parseLong needs a numeric
        // userId string, e.g. "1024" becomes 1024L; a non-numeric value throws
        // NumberFormatException before any request is made.
        LoginResponse response = new LoginResponse();
        response.userId = Long.parseLong(uId);
        response.accessToken = token;
        UserManager.getInstance().getLoginUser(response, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse data) {
                // Sync and initialization run before the loading dialog closes and the main screen
                // starts; this activity itself is not finished here.
                initAfterLogin();
                DialogManager.getInstance().dismissAll();
                startActivity(MainActivityNew.newIntent(mContext, false));
            }

            @Override
            public void onLoading(boolean show) {
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogManager.getInstance().dismissAll();
                // Falls back to the generic network-failure text when the server gives no message.
                ToastUtils.toastWithContext(mContext, TextUtils.isEmpty(msg) ? getStringById(R.string.network_link_failed) : msg);
            }
        });
    }

    /**
     * 数据执行同步操作
     */
    protected void initAfterLogin() {
        // The sync runs first, and the steps below need a logged-in user; if getLoginUser()
        // returns null, device setup, user init and the config request are all skipped.
        UserManager.getInstance().syncFromServer(null);
        if (UserManager.getInstance().getLoginUser() == null) {
            return;
        }
        // Notifies the device manager first, then user initialization runs, then the configuration
        // request is sent, in that order.
        DeviceManager.getInstance().onUserLogin();

        // 添加init初始化
        StartupInitializer.initUserInfo();

        // 获取配置信息
        LogicServices.getInstance().getUserManager().reqConfigInfo(null);
    }

    /**
     * Every exit from this screen plays the up/down transition: the missing-data case in
     * fillAccountInfo, "change account", and the back arrow.
     */
    @Override
    public void finish() {
        super.finish();
        finishupdownTranAnimation();
    }
}
