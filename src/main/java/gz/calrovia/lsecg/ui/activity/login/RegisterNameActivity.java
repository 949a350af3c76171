/*
 * The last registration screen. It loads the user handed over through the static
 * NicknameGenerator.currentUser and fills the name box with that user's name or a generated
 * suggestion. On done it checks the name, sends the updated user and, on success, replaces the
 * whole task with the main screen. The activity must be started through newIntent, since that is
 * what sets the shared user that onCreate reads.
 */
package gz.calrovia.lsecg.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.net.callback.RequestCallback;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.utils.AccountValidator;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.Calendar;

/**
 * Last registration step: the nickname, suggested by NicknameGenerator for the birth year (the
 * other list for women). Done saves the profile collected on RegisterUserInfoActivity with the name
 * and opens the main screen. The user being registered is handed over in NicknameGenerator.currentUser.
 */
public class RegisterNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private User user;
    private final NicknameGenerator generator = new NicknameGenerator();

    public static Intent newIntent(Context context, User user) {
        // The user travels in a static field rather than in the intent, so this must run before
        // the activity is created, and the last call wins.
        NicknameGenerator.currentUser = user;
        return new Intent(context, RegisterNameActivity.class);
    }

    @Override
    protected void initHeader() {
        setHeader_Title(R.string.title_personal_info);
        setTitleLineVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_register_name);
        user = NicknameGenerator.currentUser;
        nameEdit = (EditText) findViewById(R.id.arn_name_et);
        findViewById(R.id.arn_random_tv).setOnClickListener(this);
        findViewById(R.id.arn_done_tv).setOnClickListener(this);
        // An existing name is kept; only a null name gets a suggestion.
        nameEdit.setText(user.getName() != null ? user.getName() : suggestName());
    }

    private String suggestName() {
        Calendar c = Calendar.getInstance();
        // With no birthday, the suggestion uses the current year.
        if (user.getBirthday() != null) c.setTime(user.getBirthday());
        return generator.randomPhraseForYear(c.get(Calendar.YEAR), user.isFemale());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arn_random_tv:
                nameEdit.setText(suggestName());
                break;
            case R.id.arn_done_tv:
                saveName();
                break;
        }
    }

    private void saveName() {
        final String name = nameEdit.getText().toString().trim();
        if (!AccountValidator.isValidNickname(name)) {
            ToastUtils.showToast(mContext, getString(R.string.register_name_invalid));
            return;
        }
        // The name is set on the shared user before the request, so it stays on that object even
        // if the update fails.
        user.setName(name);
        DialogManager.getInstance().showLoadingDialog(this);
        UserManager.getInstance().updateUser(user, new RequestCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissAll();
                // a new user has no device yet: the main screen offers to bind one
                Intent intent = MainActivityNew.newIntent(mContext, true);
                // Clearing the task removes the registration screens, so back from the main screen
                // does not return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                DialogManager.getInstance().dismissAll();
                // The loading dialog is closed before the message is shown, so the user can press
                // done again.
                ToastUtils.showToast(mContext, msg);
            }
        });
    }
}
