/*
 * Password change form whose finish button is enabled only while both fields hold valid passwords,
 * and which then submits the change. Two TextWatchers recompute oldPasswordValid and
 * newPasswordValid on every edit and pass both together to updateFinishButton. A click runs the
 * pair check, shows a non-cancelable loading dialog and calls UserManager.changePassword. Success
 * closes the screen and goes to settings; failure shows the returned message. Focus listeners copy
 * each field's focus onto the enabled state of its surrounding layout.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.callback.ChangePasswordCallback;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.view.PasswordEditText;
import gz.calrovia.lsecg.ui.view.dialog.SizedDialog;
import gz.calrovia.lsecg.utils.AccountValidator;
import gz.calrovia.lsecg.utils.ToastUtils;

public class ChangePasswordActivity extends BaseActivity {

    PasswordEditText oldPasswordInput;
    PasswordEditText newPasswordInput;
    private RelativeLayout newPasswordLayout;
    private RelativeLayout oldPasswordLayout;
    /**
     * Both flags start false, so an edit in only one field can never enable the button.
     */
    private boolean oldPasswordValid;
    private boolean newPasswordValid;
    private TextView finishButton;
    private SizedDialog loadingDialog;

    /**
     * 获取ChangePasswordActivity的Intent
     *
     * @param context 当前的Activity
     * @return ChangePasswordActivity的Intent
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override
    protected void initHeader() {
        setHeader_Title(R.string.title_activity_changePassword);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_change_password);

        initViews();
    }


    public void initViews() {
        oldPasswordInput = (PasswordEditText) findViewById(R.id.cpa_oldPassword_pet);
        newPasswordInput = (PasswordEditText) findViewById(R.id.cpa_newPassword_pet);
        // Monospace is turned off only for non-Chinese locales; otherwise the layout setting
        // stays.
        if (!AppLocaleUtil.isChineseLanguage()) {
            oldPasswordInput.setMonospace(false);
            newPasswordInput.setMonospace(false);
        }
        //密码校验
        newPasswordInput.addTextChangedListener(newPasswordWatcher);
        oldPasswordInput.addTextChangedListener(oldPasswordWatcher);
        newPasswordLayout = (RelativeLayout) findViewById(R.id.cpa_newPass_ll);
        oldPasswordLayout = (RelativeLayout) findViewById(R.id.cpa_oldPass_ll);
        //焦点变化监听
        newPasswordLayout.setEnabled(false);
        oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                oldPasswordLayout.setEnabled(hasFocus);
            }
        });

        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newPasswordLayout.setEnabled(hasFocus);
            }
        });

        // The button looks as the layout defines it until the first edit; from then on
        // updateFinishButton controls it.
        finishButton = (TextView) findViewById(R.id.tv_finish);
    }

    public void onChangePasswordClick(View view) {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        // If the pair check fails, this method does nothing further, so no dialog is shown and no
        // request is sent.
        if (AccountValidator.isValidPasswordPair(oldPassword, newPassword)) {
            //显示正在修改密码
            loadingDialog = SizedDialog.createHalfHeight(mContext, R.layout.dialog_hint_loading);
            // The dialog cannot be cancelled while the request runs, so it stays until a callback;
            // each callback restores cancelability before dismissing it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            //修改密码
            UserManager.getInstance().changePassword(UserManager.getInstance().getLoginUserId(), oldPassword, newPassword, new ChangePasswordCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.setCancelable(true);
                    loadingDialog.dismiss();
                    ToastUtils.showSuccess(mContext, R.string.hint_change_password_success);
                    ChangePasswordActivity.this.finish();

                    // After the success toast, this screen finishes and the application object
                    // routes to settings with the arguments true, false.
                    CalroviaApplication.getInstance().goToSettings(true, false);
                }

                @Override
                public void onFailed(int i, String s) {
                    loadingDialog.setCancelable(true);
                    loadingDialog.dismiss();
                    // The message passed to onFailed is shown as the error toast; the code i is
                    // not read.
                    ToastUtils.showError(mContext,s);
                }
            });
        }
    }

    private TextWatcher oldPasswordWatcher = new TextWatcher() {

        @Override

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Example: with the new password already valid, typing a valid old password makes both
            // flags true and enables the button. Deleting characters until the old password is
            // invalid disables it again.
            oldPasswordValid = AccountValidator.isValidPassword(charSequence.toString()); //是否是有效的密码
            updateFinishButton(newPasswordValid && oldPasswordValid);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    TextWatcher newPasswordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newPasswordValid = AccountValidator.isValidPassword(s.toString()); //是否是有效的密码
            updateFinishButton(newPasswordValid && oldPasswordValid);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Both branches set the same label; only the background, text color and clickability change,
     * and an unclickable button ignores taps.
     */
    public void updateFinishButton(Boolean valid) {

        if (!valid) {
            finishButton.setBackgroundResource(R.drawable.rect_corner_gray);
            finishButton.setTextColor(getResources().getColor(R.color.bg_finish_gray));
            finishButton.setText(getResources().getString(R.string.title_activity_changePassword));
            finishButton.setClickable(false);
        } else {
            finishButton.setBackgroundResource(R.drawable.rect_corner_light_blue);
            finishButton.setTextColor(getResources().getColor(R.color.white));
            finishButton.setText(getResources().getString(R.string.title_activity_changePassword));
            finishButton.setClickable(true);
        }

    }
}
