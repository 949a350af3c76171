/*
 * WeChat binding guide screen. onCreate binds the views, then refreshBindState picks the image,
 * title and button text from a per-user bound flag and caches the stored WeChat open id. The
 * button reports an event and then goes straight to the official-account step when an open id is
 * known, or binds WeChat first and goes on only after that succeeds. The official-account step
 * shows a cancelable loading dialog and queries third-party bindings. It then hands the current
 * device's QR code and the service binding flag to UserManager and finishes this screen.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.utils.PreferenceHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.net.callback.BindingCallback;
import com.calrovia.component.usermanager.net.callback.SimpleCallback;
import com.calrovia.component.usermanager.net.bean.ThirdPartyBinding;
import com.calrovia.component.usermanager.util.AccountPrefs;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.view.dialog.SizedDialog;
import gz.calrovia.lsecg.utils.ToastUtils;

public class WXGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Captured when the instance is created and used as the context inside the anonymous
     * callbacks.
     */
    private Context context = this;
    private TextView nextButton;
    private ImageView bindImage;
    private TextView tipsTitle;
    private TextView tipsOne;
    private TextView tipsTwo;
    private String wechatId;
    private User loginUser;
    private SizedDialog loadingDialog;
    private boolean hasBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.wx_guide_activity);
        initViews();
        refreshBindState();

    }

    private void refreshBindState() {
        loginUser = UserManager.getInstance().getLoginUser();
        // The preference key is the current user id as a string; with no stored value the screen
        // shows the not-bound state.
        boolean bound = PreferenceHelper.getBoolean(context, String.valueOf(AccountPrefs.getCurrentUserId()), false);
        // Read only here, so a successful bind later does not update wechatId; that is why the
        // bind callback calls openWeChatMp itself.
        wechatId = AccountPrefs.getWxOpenId(context);
        if (bound) {
            bindImage.setImageDrawable(getResources().getDrawable(R.mipmap.img_wechatbind));
            tipsTitle.setText(getResources().getString(R.string.bind_tips_title));
            nextButton.setText(getResources().getString(R.string.show_wx_charts));
        } else {
            bindImage.setImageDrawable(getResources().getDrawable(R.mipmap.img_wechatnotbind));
            tipsTitle.setText(getResources().getString(R.string.no_bind_tips_title));
            nextButton.setText(getResources().getString(R.string.wx_to_bind));
        }

    }

    private void initViews() {
        nextButton = (TextView) this.findViewById(R.id.go_next_btn);
        bindImage = (ImageView) this.findViewById(R.id.img_wx_bind);
        tipsTitle = (TextView) this.findViewById(R.id.tips_title);
        tipsOne = (TextView) this.findViewById(R.id.tips_one);
        tipsTwo = (TextView) this.findViewById(R.id.tips_two);
        nextButton.setOnClickListener(this);

    }


    @Override
    protected void initHeader() {
        setHeader_Title(getResources().getString(R.string.wx_bind_title));
        setHeader_RightText(getString(R.string.lean_more));
        // The right header text opens a web page titled "learn more" after reporting its own click
        // event.
        setHeader_RightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "wechatrank_knowmore_click", null, null, null, null);

                startActivity(WebViewActivity.createIntent(context,
                        WXGuideActivity.this.getString(R.string.lean_more_title), "http://mp.weixin.qq.com/s/e6FxF21KgsL8AXNa817zrw"));
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_next_btn) {
            LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "wechatrank_bind_click", null, null, null, null);
            bindWeChatAccount();
        }
    }

    private void bindWeChatAccount() {
        // A null or empty open id means the bind step is needed first.
        if (wechatId != null && !wechatId.isEmpty()) {
            openWeChatMp();
        } else {
            UserManager.getInstance().bindWeChat(new SimpleCallback() {
                @Override
                public void onSuccess() {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "myview_binding_click", null, null, null, null);
                    ToastUtils.show(context, getString(R.string.bind_success));
                    // Observers are told about the new WeChat binding before the official-account
                    // step begins.
                    LogicServices.getInstance().getUserManager().notifyWechatObserver();
                    openWeChatMp();
                }

                @Override
                public void onFailed(int i, String s) {
                    ToastUtils.show(context, s);
                }
            });
        }
    }

    private void openWeChatMp() {
        // The bind callback can arrive after the screen is closing, so no dialog is shown on a
        // finishing or destroyed activity.
        if(isFinishing() || isDestroyed()){
            return;
        }
        // Each call creates a new dialog in the shared field, and both callbacks below dismiss
        // that field.
        loadingDialog = SizedDialog.createHalfHeight(context, R.layout.dialog_hint_loading);
        loadingDialog.showCancelable();
        UserManager.getInstance().check3rdBindings(new BindingCallback() {
            @Override
            public void onSuccess(ThirdPartyBinding thirdPartyBinding) {
                // loginUser comes from refreshBindState; without it the callback stops here.
                if(loginUser == null){
                    return;
                }
                Device currentWristband = DeviceManager.getInstance().getCurrentDevice(loginUser.getId());
                // With no current device an empty QR code string is passed.
                UserManager.getInstance().toWeChatMp(currentWristband == null ? "" : currentWristband.getQrcode(),thirdPartyBinding.isWechatServiceNoBinding());
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "myview_enterwx_click", null, null, null, null);
                loadingDialog.dismissSafely();

                // The screen closes once the official-account step has been handed off.
                WXGuideActivity.this.finish();
            }

            @Override
            public void onFailed(int i, String s) {
                // The error toast shows first; the dialog is dismissed only while the activity is
                // still alive.
                ToastUtils.show(context, s);
                if(isFinishing() || isDestroyed()){
                    return;
                }
                loadingDialog.dismissSafely();

            }
        });
    }

}
