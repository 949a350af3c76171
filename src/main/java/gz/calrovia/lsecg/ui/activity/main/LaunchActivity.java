/*
 * Launch screen that picks the app's first destination and, for a logged-in user on a Chinese
 * locale with no pending update, shows a cached splash image with a skip countdown before moving
 * on. onCreate reads intent extras, records the update state and fires config and splash refresh
 * requests. onResume checks runtime permissions and then calls routeLaunch, which does one of
 * three things: schedules a short delayed jump, jumps at once after a recorded ad click, or loads
 * splash info from cache. The splash callbacks either show the image and start countdownRunnable
 * or fall back to onSplashFailed. Each forward navigation goes through goToMain, which sets
 * navigated so later callbacks and delayed posts stop.
 */
package gz.calrovia.lsecg.ui.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.utils.PreferenceHelper;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.splash.dto.SplashInfo;
import gz.calrovia.lsecg.logic.splash.manager.BitmapLoadCallback;
import gz.calrovia.lsecg.logic.splash.manager.SplashInfoCallback;
import gz.calrovia.lsecg.logic.splash.manager.SplashResponseCallback;
import gz.calrovia.lsecg.logic.user.database.module.AppConfigProperties;
import gz.calrovia.lsecg.logic.user.database.module.MsgServerConfigProperties;
import gz.calrovia.lsecg.logic.user.manager.AppConfigListener;
import gz.calrovia.lsecg.logic.user.manager.UserManagerCallback;
import gz.calrovia.lsecg.ui.activity.base.PermissionActivity;
import gz.calrovia.lsecg.ui.activity.base.PermissionChecker;
import gz.calrovia.lsecg.ui.activity.guide.GuideActivity;
import gz.calrovia.lsecg.utils.AppPropertyUtil;
import gz.calrovia.lsecg.utils.QqHelper;

import org.json.JSONObject;

public class LaunchActivity extends Activity implements BitmapLoadCallback,
        SplashInfoCallback, SplashResponseCallback, AppConfigListener, UserManagerCallback {

    private RelativeLayout splashLayout;
    private LinearLayout skipLayout;
    private TextView skipTimeText;
    /**
     * Seconds left on the skip badge. It is loaded from SplashInfo.getCountdown and decremented
     * once per tick by countdownRunnable until it reaches 0.
     */
    private int countdownSeconds = 0;
    /**
     * Set by a splash with a non-empty splash URL, by an ad type 2 splash, or by a present SDK ad.
     * The splash image click handler and onADClicked ignore clicks while it is false.
     */
    private boolean adPresent = false;
    private ImageView splashImage;
    private boolean isUpdate;
    private String splashUrl;
    /**
     * Set by a click on the splash image, after which countdownRunnable stops rescheduling itself.
     */
    private boolean isCountdownStopped = false;
    private Context context = this;
    private User loginUser;
    private String splashLink;
    /**
     * True until onSplashFailed runs; scheduleNext uses it to choose between a 50 ms and a 100 ms
     * delay.
     */
    private boolean splashWaiting = true;
    private int nextDelay = 0;
    private PermissionChecker permissionChecker;

    /**
     * Created on the main thread while the activity is constructed, so countdown ticks run on the
     * UI thread; onDestroy removes pending ticks from this handler.
     */
    Handler handler = new Handler();
    /**
     * Ticks every second. A countdown of 3 shows 3, 2, 1, 0 and then navigates
     * about 3 s after the first post.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            skipTimeText.setText(countdownSeconds + "");
            // The stop flag is tested after the text update, so a stopped countdown still
            // refreshes the badge once before the chain ends.
            if (isCountdownStopped) {//停止倒计时
                return;
            }
            // At 0 the runnable navigates instead of posting itself again, which ends the tick
            // chain.
            if (countdownSeconds <= 0) {
                goToMain();
                skipLayout.setVisibility(View.GONE);
                return;
            }
            countdownSeconds--;
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Set by goToMain and reset in onCreate. It keeps onSplashFailed, the delayed post in
     * scheduleNext and onLoadComplete from navigating a second time or showing a late bitmap.
     */
    boolean navigated = false;
    /**
     * Set when a present SDK ad is clicked; when the activity resumes afterwards, routeLaunch
     * calls goToMain instead of loading the splash again.
     */
    private boolean adClicked = false;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only ticks posted on handler are cancelled here; scheduleNext posts on its own Handler
        // and relies on navigated instead.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigated = false;
        setFullScreen();
        setContentView(R.layout.activity_launch);
        permissionChecker = new PermissionChecker(this);
        initViews();
        readIntentParams();
        saveUpdateState();
        // This activity receives the config results; only the success callback reads anything, the
        // splash-ads flag, and only to log it.
        LogicServices.getInstance().getUserManager().reqConfigInfo(this);
        // the splash list is refreshed for the next launch, which shows it from the cache
        LogicServices.getInstance().getSplashManager().getSplashInfo(getResources().getDisplayMetrics().densityDpi);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runtime permissions exist from API 23, so older devices route without a check. After
        // PermissionActivity returns, onResume runs again and repeats this check, so routing
        // happens only once all REQUIRED_PERMISSIONS are granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionChecker.lacksPermissions(PermissionActivity.REQUIRED_PERMISSIONS)) {
                //有未授予权限
                requestPermission();
            } else {
                //全部授予后
                routeLaunch();
            }
        } else {
            //小于6.0
            routeLaunch();
        }
    }

    /**
     * 申请权限
     */
    private void requestPermission() {
        //启动系统授权页面
        PermissionActivity.start(this, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches PermissionActivity.start(this, 0); result code 1 from it closes
        // the launch screen without navigating.
        if (requestCode == 0) {
            if (resultCode == 1) {
                finish();
            }
        }
    }

    private void routeLaunch() {
        //检查是否是热启动或从后台唤醒
        if (CalroviaApplication.getInstance().getBottomActivity() != null) {
            // A non-null bottom activity means an activity stack already exists, so no splash is
            // loaded and navigation is scheduled after a short delay.
            Log.i("ABEN", "LaunchActivity onCreate goToNext");
            scheduleNext();
        } else {
            //检测恢复点击
            if (adClicked) {
                goToMain();
            } else {
                // The cached splash info comes back through onSplashReady or onSplashError on this
                // activity.
                loadSplashFromCache();
            }
        }
    }

    private void saveUpdateState() {
        // isUpdate must be known before routing, since onSplashReady and goToMain both branch on
        // it; it is also stored under the isCurrentUpdate preference key.
        isUpdate = AppPropertyUtil.hasNewVersion(context);
        Log.d("xyc", "saveUpdateState: 11");
        PreferenceHelper.putBoolean(context, "isCurrentUpdate", isUpdate);
    }

    /**
     * requestWindowFeature only takes effect before setContentView, which is why onCreate calls
     * this first.
     */
    private void setFullScreen() {
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void readIntentParams() {
        Intent intent = getIntent();
        // Each extra is copied into a static QqHelper field and replaces the previous value, with
        // null when the extra is absent. onNewIntent calls this again so a reused instance picks
        // up new extras.
        QqHelper.shareTitle = intent.getStringExtra("from");
        QqHelper.shareSummary = intent.getStringExtra("openid");
        QqHelper.shareTargetUrl = intent.getStringExtra("accesstoken");
        QqHelper.shareImageUrl = intent.getStringExtra("accesstokenexpiretime");
        Log.i("TIM", "===LaunchActivity  onCreate  intent ===" + intent);
        Log.i("TIM", "===LaunchActivity  onCreate  QQUtil.qqFromStr ===" + QqHelper.shareTitle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which readIntentParams then reads.
        setIntent(intent);
        readIntentParams();
    }

    public void loadSplashFromCache() {
        LogicServices.getInstance().getSplashManager().getSplashInfoFromCache(this);
    }

    private void onSplashFailed() {
        // Clearing splashWaiting lengthens scheduleNext's delay to 100 ms; if navigation already
        // happened, nothing more is scheduled.
        splashWaiting = false;
        skipLayout.setVisibility(View.GONE);
        if (navigated)
            return;
        scheduleNext();
    }


    private void scheduleNext() {
        // Example: on a hot start from routeLaunch, splashWaiting is still true, so goToMain runs
        // after 50 ms; after onSplashFailed it runs after 100 ms.
        if (!splashWaiting) nextDelay = 100;
        else nextDelay = 50;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed post can land after another path has already navigated; this check
                // stops goToMain from running twice.
                if (navigated)
                    return;
                goToMain();
            }
        }, nextDelay);
    }


    /**
     * 初始化视图
     */
    public void initViews() {
        skipLayout = (LinearLayout) findViewById(R.id.skipLayout);
        skipTimeText = (TextView) findViewById(R.id.skipTime);
        splashLayout = (RelativeLayout) findViewById(R.id.rl_gdt_splash);
        splashImage = (ImageView) findViewById(R.id.splash_img);
        // A skip reports a splash_skip_click event, hides the badge and navigates without waiting
        // for the countdown.
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(LaunchActivity.this, true, true, "splash_skip_click", null, null, null, null);
                skipLayout.setVisibility(View.GONE);
                goToMain();
                finish();
            }
        });
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks count only while a splash URL or ad is present. Stopping the countdown
                // keeps its next tick from navigating again after this click.
                if (!adPresent)
                    return;
                isCountdownStopped = true;
                goToMain();
            }
        });
        // The logged-in user is read once here. onSplashReady and goToMain use this snapshot,
        // where null means nobody is logged in.
        loginUser = UserManager.getInstance().getLoginUser();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave from this screen; it moves on to the same destination the countdown
        // would reach.
        goToMain();
    }

    private void goToMain() {
        navigated = true;
        // When isLaunched is true the guidance flag is cleared first, so the no-user branch below
        // reads false and opens GuideActivity with false, false.
        if (AppPropertyUtil.isLaunched())
        {
           AppPropertyUtil.setFinishGuidance(false);
        }
        // Destination order is as follows. A pending update always opens the guide. Otherwise a
        // logged-in user opens MainActivityNew. Otherwise the guide opens with its third argument
        // equal to the finish-guidance flag.
        if (isUpdate) {
            startActivity(GuideActivity.newIntent(LaunchActivity.this, false, false));
        } else {
            if (loginUser != null) {
                startActivity(MainActivityNew.newIntent(this, false));
            } else {
                if (AppPropertyUtil.isFinishGuidance()) {
                    startActivity(GuideActivity.newIntent(LaunchActivity.this, false, true));
                } else {
                    startActivity(GuideActivity.newIntent(LaunchActivity.this, false, false));
                }
            }
        }
        // The transition override follows startActivity so it applies to this switch.
        overridePendingTransition(R.anim.guide_push_in,R.anim.guide_push_exit);
        finish();
    }

    /**
     * 获取启动广告成功
     *
     * @param splashInfo
     */
    @Override
    public void onSplashReady(SplashInfo splashInfo) {
        PLogUtil.e("onGetSplashShowSuccess: splashDto=" + splashInfo);
        // The splash is shown only when info exists, the locale is Chinese, no update is pending
        // and a user is logged in; every other case goes to onSplashFailed.
        if (splashInfo != null) {
            if (!AppLocaleUtil.isChineseLanguage()) {
                onSplashFailed();
                return;
            }
            if (isUpdate || loginUser == null) {
                onSplashFailed();
                return;
            }

            // Type 2 sets adPresent and falls back to plain navigation without showing the splash
            // or starting a countdown.
            if (splashInfo.getAdType() == 2)//不显示广告
            {
                adPresent = true;
                onSplashFailed();
                return;
            }

            // Badge and image become visible before the bitmap arrives; the countdown itself
            // starts only in onLoadComplete.
            skipLayout.setVisibility(View.VISIBLE);
            splashImage.setVisibility(View.VISIBLE);
            splashUrl = splashInfo.getSplashUrl();
            // adPresent follows the splash URL, while the image URL is used only to fetch the
            // bitmap.
            if (splashUrl != null && !splashUrl.isEmpty()) {
                adPresent = true;
            }
            splashLink = splashInfo.getLinkUrl();
            countdownSeconds = splashInfo.getCountdown();
            String bitmapUrl = splashInfo.getImageUrl();
            // Example: a countdown of 5 shows 5 here and again on the first tick, then 4 down to 0
            // one second apart.
            skipTimeText.setText(String.valueOf(countdownSeconds));
            // The bitmap result comes back through onLoadComplete or onLoadFailed.
            LogicServices.getInstance().getSplashManager().getSplashBitmap(bitmapUrl, this);
        } else onSplashFailed();
    }

    /**
     * 获取启动广告失败
     *
     * @param i
     */
    @Override
    public void onSplashError(int i) {
        Log.d("xyc", "onGetSplashShowFailed: code=" + i);
        onSplashFailed();
    }

    /**
     * 获取启动广告图片成功
     *
     * @param bitmap
     */
    @Override
    public void onLoadComplete(Bitmap bitmap) {
        // A bitmap that arrives after navigation is dropped, so no countdown starts on a finishing
        // activity.
        if (navigated)
            return;

        if (bitmap != null) {
            splashImage.setImageBitmap(bitmap);
            // Posting without delay shows the first value at once; later ticks follow every
            // second.
            handler.post(countdownRunnable);

        } else onSplashFailed();
    }

    /**
     * 获取启动广告图片失败
     *
     * @param i
     */
    @Override
    public void onLoadFailed(int i) {
        Log.d("xyc", "onGetSplashBitmapFailed: code=" + i);
        onSplashFailed();
    }


    @Override
    public void onGetAppConfigSuccess(AppConfigProperties appConfig) {
        // The config result is logged but does not change the launch flow.
        PLogUtil.e("onGetSuccess: AppConfigProperties=" + appConfig.isSplashAds());
    }

    /**
     * This and the remaining config, request and splash-response callbacks have empty bodies, so
     * those results have no effect on this screen.
     */
    @Override
    public void onGetMsgServerConfigSuccess(MsgServerConfigProperties msgServerConfig) {

    }

    @Override
    public void onGetConfigJson(JSONObject dataJson) {

    }

    @Override
    public void onGetAppConfigFailed(String msg, int errorCode) {

    }

    @Override
    public void onGetMsgServerConfigFailed(String msg, int errorCode) {

    }

    @Override
    public void onRequestFailed(String msg, int errorCode) {

    }

    @Override
    public void onSplashResponse(JSONObject jsonObject) {

    }

    @Override
    public void onSplashRequestFailed(String errMsg, int errCode) {

    }


    /**
     * SplashADListener
     */
    SplashADListener adListener = new SplashADListener() {

        // Set on any ad click, even before the ad is present; once set, a dismissal no longer
        // navigates.
        private boolean clicked = false;

        @Override
        public void onADDismissed() {
            PLogUtil.e("onADDismissed");
            if (!clicked) {
                goToMain();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            PLogUtil.e("onNoAD");
            // With no ad available, adPresent is cleared and the app moves on at once.
            adPresent = false;
            goToMain();
        }

        @Override
        public void onADPresent() {
            PLogUtil.e("onADPresent");
            adPresent = true;
            skipLayout.setVisibility(View.VISIBLE);
            // The SDK ad takes the place of the cached splash image, while the skip badge stays
            // visible for its ticks.
            splashImage.setVisibility(View.GONE);
        }

        @Override
        public void onADClicked() {
            PLogUtil.e("onADClicked");
            clicked = true;
            if (!adPresent) {
                return;
            }
            // Only a click on a present ad is recorded and reported. adClicked lets routeLaunch go
            // straight to the next screen when the user returns.
            adClicked = true;
            LogicServices.getInstance().getEventReportManager().addCommonEventReport(LaunchActivity.this, true, true, "splash_click", null, null, null, null);

        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADTick(long tick) {
            // Ticks arrive in milliseconds and are rounded to whole seconds: 2499 ms shows 2, and
            // 2500 ms shows 3.
            skipTimeText.setText(String.valueOf(Math.round(tick / 1000f)));
        }
    };
}
