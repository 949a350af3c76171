/*
 * In the main process only, onCreate sets up the domain settings, shared services, fonts, location
 * consent and the ECG algorithm library, and also acts as the activity lifecycle listener and
 * app-config listener. Foreground and background are decided in two steps: onAppResumed marks the
 * app foreground at once, while scheduleBackgroundCheck posts backgroundCheckTask on a shared
 * Handler 3 s later, and a resume in between cancels that check. Each change of state is passed to
 * DeviceManager through notifyDeviceManager and recorded as usage events, which are then uploaded.
 * The class also keeps a list of live activities, lazily built typefaces, and a receiver that logs
 * the user out on a token-error broadcast.
 */
package gz.calrovia.lsecg.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.github.mikephil.charting_v1_0.f.f;
import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.logger.Logger;
import com.calrovia.utils.PreferenceHelper;
import com.calrovia.common.log.LogDirHelper;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.commonlogic.config.DomainConfig;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.commonlogic.protocolmanager.LogUtils;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.SystemRebootReceiver;
import com.calrovia.component.devicemanager.manager.alive.DeviceProcessMonitor;
import com.calrovia.component.devicemanager.manager.alive.KeepAliveManager;
import com.calrovia.component.devicemanager.manager.store.DeviceBatteryStore;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.UserDbHelper;
import com.calrovia.ecgalgorithmlib.EcgAlgorithmJni;
import com.calrovia.foundation.AppContext;
import com.calrovia.foundation.preference.PreferenceStore;
import com.umeng.analytics.AnalyticsConfig;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.common.LSConstant;
import gz.calrovia.lsecg.common.init.CommonInitializer;
import gz.calrovia.lsecg.logic.HandlerManager;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.device.DeviceAliveListener;
import gz.calrovia.lsecg.logic.device.DeviceInitializer;
import gz.calrovia.lsecg.logic.location.LocationHelper;
import gz.calrovia.lsecg.logic.user.database.module.AppConfigProperties;
import gz.calrovia.lsecg.logic.user.manager.AppConfigListener;
import gz.calrovia.lsecg.logic.webview.LSWebViewManager;
import gz.calrovia.lsecg.login4.onekey.OnekeyLoginHelper;
import gz.calrovia.lsecg.ui.activity.guide.GuideActivity;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.ui.activity.mine.SettingActivity;
import gz.calrovia.lsecg.utils.AppPropertyUtil;
import gz.calrovia.lsecg.utils.AssetFileUtil;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ResourceHelper2;
import gz.calrovia.lsecg.utils.SystemUtil;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Of the lifecycle callbacks only onActivityCreated does work; the others are empty, so
 * per-activity resume and stop tracking happens through the static onAppResumed and
 * scheduleBackgroundCheck calls.
 */
public class CalroviaApplication extends android.support.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks, AppConfigListener {
    public static int appMode = 2;
    /**
     * Stays null until the first addActivity call; entries keep insertion order, so the last one
     * is treated as the top activity and the first one as the bottom.
     */
    public List<Activity> activityStack = null;
    public static long sessionStartTime;
    public static boolean isBackground = false;
    public static final int BUFFER_EVENT_COUNT = 100;
    private static Typeface circleTypeface;
    private static Typeface dinCondTypeface;
    public static boolean canUploadData;
    public static String pendingAction = "";
    public static String pendingTarget = "";
    /**
     * Read only through isAppForeground, which also needs lastState to be non-null, so this flag
     * alone does not decide the answer.
     */
    private static boolean isForeground;
    public static boolean isInitDone;
    /**
     * Makes the device-sync setup in onActivityCreated run for the first created activity only,
     * once per process.
     */
    private boolean hasStarted;
    /**
     * new Handler() takes the Looper of the thread that initializes this class, and every
     * runOnMainThread call, delayed call and background check runs on that thread.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Bounds in milliseconds for the random backgroundDelay that backgroundCheckTask picks, here
     * from 3 s to 3 min.
     */
    public static int minBackgroundDelay = 3000;
    public static int maxBackgroundDelay = 180000;
    public static int activityCount = 0;
    public static int reportCounter = 0;
    public static int backgroundDelay = 0;
    /**
     * Null until the first activity is created or onAppResumed runs; while it is null,
     * isAppForeground reports false whatever isForeground holds.
     */
    public static String lastState = null;


    @Override
    public void onCreate() {
        super.onCreate();
        //设置单例Application for context
        AppContext.init(this);
        // Must run before the main-process test below, because isMainProcess only reads the role
        // that init has already worked out.
        ProcessRoleChecker.getInstance().init(this);

        // A service process, any other process, or one whose name could not be found stops here
        // with only AppContext and the role checker set up.
        if (!ProcessRoleChecker.getInstance().isMainProcess()) {
            Log.i("sinyi", "onCreate: no main process ::" + getPackageName());
            return;
        }

        SystemUtil.init(this);

        // Together with the lifecycle registration, this lets onActivityCreated do its one-time
        // work for the first activity of this process.
        hasStarted = false;
        registerActivityLifecycleCallbacks(this);
        // Writes DomainConfig from stored preferences before the common config and services below
        // start.
        changeDomain();
        initCommonConfig();
        initServices();
        // A user who accepted the agreement on an earlier run: the location libraries may be used.
        if (PreferenceHelper.getBoolean(this, GuideActivity.tipsDialogKey, false)) {
            LocationHelper.agreePrivacy(this);
        }
        this.initCalligraphy();

        // The keep-alive listener is set before the first notifyDeviceManager, so the app-running
        // state reaches a manager that already has it.
        KeepAliveManager.getInstance().setAliveListener(new DeviceAliveListener());
        notifyDeviceManager("app running Application onCreate");
        Logger.init();
        OnekeyLoginHelper.initOneKeyLogin(this);
        //开启心电算法库
        EcgAlgorithmJni.init();
        com.calrovia.logger.Logger.configure(AssetFileUtil.getRootDir() + "logger",true,true);

    }

    private void initCommonConfig() {
        CommonInitializer.getInstance().initialize();
    }

    private void changeDomain() {
        PreferenceStore store = PreferenceStore.getInstance();
        // With no stored CONFIG_PATH, the bundled default config path is used.
        String cp = store.getString("CONFIG_PATH", "config/Default.xml");
        Log.i("TIM", "===CalroviaApplication  changeDomain   path===" + cp);
        String domain = store.getString("CONFIG_DOMAIN", null);
        // The default path is also chosen while DomainConfig.configPath is still null, even when a
        // path was stored; only a non-null current value lets a non-empty stored path through.
        if (DomainConfig.configPath == null || DeviceInfoProvider.isEmpty(cp)) DomainConfig.configPath = "config/Default.xml";
        else DomainConfig.configPath = cp;
        if (domain == null || DeviceInfoProvider.isEmpty(domain)) {
            DomainConfig.domain = "";
            DomainConfig.domainUrl = "";
            DomainConfig.customDomain = false;
        } else {
            DomainConfig.domain = domain;
            DomainConfig.domainUrl = "https://" + domain;
            DomainConfig.customDomain = true;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        notifyDeviceManager(" app [CalroviaApplication onTerminate]");
    }

    /**
     * Posts r to mainHandler's thread without waiting; the delayed form below waits at least
     * timeMS milliseconds first.
     */
    public static void runOnMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void runOnMainThreadDelayed(Runnable r, long timeMS) {
        mainHandler.postDelayed(r, timeMS);
    }

    /**
     * Decides whether this package's process is in the foreground; a background result sets the
     * background flags, saves the time the app was left, closes the usage-time event and uploads
     * reports.
     */
    static final Runnable backgroundCheckTask = new Runnable() {
        public void run() {
            Context context = AppContext.getContext();
            ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return;
            String packageName = AppContext.getContext().getPackageName();
            // The three-state Boolean stands for undetermined while it is null, and that case
            // leaves the current state untouched.
            Boolean isBackground = null;
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            // Each process entry with this package's name overwrites the result, so the last match
            // decides; importance other than IMPORTANCE_FOREGROUND counts as background.
            if (appProcesses != null && appProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // The name of the process that this object is associated with.
                    if (appProcess.processName.equals(packageName)) {
                        if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            isBackground = true;
                        } else {
                            isBackground = false;//前台
                        }
                    }
                }
            } else {
                // With no process list, the package of the top task's top activity decides; an
                // empty task list or a null result throws into the catch and leaves the state
                // undetermined.
                try {
                    ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
                    if (topActivity.getPackageName().equalsIgnoreCase(packageName)) {
                        isBackground = false;//前台
                    } else {
                        isBackground = true;//后台
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isBackground == null) return;
            if (isBackground) {//app is background now
                Logger.debug(context.getPackageName(), "app处于后台");
                CalroviaApplication.setForeground(false);
                CalroviaApplication.lastState = "onBackground";
                MainActivityNew.movedToBackground = true;
                CalroviaApplication.notifyDeviceManager("app running background");
                CalroviaApplication.isBackground = true;
                // Picks a whole number of milliseconds in [min, max]: with 3000 and 180000 the
                // factor is 177001, so Math.random() = 0.5 gives 3000 + 88500.5, truncated to
                // 91500.
                int backgroundDelay = (int) (minBackgroundDelay + (maxBackgroundDelay - minBackgroundDelay + 1) * Math.random());
                CalroviaApplication.backgroundDelay = backgroundDelay;
                // This timestamp, saved under LSConstant's background key, marks when the app was
                // last left.
                PreferenceHelper.putLong(CalroviaApplication.getInstance(), LSConstant.getBackgroundCutTimeKey(), System.currentTimeMillis());
                LogicServices.getInstance().getEventReportManager().addEndTimeEvent("user_use_time", System.currentTimeMillis());
                reportUsage();
            } else {
                CalroviaApplication.setForeground(true);
                CalroviaApplication.notifyDeviceManager("app running foreground isBackgroundRunnable");
                Logger.debug(context.getPackageName(), "app处于前台 isBackgroundRunnable");
            }
        }
    };
    /**
     * Removing before posting debounces the check: many calls leave only one check pending, which
     * runs 3 s after the last call unless onAppResumed cancels it first.
     */
    public static void scheduleBackgroundCheck() {
        mainHandler.removeCallbacks(backgroundCheckTask);
        mainHandler.postDelayed(backgroundCheckTask, 3000);
    }

    /**
     * Answers false until some lifecycle step has set lastState, even when isForeground is true.
     */
    public static boolean isAppForeground() {
        if (lastState == null) return false;
        return isForeground;
    }

    /**
     * Keeps the local flag and DeviceManager's copy of it in step; every foreground change in this
     * class passes through here.
     */
    public static void setForeground(boolean foreground) {
        isForeground = foreground;
        DeviceManager.getInstance().setAppForeground(foreground);
    }

    /**
     * Setting lastState first makes isAppForeground return the real flag, and removing the pending
     * check keeps a resume within 3 s of leaving from being reported as background.
     */
    public static void onAppResumed() {
        lastState = "onResume";
        mainHandler.removeCallbacks(backgroundCheckTask);
        MainActivityNew.movedToBackground = false;

        // The events below are recorded only on a change from background to foreground, so resumes
        // while the app is already foreground report nothing.
        if (!isAppForeground()) {
            setForeground(true);
            Logger.debug("","app处于前台");
            LogicServices.getInstance().getEventReportManager().addBeginTimeEvent("user_use_time", System.currentTimeMillis());
            CalroviaApplication.notifyDeviceManager("app running foreground");
            LogicServices.getInstance().getEventReportManager().addCommonEventReport(CalroviaApplication.getInstance(), true, true, "app_wakeup_click", null, null, null, null);
            reportUsage();
        }
    }

    private static Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Loads the typeface from assets on first use and caches it; the second null test inside the
     * class lock stops two threads that both saw null from loading it twice.
     */
    public static Typeface getDinCondTypeface() {
        if (dinCondTypeface == null) {
            synchronized (CalroviaApplication.class) {
                if (dinCondTypeface == null) {
                    dinCondTypeface = Typeface.createFromAsset(getInstance().getAssets(), "fonts/DINCond-Medium.otf");
                }
            }
        }
        return dinCondTypeface;
    }

    public static Typeface getCircleTypeface() {
        if (circleTypeface == null) {
            synchronized (CalroviaApplication.class) {
                if (circleTypeface == null) {
                    circleTypeface = Typeface.createFromAsset(CalroviaApplication.getInstance().getAssets(), "fonts/main_circle_font_a.otf");
                }
            }
        }
        return circleTypeface;
    }


    /**
     * Whatever text it receives is handed, as a task given to AppContext.execute, to
     * DeviceManager.logAppState; callers pass app-state text such as "App Start".
     */
    public static void notifyDeviceManager(final String macAddress) {
        AppContext.execute(new Runnable() {
            @Override
            public void run() {
                DeviceManager.getInstance().logAppState(macAddress);
            }
        });
    }

    private static long lastUploadTime;
    /**
     * Asks the event report manager to upload with BUFFER_EVENT_COUNT (100) and records the time
     * of the call.
     */
    private static void reportUsage() {
        long time = System.currentTimeMillis();
        LogicServices.getInstance().getEventReportManager().uploadReport(BUFFER_EVENT_COUNT);
        lastUploadTime = time;
    }


    /**
     * Makes the given font the Calligraphy default, with the fontPath attribute available to
     * choose another font.
     */
    private void initCalligraphy() {
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/lantin_xh.TTF")
                .setFontAttrId(R.attr.fontPath)
                .build();
        CalligraphyConfig.initDefault(config);
    }


    public static long getLoginUserId() {
        return getLoginUserId2();
    }

    /**
     * The user id comes from UserManager; goToSettings treats a value above 0 as logged in.
     */
    public static long getLoginUserId2() {
        long currentid = UserManager.getInstance().getLoginUserId();
        AppConfig.isDebug();
        return currentid;
    }

    public static String getLoginUserIdString() {
        return String.valueOf(getLoginUserId2());
    }

    /**
     * Runs in the order given: UserManager and DeviceManager are initialized before
     * DeviceBatteryStore loads devices for all user ids and before device settings are loaded.
     */
    void initServices() {
        LogUtils.blelogFilePath = AssetFileUtil.getRootDir();

        UserManager.init(null, ServerConfig.getEnvironment());
        DeviceManager.init(this, ServerConfig.getEnvironment(),AssetFileUtil.getDataDir());
        //读取存储的用户设备信息,同步到devicemanager
        DeviceBatteryStore.loadDevices(UserManager.getInstance().getAllUserIds());
        DeviceManager.getInstance().loadLocalSettings();
        // a stored login's devices are received from (nothing happens while logged out)
        DeviceManager.getInstance().startDeviceManager();
        DeviceManager.debugEnabled = AppConfig.isDebug();
        UserManager.getInstance().initNetworkLog(LogDirHelper.getLogDir(AssetFileUtil.getRootDir()), HandlerManager.getInstance().getHandler());
        //图片处理中心初始化
        ImageUtil.init(this);
        LogicServices.getInstance().getSportDeviceManager().init(CalroviaApplication.this);
        //监听token失效广播
        registerTokenReceiver();
        //使用默认配置更新资源
        Resources resources = getResources();

        // Makes sure the root directory exists, then applies a default Configuration to the app
        // resources with the current display metrics.
        AssetFileUtil.ensureDir(AssetFileUtil.getRootDir());
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // Saves the Umeng channel read from the app's analytics config.
        AppPropertyUtil.setUmengChannel(AnalyticsConfig.getChannel(this));
        f.b(this);
        StartupInitializer.clearOldPictures();
        // The user database helper is obtained before initUserInfo, which reads the logged-in
        // user.
        UserDbHelper.getInstance();

        StartupInitializer.initUserInfo();
        // Records a process_device_total event each time the device process monitor calls back
        // that a process started.
        DeviceProcessMonitor.setCallback(new DeviceProcessMonitor.Callback() {
            @Override
            public void onProcessStart() {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(CalroviaApplication.getInstance(), true, true,
                        "process_device_total", null, null, null, null);
            }
        });
        StartupInitializer.initJumpAction(CalroviaApplication.this);

        DeviceInitializer.init();

        LSWebViewManager.init(this);
        LSAccountManager.getInstance().setResponseCookieListener();
    }




    /**
     * The cast relies on onCreate having passed this object to AppContext.init.
     */
    public static CalroviaApplication getInstance() {
        return (CalroviaApplication) AppContext.getContext();
    }


    /**
     * Builds the concurrent list on first use; a null activity is ignored, and the same activity
     * can be added more than once.
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new CopyOnWriteArrayList<Activity>();
        }
        if (activity != null) activityStack.add(activity);

    }

    /**
     * Returns the most recently added activity, or null when the list was never created or is
     * empty.
     */
    public Activity getTopActivity() {
        if (activityStack != null && activityStack.size() > 0)
            return activityStack.get(activityStack.size() - 1);
        return null;
    }

    public Activity getBottomActivity() {
        if (activityStack != null && activityStack.size() > 0) return activityStack.get(0);
        return null;
    }

    public void removeActivity(Activity activity) {
        if (activityStack == null || activity == null) return;
        activityStack.remove(activity);
    }


    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so removing each activity while looping
     * does not break the loop.
     */
    public void finishAllActivities() {
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                removeActivity(activity);
                activity.finish();
            }
        }
    }


    /**
     * Logs out only when getLoginUserId2 is above 0; otherwise nothing happens.
     */
    public void goToSettings(boolean loginFromSetting, boolean isChange) {
        if (getLoginUserId2() > 0) {
            //退出登录
            SettingActivity.logout2(CalroviaApplication.this, loginFromSetting, isChange);
        }
    }




    /**
     * The receiver is registered on the application context for
     * BaseAppLogicManager.INTENT_TOKENERROR.
     */
    private void registerTokenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BaseAppLogicManager.INTENT_TOKENERROR);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every non-empty action ends in logout. A result of 401 (the token is no longer
                // valid, e.g. used elsewhere) also reports an event with the user id and has the
                // guide screen show the kick-off notice. A missing LSRET reads as 0.
                if (TextUtils.isEmpty(intent.getAction())) return;
                DialogManager.getInstance().dismissCurrentDialog();
                int result = intent.getIntExtra("LSRET", 0);
                if (result == 401) {
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("userId", getLoginUserId2());
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(CalroviaApplication.getInstance(), true, true, "register_token_invalidate", extras, null, null, null);
                    goToSettings(true, true);
                } else
                    goToSettings(true, false);
            }
        };
        this.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onAppConfigLoaded(AppConfigProperties config) {
        // A null config clears the stored AppConfigProperties preference; a non-null config is
        // ignored here.
        if (config == null) {
            PreferenceHelper.putString(CalroviaApplication.getInstance(), "AppConfigProperties", null);
        }
    }

    @Override
    public void onAppConfigFailed(String message, int code) {
        // Shows the failure message as a toast; the error code is not used.
        ToastUtils.show(CalroviaApplication.getInstance(), message);

    }


    @Override
    public void onActivityCreated (Activity activity, Bundle savedInstanceState){
        // Everything below runs once per process, for whichever activity is created first.
        if (hasStarted == true) return;
        lastState = "onActivityCreated";
        isForeground = true;
        hasStarted = true;
        SystemRebootReceiver.setAppStarted(true);
        notifyDeviceManager("App Start");

        List<String> result = new ArrayList<>();
        // Reloads stored devices for every user id, then picks out the MAC addresses to sync.
        DeviceBatteryStore.loadDevices(UserManager.getInstance().getAllUserIds());
        List<LsDeviceInfo> deviceInfos = DeviceBatteryStore.getDevices();
        if (deviceInfos != null && deviceInfos.size() > 0) {
            for (LsDeviceInfo info : deviceInfos) {
                //只对类型为04且协议为A5或WECHAT_CALL_PEDOMETER的设备开启同步
                if (!"04".equalsIgnoreCase(info.getDeviceType()))
                    continue;
                if (ProtocolType.A5 != ProtocolType.valueOf(info.getProtocolType()) && ProtocolType.WECHAT_CALL_PEDOMETER != ProtocolType.valueOf(info.getProtocolType()))
                    continue;
                result.add(info.getMacAddress());
            }
            // When stored devices exist but none match, the empty list is still passed to
            // enableDataSync.
            Log.e("sky", "sky -> enable device data sync now......" + result);
            DeviceManager.getInstance().enableDataSync(result);
        } else {
            Log.e("sky", "sky -> failed to enable device data sync ......");
        }
    }

    @Override
    public void onActivityStarted (Activity activity){

    }

    @Override
    public void onActivityResumed (Activity activity){

    }


    @Override
    public void onActivityPaused (Activity activity){

    }

    @Override
    public void onActivityStopped (Activity activity){

    }

    @Override
    public void onActivitySaveInstanceState (Activity activity, Bundle outState){

    }

    public static boolean isDeviceSyncEnabled() {
        // The answer is taken from Logger.isSyncEnabled().
        return Logger.isSyncEnabled();
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig){
        // Logger is refreshed before the superclass handles the new configuration.
        Logger.refresh();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityDestroyed (Activity activity){

    }



    /**
     * Resolves the string through ResourceHelper2 instead of this application's own resources.
     */
    public String getStringById(int id) {
        return ResourceHelper2.getInstance().getString(id);
    }


}
