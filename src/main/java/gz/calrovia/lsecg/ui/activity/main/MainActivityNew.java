/*
 * Hosts the main screen: a bottom tab bar whose taps lazily create and show a fragment for each
 * tab, plus startup work that runs once from onCreate. That work covers unit setup, an optional
 * bind-device prompt, a delayed app-update check, a delayed location and POI lookup,
 * process-status reporting and GPS state tracking. Static flags set elsewhere (movedToBackground,
 * showExitTips) are read in onResume to refresh the visible tab or show a one-off dialog. QQ share
 * data is copied from QqHelper's static fields in onCreate and onNewIntent and cleared after a
 * successful sync. Receivers registered in onCreate are unregistered in onDestroy.
 */
package gz.calrovia.lsecg.ui.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.calrovia.utils.PreferenceHelper;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.component.devicemanager.bean.FirmwareInfo;
import com.calrovia.component.devicemanager.callback.FirmwareCallback;
import com.calrovia.component.devicemanager.constant.AerobicState;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceService;
import com.calrovia.component.devicemanager.manager.alive.CoreService;
import com.calrovia.component.devicemanager.manager.alive.KeepAliveUtils;
import com.calrovia.component.devicemanager.manager.store.DeviceBatteryStore;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.foundation.AppContext;
import com.calrovia.jumpaction.extras.IntentExtras;
import com.umeng.analytics.MobclickAgent;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.common.LSConstant;
import gz.calrovia.lsecg.common.init.CommonInitializer;
import gz.calrovia.lsecg.logic.HandlerManager;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.banner.manager.callback.QqSyncCallback;
import gz.calrovia.lsecg.logic.location.LocationObserver;
import gz.calrovia.lsecg.logic.location.PoiCallback;
import gz.calrovia.lsecg.logic.updateapp.callback.AppUpdateCallback;
import gz.calrovia.lsecg.logic.updateapp.module.AppUpdateInfo;
import gz.calrovia.lsecg.logic.user.manager.UserChangeCallback;
import gz.calrovia.lsecg.logic.user.manager.UserSyncCallback;
import gz.calrovia.lsecg.ui.activity.base.BaseFragmentActivity;
import gz.calrovia.lsecg.ui.activity.device.ota.OtaDialog;
import gz.calrovia.lsecg.ui.activity.device.ota.StartUpdateActivity;
import gz.calrovia.lsecg.ui.activity.ecg.EcgMainFragment;
import gz.calrovia.lsecg.ui.activity.mine.BindDeviceHintDialog;
import gz.calrovia.lsecg.ui.fragment.base.BaseFragment;
import gz.calrovia.lsecg.ui.fragment.main.ActivitiesFragment;
import gz.calrovia.lsecg.ui.fragment.main.MineFragment;
import gz.calrovia.lsecg.ui.view.statusbar.StatusBarUtils;
import gz.calrovia.lsecg.ui.view.circularfloatingactionmenu.CircularFloatingActionMenu;
import gz.calrovia.lsecg.ui.view.dialog.CfdaTipDialog;
import gz.calrovia.lsecg.ui.view.dialog.base.BaseDialog;
import gz.calrovia.lsecg.ui.view.dialog.base.DialogDismissListener;
import gz.calrovia.lsecg.utils.AppPropertyUtil;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.NetworkUtils;
import gz.calrovia.lsecg.utils.ObjectStore;
import gz.calrovia.lsecg.utils.QqHelper;
import gz.calrovia.lsecg.utils.SystemUtil;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.UnitUtil;
import gz.calrovia.lsecg.utils.dialog.builder.ActionDialogBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 描述  主页面
 */
public class MainActivityNew extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, QqSyncCallback, UserChangeCallback, UserSyncCallback, AppUpdateCallback {

    private static boolean firstCreate = true;
    /**
     * Intent extra read in onCreate to pick the starting tab; onNewIntent reads extraIndexKey
     * instead, so a relaunch must use that key to change tabs.
     */
    public static String extraTagKey = "extra_tag";
    public static String extraIndexKey = "index";
    public static String extraIndexSubKey = "index_sub";
    public static boolean needRefresh;
    /**
     * Set by onBackPressed when the task is moved to the back; onResume refreshes the current
     * tab's fragment once and then clears it.
     */
    public static boolean movedToBackground;
    public static boolean needSync;
    private static boolean hasLoginExtra;
    private static String extraDataKey = "extra_data";
    /**
     * When another component sets this, the next onResume shows the exit-tips alert once and
     * resets it to false.
     */
    public static boolean showExitTips;
    public static boolean showSettingPrompt;
    /**
     * Indexed by tab number (0 home, 2 activities, 3 mine, matching switchTab); entries are
     * created lazily on the first switch to that tab, so any entry may still be null.
     */
    public BaseFragment[] fragments = new BaseFragment[4];
    private ImageView runIcon;
    private TextView mainTab;
    private TextView sportsTab;
    private TextView activitiesTab;
    private TextView mineTab;
    private ImageView stepSourceHintIcon;
    /**
     * Both of these are refreshed from QqHelper only in onNewIntent, not in onCreate.
     */
    private String qqExtraOne;
    private String qqExtraTwo;
    private String qqFrom;
    private String qqSource;
    /**
     * Resolved in loadTabDrawables; switchTab uses them for tab text, so loadTabDrawables must run
     * before the first switchTab.
     */
    private int selectedColor;
    private int normalColor;
    /**
     * Written only by switchTab; onResume uses it to decide which fragment to refresh and
     * onBackPressed uses it to route the back key.
     */
    private int currentTab;
    /**
     * Each icon gets explicit bounds in loadTabDrawables, because setCompoundDrawables draws a
     * drawable at its own bounds and would show nothing with empty ones.
     */
    private Drawable homeIconNormal;
    private Drawable homeIconSelected;
    private Drawable exIconNormal;
    private Drawable exIconSelected;
    private Drawable discoveryIconNormal;
    private Drawable discoveryIconSelected;
    private Drawable userIconNormal;
    private Drawable userIconSelected;

    /*************HOME KEY PRESSED DATA*************/
    private boolean homeKeyPressed = false;

    /**
     * Created at the start of onCreate, before initViews, because initViews posts a runnable that
     * calls showGuide on it.
     */
    CfdaTipDialog guideDialog;

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }

    /**
     * Sampled in onCreate before reportProcessStatus starts CoreService, so these record whether
     * each service was already running when this screen was created, not the state after the
     * start.
     */
    private boolean coreServiceAlive;
    private boolean deviceServiceAlive;

    /**
     * The boolean is stored under extraDataKey and read by checkLoginPrompt; true makes the screen
     * offer the bind-device dialog when the login user has no bound device.
     */
    public static Intent newIntent(Context context, boolean isHasNoDevice) {
        Intent intent = new Intent(context, MainActivityNew.class);
        intent.putExtra(extraDataKey, isHasNoDevice);
        return intent;
    }

    /*****************************ACTIVITY LIFECYCLE - START**********************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning from the guide without cancelling switches the status bar to light mode; a
        // cancel leaves the status bar as it is.
        guideDialog = new CfdaTipDialog(this);
        guideDialog.setDismissListener(new DialogDismissListener() {
            @Override
            public void onDialogDismiss(BaseDialog dialog, boolean cancel) {
                if (!cancel) {
                    StatusBarUtils.setLightStatusBar(MainActivityNew.this, true);
                }
            }
        });
        LogicServices.getInstance().getEventReportManager().addCommonEventReport("app_open_click");
        LogicServices.getInstance().getSportDeviceManager().setDeviceUserInfo();
        // Length and weight units are only set when a user is logged in; with no login user the
        // UnitUtil defaults stay in place.
        User loginUser = UserManager.getInstance().getLoginUser();
        if (loginUser != null) UnitUtil.setLengthUnit(loginUser.getLengthUnit());
        if (loginUser != null) UnitUtil.setWeightUnit(loginUser.getWeightUnit());
        initUserSession();

        Intent intent = getIntent();

        String target = IntentExtras.getString2("target", intent, "");

        // The layout must be inflated before initViews, which looks up the tab views by id.
        setContentView(R.layout.activity_main);

        // Order matters here: initViews finds the tabs, loadTabDrawables prepares colors and
        // icons, and only then can switchTab style the tabs and show a fragment.
        initViews();
        loadTabDrawables();
        // Both the filter and the receiver are field initializers, so they already exist when
        // onCreate registers them.
        registerReceiver(homeKeyReceiver, closeDialogFilter);
        //check, if index from activity result, otherwise, display default home page
        int fromIndex = IntentExtras.getInt2(extraTagKey, intent, 0);
        // A missing extra yields 0 and opens the home tab; an explicit -1 reads -1 again and falls
        // to the else branch, so it also opens tab 0; for example an extra of 3 opens the mine
        // tab.
        if (fromIndex == -1)
            fromIndex = IntentExtras.getInt2(extraTagKey, intent, -1);

        // This first call always passes the 150 ms guard in switchTab, since lastSwitchTime is
        // still 0.
        if (fromIndex > -1) {
            switchTab(fromIndex);
        } else {
            switchTab(0);
        }

        // Both checks run on the application context and are stored for the posted runnable in
        // reportProcessStatus.
        coreServiceAlive = KeepAliveUtils.isServiceRunning(CalroviaApplication.getInstance(), CoreService.class.getName());
        deviceServiceAlive = KeepAliveUtils.isServiceRunning(CalroviaApplication.getInstance(), DeviceService.class.getName());

        // A null callback is passed, so the result is not handled on this screen.
        LogicServices.getInstance().getUserManager().getTargetStep(CalroviaApplication.getLoginUserId2(), null);

        /*开始监听网络状态*/
        LogicServices.getInstance().getNetWorkManager().startNetWorkListener();

        /*app升级检查*/
        checkAppUpdateDelayed();

        // Uses the numeric login id turned into a string as the analytics profile id.
        MobclickAgent.onProfileSignIn(String.valueOf(CalroviaApplication.getLoginUserId2()));

        // Needs the launch intent, which is the one from newIntent when this screen was opened
        // that way.
        checkLoginPrompt();
        setTransparentStatusBar();
        /*上报进程信息*/
        reportProcessStatus();
        registerLocationReceiver();
        // Only title and summary are copied at creation; qqSource is what syncQqData later sends.
        qqFrom = QqHelper.shareTitle;
        qqSource = QqHelper.shareSummary;
        /*定位城市*/
        requestLocationDelayed();

    }

    //主动请求定位经纬度
    private LatLonPoint currentLatLng = null;
    //城市code
    private String cityCode = "";
    /**
     * Bound to the main looper, so the delayed location request and observer registration run on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Waits 1500 ms after onCreate before asking for a location fix, which moves the work past the
     * first frame of the screen.
     */
    private void requestLocationDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new observer is added each time this runs; it only runs once from onCreate in
                // this class.
                LogicServices.getInstance().getLocationHelper().addLocationObserver(new LocationObserver() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // The fix is stored in these fields and copied into the shared location
                        // helper so other screens can read position, city code, ad code and
                        // province.
                        currentLatLng = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        cityCode = aMapLocation.getCityCode();
                        LogicServices.getInstance().getLocationHelper().setCurrentLocation(currentLatLng);
                        LogicServices.getInstance().getLocationHelper().setAMapLocation(aMapLocation);
                        LogicServices.getInstance().getLocationHelper().setCityCode(cityCode);
                        LogicServices.getInstance().getLocationHelper().setAdCode(aMapLocation.getAdCode());
                        LogicServices.getInstance().getLocationHelper().setProvince(aMapLocation.getProvince());
                        // The POI request uses the same point and city code; on success the POI
                        // list is read back from the helper by point rather than passed in the
                        // callback.
                        LogicServices.getInstance().getLocationHelper().requestPOIByLocation(currentLatLng, cityCode, new PoiCallback() {
                            @Override
                            public void onPoiLoaded(boolean isSuccess) {
                                // The isSuccess flag is not checked; a null or empty list leaves
                                // the pending city fields unchanged.
                                List<PoiItem> poiItemList = LogicServices.getInstance().getLocationHelper().loadPOIList(currentLatLng);
                                // Only the first POI is used: its city name goes to pendingAction
                                // and its city code to pendingTarget on the application class.
                                if (poiItemList != null && !poiItemList.isEmpty()) {
                                    CalroviaApplication.pendingAction = poiItemList.get(0).getCityName();
                                    CalroviaApplication.pendingTarget = poiItemList.get(0).getCityCode();
                                }
                            }

                            @Override
                            public void onPoiError(int errorCode, String errorMsg) {

                            }
                        });
                    }

                    @Override
                    public void onLocationError(int errorCode, String errorMsg) {

                    }
                });
                // Requested after the observer is added so the first result reaches it.
                LogicServices.getInstance().getLocationHelper().requestCurrentLocation();
            }
        }, 1500);
    }

    private void initUserSession() {
        // Must run before setUserId, since getInstance is used right after init.
        CommonInitializer.init(CalroviaApplication.getInstance());
        // An empty login id string skips setUserId, so the initializer then holds no user id.
        if (!TextUtils.isEmpty(CalroviaApplication.getLoginUserIdString())) {
            CommonInitializer.getInstance().setUserId(CalroviaApplication.getLoginUserIdString());
        }
    }

    //GPS
    private void registerLocationReceiver() {
        /* 定位信息变化监听频道注册*/
        final boolean isGPSEnable = SystemUtil.isLocationAvailable(this);
        // The initial GPS and location state is pushed to DeviceManager before the receiver is
        // registered, so it has a value before the first broadcast arrives.
        if (SystemUtil.isGpsOpen(this)) {
            DeviceManager.getInstance().setAerobicState(AerobicState.GPS_OPEN);
        } else {
            DeviceManager.getInstance().setAerobicState(AerobicState.GPS_NOT_OPEN);
        }
        // The first argument is always true here; the second is whether location is available at
        // this moment.
        DeviceManager.getInstance().setLocationState(true, isGPSEnable);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // The mode-changed action is only added from API 19, so on older devices only provider
        // changes trigger the receiver.
        if (Build.VERSION.SDK_INT >= 19) {
            intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        }
        // Unregistered in onDestroy; this is the only place it is registered.
        registerReceiver(locationReceiver, intentFilter);
    }

    /*用于判断GPS状态信息发生改变*/
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        // Repeats the startup checks on every provider or mode change: GPS on or off becomes the
        // aerobic state, and location availability is reported as false when location is not
        // supported at all.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Relies on the broadcast carrying an action; the registered filter only lets these
            // two actions through.
            if (action.equals(LocationManager.MODE_CHANGED_ACTION) || action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (SystemUtil.isGpsOpen(AppContext.getContext())) {
                    DeviceManager.getInstance().setAerobicState(AerobicState.GPS_OPEN);
                } else {
                    DeviceManager.getInstance().setAerobicState(AerobicState.GPS_NOT_OPEN);
                }
                // Mirrors the same check in onResume so both paths report the same state.
                if (!SystemUtil.isLocationSupported()) {
                    DeviceManager.getInstance().setLocationState(true, false);
                } else {
                    DeviceManager.getInstance().setLocationState(true, SystemUtil.isLocationAvailable(MainActivityNew.this));
                }
            }
        }
    };

    private void setTransparentStatusBar() {
        // Adds then clears translucent navigation, so the net result is a translucent status bar
        // with a normal navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private boolean menuOpen = false;
    private CircularFloatingActionMenu floatingMenu;

    /**
     * Home presses store the current time in preferences; a back press while the floating menu is
     * open only closes the menu and returns false instead of passing the key on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_HOME == keyCode) {
            homeKeyPressed = true;
            PreferenceHelper.putLong(mContext, LSConstant.getHomePressedTimeKey(), System.currentTimeMillis());

        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both the flag and the menu must be set; otherwise the key goes to the normal back
            // handling, which for this screen is onBackPressed.
            if (menuOpen && floatingMenu != null) {
                floatingMenu.close(true);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Shown before the rest of resume work, then cleared so the alert appears only once per
        // request.
        if (showExitTips) {

            DialogManager.getInstance().showAlertDialog(new ActionDialogBuilder(mContext)
                    .setTitle((CharSequence) getString(R.string.exit_tips))
                    .setPositiveButton(getString(R.string.common_submit)).build());
            showExitTips = false;
        }
        if (CalroviaApplication.isAppForeground()) {
        }
        // Runs only after onBackPressed moved the task back; for example on tab 0 the ECG
        // fragment's editable flag is set true, then false, then refreshSync is called, while tab
        // 3 only calls refreshSync.
        if (movedToBackground) {
            // Done before the switch so the home fragment gets this call whichever tab is current.
            if (fragments[0] != null && fragments[0] instanceof EcgMainFragment) {
                ((EcgMainFragment) fragments[0]).setEditable(true);
            }
            // Tabs 1 and 2 have no case, so returning to them refreshes nothing.
            switch (currentTab) {
                case 0:
                    if (fragments[0] != null && fragments[0] instanceof EcgMainFragment) {
                        ((EcgMainFragment) fragments[0]).setEditable(false);
                        if (fragments[0] != null) {
                            fragments[0].refreshSync();
                        }
                    }
                    break;
                case 3: {
                    if (fragments[3] != null) {
                        fragments[3].refreshSync();
                    }
                }
                break;
            }
        }
        super.onResume();
        // Cleared after super.onResume so the refresh above happens once per trip to the
        // background.
        movedToBackground = false;

        // Location state is re-sent on every resume because settings may have changed while the
        // screen was hidden.
        if (!SystemUtil.isLocationSupported()) {
            DeviceManager.getInstance().setLocationState(true, false);
        } else {
            DeviceManager.getInstance().setLocationState(true, SystemUtil.isLocationAvailable(this));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void checkLoginPrompt() {
        if (getIntent() != null) {
            // The flag is stored in a static field, so it keeps the value from the last creation
            // of this screen.
            hasLoginExtra = getIntent().getBooleanExtra(extraDataKey, false);
            if (hasLoginExtra) {
                // The dialog only appears when the launch asked for it and the login user has no
                // bound device.
                if (!DeviceManager.getInstance().hasBoundDevice(UserManager.getInstance().getLoginUserId())) {
                    BindDeviceHintDialog bindDevice = BindDeviceHintDialog.newInstance();
                    bindDevice.show(getSupportFragmentManager(), "");
                }
            }
        }
    }

    private void checkAppUpdateDelayed() {
        // The Handler is created on the thread running onCreate, the main thread, and fires after
        // 5000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a network the check is skipped entirely and is not retried in this
                // class.
                if (NetworkUtils.isNetworkAvailable()) {
                    LogicServices.getInstance().getAppUpdateManager().checkAppUpdate(MainActivityNew.this);
                }
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        // The current dialog is dismissed before super.onDestroy so it is not left attached to a
        // destroyed window.
        DialogManager.getInstance().dismissCurrentDialog();
        super.onDestroy();
        /*注销网络状态监听*/
        LogicServices.getInstance().getNetWorkManager().stopNetWorkListener();
        // Paired with registerLocationReceiver in onCreate.
        unregisterReceiver(locationReceiver);
        // Records in preferences that this screen was destroyed.
        PreferenceHelper.putBoolean(mContext, "isKilled", true);

        // Unregistering is wrapped in try/catch so a failure is only logged and does not stop
        // onDestroy.
        if (homeKeyReceiver != null) {
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                Log.e("ORIN", "===unregisterReceiver homeReceiver failure :" + e.getCause());
            }
        }

    }
/*****************************ACTIVITY LIFECYCLE- END**********************/

    IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and reads the reason extra; a missing reason returns
     * at once.
     */
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason == null) return;
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                }
            }
        }
    };

    /*****************SWITCH TAB**********************/

    @Override
    protected int getContentLayoutId() {
        return R.id.main_layout;
    }

    /**
     * Clicks on all four tabs and the run icon go to onClick; the run icon has no case there.
     */
    private void initViews() {
        mainTab = (TextView) findViewById(R.id.tv_main);
        sportsTab = (TextView) findViewById(R.id.tv_sports);
        activitiesTab = (TextView) findViewById(R.id.tv_activities);
        mineTab = (TextView) findViewById(R.id.tv_mine);
        runIcon = (ImageView) findViewById(R.id.ivRun);
        stepSourceHintIcon = (ImageView) findViewById(R.id.ivStepSourceHints);
        mainTab.setOnClickListener(this);
        sportsTab.setOnClickListener(this);
        activitiesTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        runIcon.setOnClickListener(this);
        // With device sync disabled the activities tab is hidden, so tab 2 can then only be
        // reached by an index passed in an intent.
        if (!CalroviaApplication.isDeviceSyncEnabled()) {
            activitiesTab.setVisibility(View.GONE);
        }
        // Posted to the tab view's queue so the guide shows once the view is attached, not during
        // onCreate.
        mainTab.post(new Runnable() {
            @Override
            public void run() {
                // A missing "isFirst" preference counts as true, so a fresh install shows the
                // guide.
                if (PreferenceHelper.getBoolean(AppContext.getContext(), "isFirst", true)) {
                    guideDialog.showGuide();
                }
            }
        });
    }

    private void loadTabDrawables() {
        Device device = DeviceManager.getInstance().getCurrentDevice(UserManager.getInstance().getLoginUserId());
        // The OTA check runs here because this method is called once from onCreate; with no
        // current device it is skipped.
        if (null != device) {
            checkDeviceOta(device);
        }
        final Resources resources = getResources();
        selectedColor = resources.getColor(R.color.main_tab_selected);
        normalColor = resources.getColor(R.color.main_tab_normal);

        homeIconNormal = resources.getDrawable(R.mipmap.btn_home_noraml);
        // Bounds are set to the minimum size, which for bitmap drawables is their intrinsic size;
        // without them setCompoundDrawables in switchTab would draw nothing.
        homeIconNormal.setBounds(0, 0, homeIconNormal.getMinimumWidth(), homeIconNormal.getMinimumHeight());
        homeIconSelected = resources.getDrawable(R.mipmap.btn_home_select);
        homeIconSelected.setBounds(0, 0, homeIconSelected.getMinimumWidth(), homeIconSelected.getMinimumHeight());
        exIconNormal = resources.getDrawable(R.mipmap.ic_index_ex_normal);
        exIconNormal.setBounds(0, 0, exIconNormal.getMinimumWidth(), exIconNormal.getMinimumHeight());
        exIconSelected = resources.getDrawable(R.mipmap.ic_index_ex_selected);
        exIconSelected.setBounds(0, 0, exIconSelected.getMinimumWidth(), exIconSelected.getMinimumHeight());
        discoveryIconNormal = resources.getDrawable(R.mipmap.btn_discovery_normal);
        discoveryIconNormal.setBounds(0, 0, discoveryIconNormal.getMinimumWidth(), discoveryIconNormal.getMinimumHeight());
        discoveryIconSelected = resources.getDrawable(R.mipmap.btn_discovery_select);
        discoveryIconSelected.setBounds(0, 0, discoveryIconSelected.getMinimumWidth(), discoveryIconSelected.getMinimumHeight());
        userIconNormal = resources.getDrawable(R.mipmap.btn_user_normal);
        userIconNormal.setBounds(0, 0, userIconNormal.getMinimumWidth(), userIconNormal.getMinimumHeight());
        userIconSelected = resources.getDrawable(R.mipmap.btn_user_select);
        userIconSelected.setBounds(0, 0, userIconSelected.getMinimumWidth(), userIconSelected.getMinimumHeight());
    }

    @Override
    public void onClick(View v) {
        // Each tab click reports an event, sets a light status bar and switches; the sports tab
        // reports no event.
        switch (v.getId()) {
            case R.id.tv_activities:
                StatusBarUtils.setLightStatusBar(this, true);
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "activity_entry_click", null, null,null,null);
                switchTab(2);
                break;
            case R.id.tv_main:
                LogicServices.getInstance().getEventReportManager().addCommonEventReport("main_menu_home_click");
                StatusBarUtils.setLightStatusBar(this, true);
                switchTab(0);
                break;
            case R.id.tv_mine:
                LogicServices.getInstance().getEventReportManager().addCommonEventReport("main_menu_mine");
                StatusBarUtils.setLightStatusBar(this, true);
                switchTab(3);

                break;
            case R.id.tv_sports:
                StatusBarUtils.setLightStatusBar(this, true);
                switchTab(1);
                break;

        }
    }

    /**
     * Time of the last accepted or ignored switch, used by switchTab for its 150 ms guard.
     */
    private long lastSwitchTime = 0;

    /**
     * 获取当前选中的Tab
     *
     * @return 当前选中的Tab
     */
    public int getCurrentTab() {
        // Returns the last index accepted by switchTab, which is not checked against the range 0
        // to 3.
        return currentTab;
    }

    /**
     * @param index 要切换到的Tab
     */
    public void switchTab(int index) {


        long currentTime = System.currentTimeMillis();
        // 150ms 内的重复切换直接忽略
        if (lastSwitchTime != 0) {
            // An ignored call still moves lastSwitchTime, so steady taps keep extending the
            // window: calls at 0, 100 and 200 ms switch only at 0, because 200 minus 100 is still
            // under 150.
            if (currentTime - lastSwitchTime < 150) {
                lastSwitchTime = currentTime;
                Log.i("BRAM", "FragmentActivity replaceViewFragment return 150");
                return;
            }
        }

        // The time is recorded before any view work, so a later call within 150 ms is dropped even
        // if this one is still showing its fragment.
        lastSwitchTime = currentTime;
        resetTabState();
        this.currentTab = index;
        // Every tab is first reset to its normal icon and color; the case below then marks only
        // the chosen tab as selected.
        mainTab.setCompoundDrawables(null, homeIconNormal, null, null);
        mainTab.setTextColor(normalColor);
        sportsTab.setCompoundDrawables(null, exIconNormal, null, null);
        sportsTab.setTextColor(normalColor);
        activitiesTab.setCompoundDrawables(null, discoveryIconNormal, null, null);
        activitiesTab.setTextColor(normalColor);
        mineTab.setCompoundDrawables(null, userIconNormal, null, null);
        mineTab.setTextColor(normalColor);
        // Bold follows the index separately from icons, so tab 1 is bolded here even though the
        // switch below has no case for it.
        updateTabBold(index);
        // Fragments are created once and kept in the fragments array, so switching back reuses the
        // same instance and its state.
        switch (index) {
            case 0:
                LogicServices.getInstance().getEventReportManager().addCommonEventReport("main_menu_home_visit");
                mainTab.setCompoundDrawables(null, homeIconSelected, null, null);
                mainTab.setTextColor(selectedColor);
                // Created only when missing; an external assignment to fragments[0] is shown as
                // is.
                if (fragments[0] == null) {
                    fragments[0] = new EcgMainFragment();
                }

                showFragment(fragments[0]);
                break;
            case 3:
                mineTab.setCompoundDrawables(null, userIconSelected, null, null);
                mineTab.setTextColor(selectedColor);
                if (fragments[3] == null) {
                    fragments[3] = new MineFragment();
                }
                showFragment(fragments[3]);
                break;
            case 2:
                activitiesTab.setCompoundDrawables(null, discoveryIconSelected, null, null);
                activitiesTab.setTextColor(selectedColor);
                if (fragments[2] == null) {
                    fragments[2] = new ActivitiesFragment();
                }
                showFragment(fragments[2]);
                break;

        }
    }

    //根据底部菜单路由点击状态更换字体样式
    private void updateTabBold(int index) {
        // Exactly one of the four tabs ends bold for indexes 0 to 3; any other index leaves the
        // current bold state unchanged.
        switch (index) {
            case 0:
                mainTab.getPaint().setFakeBoldText(true);
                sportsTab.getPaint().setFakeBoldText(false);
                activitiesTab.getPaint().setFakeBoldText(false);
                mineTab.getPaint().setFakeBoldText(false);
                break;
            case 3:
                mainTab.getPaint().setFakeBoldText(false);
                sportsTab.getPaint().setFakeBoldText(false);
                activitiesTab.getPaint().setFakeBoldText(false);
                mineTab.getPaint().setFakeBoldText(true);
                break;
            case 2:
                mainTab.getPaint().setFakeBoldText(false);
                sportsTab.getPaint().setFakeBoldText(false);
                activitiesTab.getPaint().setFakeBoldText(true);
                mineTab.getPaint().setFakeBoldText(false);
                break;
            case 1:
                mainTab.getPaint().setFakeBoldText(false);
                sportsTab.getPaint().setFakeBoldText(true);
                activitiesTab.getPaint().setFakeBoldText(false);
                mineTab.getPaint().setFakeBoldText(false);
                break;
        }
    }


    private void resetTabState() {
    }
    /*****************SWITCH TAB- END**********************/


    private boolean pendingFlag = false;

    /**
     * OTA
     *
     * @return 是否可以进行下一步操作
     */
    public boolean checkDeviceOta(final Device device) {
        // Starts as false only when the device's last upgrade failed; a supported sale type
        // overrides that and always allows the next step.
        boolean canDoNext = !(DeviceManager.getInstance().getUpgradeStatus(device.getId()) == DeviceUpgradeStatus.UPGRADE_FAILURE);
        if (DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
            canDoNext = true;
        }
        // When the upgrade cannot go on and the failed upgrade can be resumed, the user is offered
        // a dialog to continue it; the return value does not wait for that choice.
        if (!canDoNext) {
            if (DeviceManager.getInstance().isUpgradeResumable()) {
                final OtaDialog otaDialog = OtaDialog.newInstance(getString(R.string.device_ota_disable)
                        , getString(R.string.common_cancel), getString(R.string.hint_ota_upgrade_unfinish), getString(R.string.hint_continue_upgrade));
                otaDialog.show(getSupportFragmentManager(), "");
                otaDialog.setListener(new OtaDialog.Listener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // Firmware info cached under the device id lets a retry start at once
                        // without fetching it again.
                        FirmwareInfo info = (FirmwareInfo) ObjectStore.loadObject(mContext, device.getId());
                        if (null != info) {

                            LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "ota_update_fail_retry", null, null,null,null);
                            Intent intent = StartUpdateActivity.createIntent(mContext, device, info);
                            startActivity(intent);
                        } else {
                            // With no cached info, the firmware is fetched; on success it is
                            // cached under the device id, then the update screen opens.
                            final FirmwareCallback callback = new FirmwareCallback() {
                                @Override
                                public void onSuccess(FirmwareInfo firmwareInfo) {
                                    if (null != firmwareInfo) {
                                        // Saved before starting the update so a later retry finds
                                        // it in the store.
                                        ObjectStore.saveObject(mContext, device.getId(), firmwareInfo);

                                        Intent intent = StartUpdateActivity.createIntent(mContext, device, firmwareInfo);
                                        startActivity(intent);


                                    }
                                }

                                @Override
                                public void onFailed(int i, String s) {
                                    // String.valueOf turns a null message into the text "null"
                                    // rather than throwing.
                                    ToastUtils.showToast(String.valueOf(s));
                                }
                            };

                            // Result arrives asynchronously through the callback above; the dialog
                            // listener itself returns immediately.
                            DeviceManager.getInstance().getFirmwareInfo(device.getId(), callback);

                        }
                    }
                });
            }
        }
        // True means the caller may proceed; false means a failed upgrade blocks it, whether or
        // not the resume dialog was shown.
        return canDoNext;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent below and any later reads see the new extras.
        this.setIntent(intent);
        qqFrom = QqHelper.shareTitle;
        qqSource = QqHelper.shareSummary;
        qqExtraOne = QqHelper.shareImageUrl;
        qqExtraTwo = QqHelper.shareImageUrl;
        Log.i("ORIN", "===MainActivityNew  onNewIntent  qqfrom ===" + qqFrom);

        if (null == intent) return;
        // Uses extraIndexKey with a default of -1, so an intent without it leaves the current tab
        // as is.
        int shortcutIndex = IntentExtras.getInt2(extraIndexKey, getIntent(), -1);
        if (shortcutIndex > -1) {
            switchTab(shortcutIndex);
        }

    }

    @Override
    public void syncQqData(String target) {
        // Syncs only when a QQ access token is stored; the target argument is not used and
        // qqSource is sent as the data.
        if (!(PreferenceHelper.getString(mContext, LSConstant.getQqAccessTokenKey(), "")).isEmpty()) {
            LogicServices.getInstance().getUserManager().syncQQdata(CalroviaApplication.getLoginUserIdString(), qqSource, "0",
                    System.currentTimeMillis(), MainActivityNew.this);
        }
    }

    @Override
    public void onQqSyncSuccess(long time) {
        // After a successful sync the time is stored and the shared QQ fields are nulled, so the
        // next onCreate or onNewIntent copies nulls into the share fields.
        ToastUtils.showSuccessToast(getResources().getString(R.string.sync_success));
        PreferenceHelper.putLong(mContext, LSConstant.getQqAsyncUpdateTimeKey(), time);

        QqHelper.shareTitle = null;
        QqHelper.shareSummary = null;
        QqHelper.shareTargetUrl = null;
        QqHelper.shareImageUrl = null;
    }

    @Override
    public void onQqSyncError(String s, final int code) {
        // Only this one error code is handled; it logs out of QQ, resets the session start time
        // and shows a dialog, and other codes are ignored.
        if (code == 5000001) {
            QqHelper.getInstance().logout(mContext);
            CalroviaApplication.sessionStartTime = 0;
            DialogManager.getInstance().showHintDialog(mContext, getString(R.string.tip), getResources()
                            .getString(R.string.qq_sync_error_tips),
                    getResources().getString(R.string.dialog_qq_yes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The mine fragment refreshes its binding state only if it exists, is
                            // ready and is showing; the dialog is dismissed in every case.
                            if (null != fragments[3] && fragments[3].isReady() && fragments[3].isShown()) {
                                ((MineFragment) fragments[3]).refreshBindingState();
                            }
                            DialogManager.getInstance().dismissCurrentDialog();
                        }
                    }, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login results are passed to QqHelper by request code; all results then still reach
        // super.
        if (requestCode == 11101) {
            QqHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // A successful result for this request code tells the home fragment to stop refreshing.
        if (requestCode == 1313 && resultCode == Activity.RESULT_OK) {
            ((EcgMainFragment) fragments[0]).stopRefresh();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserChanged(String userId, int type) {

    }

    @Override
    public void onUserSynced(String userId, int type) {

    }


    @Override
    public void onNewVersion(AppUpdateInfo result) {


        // Null means no update to show; otherwise the home notification manager shows a banner for
        // the new version.
        if (result == null) {
            return;
        } else {
            int type = result.getUpdatedType();
            LogicServices.getInstance().getHomeNotificationManager().showAppUpdateBanner(this, result);
        }


    }

    /**
     * Kept only in source, so it is not present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IntDefAppTagSelect {
    }


    @Override
    public void onBackPressed() {
        // On the activities tab the fragment handles back first; if it consumes it, the app stays
        // in front.
        if (currentTab == 2 && fragments[2] instanceof ActivitiesFragment) {
            if (((ActivitiesFragment) fragments[2]).handleBackPress()) return;
        }
        // The task is moved back instead of finishing, so this screen and its fragments stay
        // alive, and the flag lets onResume refresh on return.
        moveTaskToBack(true);
        movedToBackground = true;

        System.gc();
    }

    private void reportProcessStatus() {
        // Nothing is reported or started unless the app property enables the core service.
        if (!AppPropertyUtil.isStartCoreService()) {
            return;
        }
        // Posted to the shared handler from HandlerManager, so the reports and the service start
        // run after onCreate returns.
        HandlerManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With the battery store disabled, the first-start flag is cleared and CoreService
                // is not started.
                if (!DeviceBatteryStore.isEnabled()) {
                    AppPropertyUtil.setFirstStart(false);
                    return;
                }
                // The first start only clears the flag; later starts report a total count plus an
                // alive event for each service that was running before this screen.
                if (!AppPropertyUtil.isFirstStart()) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(CalroviaApplication.getInstance(), true, true, "process_total", null, null,null,null);
                    if (coreServiceAlive) {
                        LogicServices.getInstance().getEventReportManager().addCommonEventReport(CalroviaApplication.getInstance(), true, true, "process_alive", null, null,null,null);
                    }
                    if (deviceServiceAlive) {
                        LogicServices.getInstance().getEventReportManager().addCommonEventReport(CalroviaApplication.getInstance(), true, true, "process_device_alive", null, null,null,null);
                    }

                } else {
                    AppPropertyUtil.setFirstStart(false);
                }
                // Reached in both branches above, so CoreService is started on first and later
                // starts alike once the battery store is enabled.
                CoreService.start(CalroviaApplication.getInstance());
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }


}
