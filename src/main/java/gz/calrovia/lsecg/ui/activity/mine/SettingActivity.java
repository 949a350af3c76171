/*
 * Settings screen: onCreate inflates the layout, then runs initViews, initData and initDevices in
 * that order. initViews wires the controls, hides account management for WeChat logins and shows a
 * red prompt dot until About Us is opened. The public methods taking a View handle rows on the
 * screen, and most of them report an analytics event before opening another screen. Exit goes
 * through a confirm dialog whose confirm path calls the static logout2, which tears down the
 * session and reopens the guide screen.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrovia.utils.PreferenceHelper;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.alive.KeepAliveUtils;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.net.bean.LoginMsg;
import com.calrovia.foundation.AppContext;
import com.umeng.analytics.MobclickAgent;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.common.LSConstant;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.device.DeviceInitializer;
import gz.calrovia.lsecg.logic.eventreport.manager.EventReportManager;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.guide.GuideActivity;
import gz.calrovia.lsecg.ui.activity.mine.setting.UnitsActivity;
import gz.calrovia.lsecg.utils.AppPropertyUtil;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

	private TextView unitSwitchText;
	private TextView stepSwitchText;
	View debugText;
	private View promptView;
	private View topView;
	private View accountManageLayout;

	public static Intent createIntent(Context c) {
		return new Intent(c, SettingActivity.class);
	}

	@Override
	protected void initHeader() {
		setHeader_Title(R.string.title_activity_setting);
		setStatusBarDarkIcon(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCenterView(R.layout.activity_setting);
		initViews();
		initData();
		initDevices();
	}

	public static boolean isTestAccount() {
		User user = UserManager.getInstance().getCacheUser();
		// True only when a cached user exists and its name contains the marker; a missing user or
		// name gives false.
		return user != null && user.getName() != null && user.getName().contains("..test..");
	}

	public void onReportClick(View v) {

	}

	public void initViews() {
		unitSwitchText = (TextView) findViewById(R.id.tvUnitSwitch);
		debugText = findViewById(R.id.debug_text);
		topView = findViewById(R.id.viewTop);
		accountManageLayout = findViewById(R.id.as_accountManage_ll);
		stepSwitchText = (TextView) findViewById(R.id.tvStepSwitch);
		LoginMsg mLoginMsg = UserManager.getInstance().getLoginMsg();
		// Accounts that signed in through WeChat get no account-management row.
		if(mLoginMsg != null && mLoginMsg.isWeChatAccount()){
			accountManageLayout.setVisibility(View.GONE);
		}
		promptView = findViewById(R.id.seting_prompt);
		// The preference defaults to true, so the dot shows until onAboutUsClick stores false.
		boolean showred = PreferenceHelper.getBoolean(mContext, "showRed",true);
		if(showred){
			promptView.setVisibility(View.VISIBLE);
		}else{
			promptView.setVisibility(View.INVISIBLE);
		}
		unitSwitchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is reported before the units screen is launched.
				LogicServices
						.getInstance()
						.getEventReportManager()
						.addCommonEventReport("me_settings_units");
				startActivity(new Intent(mContext, UnitsActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void initData() {
	}

	public void onExitClick(View view) {
		String property = "logout_click";
		LogicServices
				.getInstance()
				.getEventReportManager()
				.addCommonEventReport(mContext, true, true, property, null,
						null, null, null);
		// Logout does not happen on this click; it waits for the dialog's confirm callback.
		QuitConfirmDialog dialog = QuitConfirmDialog.newInstance(getResources()
				.getString(R.string.hint_quit_sure));
		dialog.setOnConfirmListener(new QuitConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				// The flag is written before logout2 runs, so it is already stored when the guide
				// screen starts.
				PreferenceHelper.putBoolean(
						AppContext.getContext(), "isFirst",
						true);
				// needRestart true finishes all tracked activities; from false is passed on to the
				// guide intent.
				logout2(SettingActivity.this,true, false);
				KeepAliveUtils.stopKeepAliveServices(SettingActivity.this);
			}
		});

		dialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * 切换计步模式
	 */
	public void onStepSourceClick(View view) {
		startActivity(new Intent(this, StepSourceActivity.class));
	}

	/**
	 * 账号管理
	 */
	public void onAccountManageClick(View view) {
		String property = "settingview_accountmanage_click";
		LogicServices
				.getInstance()
				.getEventReportManager()
				.addCommonEventReport(mContext, true, true, property, null,
						null, null, null);
		startActivity(AccountManageActivity.newIntent(this));
	}

	/**
	 * FAQ点击
	 */
	public void onFaqClick(View view) {
		startActivity(WebViewActivity.createIntent(this, getString(R.string.title_faq),
				WebViewActivity.URL_FAQ));
	}

	public void onAboutUsClick(View view) {
		startActivity(AboutUsActivity.newIntent(this));
		// Storing false makes the hidden dot stay hidden on later visits, not just for this
		// instance.
		if (promptView != null) {
			PreferenceHelper.putBoolean(mContext, "showRed",false);
			promptView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing when context is null or no user is logged in. The registration id,
	 * notifications and device info are cleared while the user is still logged in, and the
	 * UserManager, account and device logouts come last. The guide screen is started after
	 * finishAllActivities.
	 */
	public static void logout2(Context context,boolean needRestart,boolean from) {
		if (context == null) {
			return;
		}
		User currentUser = UserManager.getInstance().getLoginUser();
		if (currentUser == null) {
			return;
		}
		//清除EventReport的注册ID
		EventReportManager.cleanRegistrationId(CalroviaApplication.getLoginUserId2());
		//取消所有的Notification通知
		NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		//设备信息置空
		DeviceManager.getInstance().clearDeviceInfo();
		//关闭所有的Activity
		if (needRestart) {
			CalroviaApplication.getInstance().finishAllActivities();
		}
		//重新开启应用
		context.startActivity(GuideActivity.newIntent(context,from,true));
		//通知友盟，当前用户注销
		MobclickAgent.onProfileSignOff();
		//清除计步挑战标志位
		AppPropertyUtil.setNeedUpdateChallengeNewMark(false);
		//清除失效的用户信息
		UserManager.getInstance().logout();
		LSAccountManager.getInstance().clearAccountInfo();
		// The active pedometer id is reset so it does not carry over to the next account.
		AppPropertyUtil.setActivePedometerId("");
		DeviceManager.getInstance().logout();
		// Resets the first-time mobile step switch flag for whoever logs in next.
		PreferenceHelper.putBoolean(context, LSConstant.getFirstSetMobileStepSwitchKey(),false);
	}


	private void initDevices() {
		DeviceInitializer.init();
	}
}
