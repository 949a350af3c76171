/*
 * About screen that shows version labels, checks for an app update on demand, and opens the user
 * agreement and privacy pages. A tap on the version row shows a loading dialog and passes this
 * activity to checkAppUpdate. The result arrives in onNewVersion or onNoNewVersion, which dismiss
 * the dialog and switch between the update and no-update layouts. click opens WebViewActivity for
 * the two policy rows.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.updateapp.callback.AppUpdateCallback;
import gz.calrovia.lsecg.logic.updateapp.module.AppUpdateInfo;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.WebUrls;

public class AboutUsActivity extends BaseActivity implements AppUpdateCallback {

    private TextView versionText;
    private View updateLayout;
    private View notUpdateLayout;

    /**
     * 获取AboutUsActivity的Intent
     *
     * @param context
     * @return
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, AboutUsActivity.class);
    }


    @Override
    protected void initHeader() {
        setStatusBarDarkIcon(true);
        setHeader_Title(R.string.title_activity_aboutUs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCenterView(R.layout.activity_about_us);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void initViews() {
        versionText = (TextView) findViewById(R.id.seting_right);
        updateLayout = (View) findViewById(R.id.version_update);
        notUpdateLayout = (View) findViewById(R.id.version_not_update);

        findViewById(R.id.version_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showLoadingDialogWithMessage(
                        mContext,
                        getString(R.string.check_update),
                        true);
                // The loading dialog stays up until one of the AppUpdateCallback methods dismisses
                // it.
                LogicServices.getInstance().getAppUpdateManager().checkAppUpdate(AboutUsActivity.this);
            }
        });

        TextView tvFullVersion = findViewById(R.id.tv_full_code);
        TextView tvOPPOVersion = findViewById(R.id.tv_simple_code);
        // 完整版本号
        tvFullVersion.setText(String.format("%1$s%2$s", "完整版本号：", "2.0.0.6"));
        // 发布版本
        int dotIndex = "2.0.0.6".indexOf(".", 2);
        if (dotIndex > 0) {
            String marketVersion = "2.0.0.6".substring(0, dotIndex);
            tvOPPOVersion.setText(String.format("%1$s%2$s", "发布版本号：", marketVersion));
        }

    }


    /**
     * 更新提示
     *
     * @param versionInfo 版本信息
     */
    @Override
    public void onNewVersion(AppUpdateInfo versionInfo) {
        DialogManager.getInstance().dismissCurrentDialog();
        if (versionInfo != null) {
            // The update type on the info is set to 0 before the dialog sees it, replacing
            // whatever value it carried.
            versionInfo.setUpdatedType(0);
            LogicServices.getInstance().getAppUpdateManager().showUpdateDialog((Activity) mContext, versionInfo);
            updateLayout.setVisibility(View.VISIBLE);
            notUpdateLayout.setVisibility(View.GONE);
            // versionText shows the new version through the check_new format string.
            versionText.setText(String.format(getString(R.string.check_new), versionInfo.getVersion()));
        }
    }

    /**
     * 不需要更新
     */
    @Override
    public void onNoNewVersion(String msg, int errorCode) {
        // msg and errorCode are not read, so any call to this method shows the no-update layout.
        DialogManager.getInstance().dismissCurrentDialog();
        updateLayout.setVisibility(View.GONE);
        notUpdateLayout.setVisibility(View.VISIBLE);
    }

    public void click(View view) {
        // Views with any other id fall through the switch without action.
        switch (view.getId()) {
            case R.id.tv_agreement:
                // 用户协议
                Intent intentAgree = WebViewActivity.newIntent(mContext, getString(R.string.title_user_contact), WebUrls.protocolPage);
                startActivity(intentAgree);
                break;
            case R.id.tv_privacy:
                // 隐私政策
                Intent webIntent = WebViewActivity.newIntent(mContext, getString(R.string.s_user_privacy_text), WebUrls.privacyPolicyPage);
                startActivity(webIntent);
                break;
        }
    }

    public void onCriClick(View view) {
    }
}
