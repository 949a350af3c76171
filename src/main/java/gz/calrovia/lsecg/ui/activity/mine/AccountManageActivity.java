/*
 * Account screen that shows the logged-in account name and opens the password change screen.
 * showAccount runs once from onCreate, after setCenterView has inflated the layout that holds the
 * account text.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.bean.LoginMsg;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;

public class AccountManageActivity extends BaseActivity
{

    private TextView accountText;

    /**
     * 获取AccountManageActivity的Intent
     * @param context 当前的Activity
     * @return 创建的intent
     */
    public static Intent newIntent(Context context){
        return new Intent(context, AccountManageActivity.class);
    }

    @Override
    protected void initHeader()
    {
        setHeader_Title(R.string.title_activity_accountManage);
        setStatusBarDarkIcon(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_account_manage);
        showAccount();
    }

    public void showAccount()
    {
        accountText = (TextView)findViewById(R.id.aam_account_tv);
        Log.e(TAG,"user="+ UserManager.getInstance().getLoginUser());
        LoginMsg loginMsg = UserManager.getInstance().getLoginMsg();
        // An account with isLSAccount shows its login name, and any other account with a LoginMsg
        // shows the name from the logged-in User record. Without a LoginMsg, the text keeps its
        // layout value.
        if(null !=loginMsg && loginMsg.isLSAccount())
        {
            accountText.setText( String.format(getString(R.string.mine_account_format),loginMsg.getLoginName()));
        } else if (null != loginMsg)
        {
            accountText.setText( String.format(getString(R.string.mine_account_format),UserManager.getInstance().getLoginUser().getName()));
        }
    }

    public void onChangePasswordClick(View view)
    {
        // Each click starts a new ChangePasswordActivity, and this screen stays underneath it.
        startActivity(ChangePasswordActivity.newIntent(this));
    }

}
