/*
 * Runs the first-launch guide screen: a pager with dot indicators, an agreement and privacy
 * dialog, and the entry to one-key phone login. onCreate builds the views, posts a one-time
 * first-open report, then shows the agreement dialog unless agreement was already stored. The
 * static flags showLoginDialog and loggedOut are written by newIntent or onNewIntent and read by
 * initViews and onWindowFocusChanged; they must be set before the activity is created to affect
 * initViews. currentPage is shared by the page listener, the touch listener and
 * updateDotIndicators. On login, onLoginClick configures the auth page, fetches one-key info, then
 * loginByOnekey posts it to the server and hands the result to onAuthResult.
 */
package gz.calrovia.lsecg.ui.activity.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.a_2;
import com.calrovia.utils.PreferenceHelper;
import com.calrovia.common.display.DpUtil;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.login4.bean.LoginBean;
import gz.calrovia.lsecg.login4.bean.OnekeyBean;
import gz.calrovia.lsecg.login4.http.BaseBean;
import gz.calrovia.lsecg.login4.http.HttpCallback;
import gz.calrovia.lsecg.login4.http.ParamsBuilder;
import gz.calrovia.lsecg.login4.http.SimpleHttpManager;
import gz.calrovia.lsecg.login4.onekey.OnekeyLoginHelper;
import gz.calrovia.lsecg.login4.onekey.OnekeyViews;
import gz.calrovia.lsecg.login4.selectcountry.CountryBean;
import gz.calrovia.lsecg.login4.ui.BaseLoginActivity;
import gz.calrovia.lsecg.login4.ui.MobileLoginActivity;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.location.LocationHelper;
import gz.calrovia.lsecg.ui.activity.login.UserKickOffDialog;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.ui.activity.mine.WebViewActivity;
import gz.calrovia.lsecg.ui.view.dialog.SizedDialog;
import gz.calrovia.lsecg.utils.SystemUtil;
import gz.calrovia.lsecg.utils.SpanTextBuilder;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.WebUrls;
import gz.calrovia.lsecg.utils.DensityUtil;
import gz.calrovia.lsecg.utils.DialogManager;

import java.util.HashMap;
import java.util.Map;

public class GuideActivity extends BaseLoginActivity implements View.OnClickListener {

    FragmentPagerAdapter pagerAdapter;
    /**
     * Pager whose swiping is switched with setScrollble; the logout path and both listeners below
     * change it.
     */
    MyViewPager viewPager;
    private LinearLayout dotLayout;
    private LinearLayout dotContainer;
    private LinearLayout buttonLayout;
    private View loginButton;
    private View agreementView;
    private View privacyView;
    private Animation bottomUpAnim;
    private User loginUser;
    /**
     * Index of the selected page. onPageSelected clamps it to at most 3, and the logout path sets
     * it to 4; the dots and the touch rules read it.
     */
    private int currentPage = 0;
    /**
     * X of the last ACTION_DOWN, -1 before any touch; a negative (current X - touchDownX) means
     * the finger moved left.
     */
    private float touchDownX = -1;
    private static String kickExtraKey = "extra_kick";

    private static String loginOutExtraKey = "login_out";
    /**
     * Static, so it outlives the instance; reset to false on first window focus so the kick-off
     * dialog appears once per request.
     */
    private static boolean showLoginDialog;
    /**
     * Static and never reset here except by newIntent or onNewIntent, so later instances keep the
     * last value.
     */
    private static boolean loggedOut;
    /** Set once the first-open event has been posted in this process. */
    private static boolean firstOpenReported;
    /** Set once the user has agreed to the agreement and privacy policy (read at the app's start too). */
    public static final String tipsDialogKey = "key_user_tips_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws; the full-screen flag is set at the same early point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Read once; null means nobody is logged in, which changes what the page and touch
        // listeners do.
        this.loginUser = UserManager.getInstance().getLoginUser();

        initViews();

        // Dots must exist before updateDotIndicators highlights the one at currentPage.
        addDotIndicators();
        updateDotIndicators();

        // Reported once per process, 1000 ms after the first creation, on the main handler. Any
        // exception is swallowed so reporting cannot break startup.
        if (!firstOpenReported) {
            firstOpenReported = true;
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A user id of 0 or less is reported as an install first open with the
                        // device id; a positive id as an update first open with no params.
                        long userId = CalroviaApplication.getLoginUserId2();
                        if (userId <= 0) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("deviceId", SystemUtil.getDeviceId());
                            LogicServices.getInstance().getEventReportManager().addCommonEventReport("app_install_first_open", params);
                        } else {
                            LogicServices.getInstance().getEventReportManager().addCommonEventReport("app_update_first_open");
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 1000);
        }

        // Returns immediately when the agreed flag is already stored.
        showAgreementDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes the static flags directly as well as putting them in extras, so a new instance sees
     * them in initViews. For example, newIntent(ctx, true, false) shows the kick-off dialog on
     * first focus without locking the pager. FLAG_ACTIVITY_NEW_TASK allows starting it from a
     * non-activity context.
     */
    public static Intent newIntent(Context context, boolean showDialog, boolean loginOut) {
        GuideActivity.loggedOut = loginOut;
        showLoginDialog = showDialog;
        Intent i = new Intent(context, GuideActivity.class);
        i.putExtra(kickExtraKey, showDialog);
        i.putExtra(loginOutExtraKey, loginOut);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; absent extras read as false,
        // which clears both flags.
        setIntent(intent);
        showLoginDialog = getIntent().getBooleanExtra(kickExtraKey, false);
        loggedOut = getIntent().getBooleanExtra(loginOutExtraKey, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && showLoginDialog) {
            // Cleared before the finishing and destroyed checks, so a dialog skipped for those
            // reasons is not retried on a later focus.
            showLoginDialog = false;
            if (isFinishing() || isDestroyed()) {
                return;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            // show() on a destroyed manager, or after state is saved, throws
            // IllegalStateException; the check and the try block keep that from crashing the
            // activity.
            if (fragmentManager != null && fragmentManager.isDestroyed()) {
                return;
            }
            try {
                UserKickOffDialog.newInstance().show(getSupportFragmentManager(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Wires the pager, dots and buttons and installs the page and touch listeners; it depends on
     * loggedOut having been set beforehand.
     */
    private void initViews() {
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager()); //Activity中使用FragmentPagerAdapter要使用getSupportFramentManager,因为此类已经自动给转化为v4包里了
        viewPager = (MyViewPager) findViewById(R.id.pager);

        viewPager.setAdapter(pagerAdapter);
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        dotContainer = (LinearLayout) findViewById(R.id.dot_ll);
        dotContainer.setVisibility(View.GONE);
        buttonLayout = (LinearLayout) findViewById(R.id.layout_bt);

        // 初始化按钮
        loginButton = findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);
        agreementView = findViewById(R.id.tv_agreement);
        privacyView = findViewById(R.id.tv_privacy);
        agreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        bottomUpAnim = AnimationUtils.loadAnimation(this, R.anim.guide_bottom_up);
        // 如果是退出登录
        if (loggedOut) {
            // The logout path jumps to index 4, stops swiping and shows the login buttons at once
            // instead of waiting for the user to page through.
            currentPage = 4;
            viewPager.setScrollble(false);
            viewPager.setEnabled(false);
            dotContainer.setVisibility(View.GONE);
            showBottomLayout();
        }
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Runs on every scroll callback; with no logged-in user, reaching position 4 locks
                // swiping, moves to currentPage + 1 and shows the buttons, so showBottomLayout can
                // run more than once.
                if (loginUser == null && i == 4) {
                    viewPager.setScrollble(false);
                    dotContainer.setVisibility(View.GONE);
                    viewPager.setCurrentItem(currentPage + 1);
                    showBottomLayout();
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Positions 3 and above map to 3, so currentPage never passes 3 through selection;
                // selecting 4 leaves the fourth dot lit.
                if (i >= 3) {
                    i = 3;
                }
                currentPage = i;
                updateDotIndicators();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 已登录时在第4页左滑直接跳转到主页面
                        if ((event.getX() - touchDownX) < 0 && currentPage == 3 && loginUser != null) {  //当前滑动方向是否向右，向右拦截
                            // Example: down at X 500, up at X 300 gives -200, a left swipe. On
                            // index 3 with a user, it opens the main screen, closes all activities
                            // and finishes this one.
                            viewPager.setCurrentItem(currentPage);
                            buttonLayout.setVisibility(View.GONE);
                            dotContainer.setVisibility(View.GONE);
                            startActivity(MainActivityNew.newIntent(GuideActivity.this, false));
                            overridePendingTransition(R.anim.guide_main_out, R.anim.guide_three_out);
                            CalroviaApplication.getInstance().finishAllActivities();
                            finish();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (loginUser != null) {
                            // Index 4 is reached only through the logout path, since
                            // onPageSelected clamps to 3; a leftward move there with a user locks
                            // swiping.
                            if (currentPage == 4 && (event.getX() - touchDownX < 0)) {  //当前滑动方向是否向右，向右拦截
                                viewPager.setScrollble(false);
                            }
                        }
                        break;
                }
                // Returning false leaves every event to the pager; this listener only observes.
                return false;
            }
        });
    }

    /**
     * Makes the login button row visible and attaches the bottom-up animation to it.
     */
    private void showBottomLayout() {
        buttonLayout.setVisibility(View.VISIBLE);
        buttonLayout.setAnimation(bottomUpAnim);
    }

    private void addDotIndicators() {
        // Five dots, each 10 by 3 dp, with a 9 dp gap before every dot except the first.
        for (int i = 0; i < 5; i++) {
            View view = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 3));
            if (i != 0) {
                lp.leftMargin = DensityUtil.dip2px(this, 9);
            }
            view.setLayoutParams(lp);
            view.setBackgroundResource(R.drawable.select_dot);
            dotLayout.addView(view);
        }
    }

    private void updateDotIndicators() {
        // Exactly one dot is enabled, the one whose index equals currentPage; after logout that is
        // the fifth dot (index 4).
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            boolean selected = i == currentPage;
            if (selected) {
                dotLayout.getChildAt(i).setEnabled(selected);
            } else {
                dotLayout.getChildAt(i).setEnabled(selected);
            }
        }

    }

    @Override
    protected void onCountrySelected(CountryBean currentCountry) {

    }


    @Override
    public void onClick(View v) {
        // The login button starts the one-key flow; the agreement and privacy links open web
        // pages, and only the agreement click is reported.
        switch (v.getId()) {
            case R.id.bt_login: {
                onLoginClick();
                break;
            }
            case R.id.tv_agreement: {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport("register_user_agreement_click");
                // 协议
                startActivity(WebViewActivity.newIntent(mContext, getString(R.string.title_user_contact), WebUrls.protocolPage));
                break;
            }
            case R.id.tv_privacy: {
                // 隐私
                startActivity(WebViewActivity.newIntent(mContext, getString(R.string.s_user_privacy_text), WebUrls.privacyPolicyPage));
                break;
            }
            default:
                break;
        }
    }

    //选其他方式
    private void onLoginTypeSelected(View btn, int buttonType) {
        // Only button id 3 does anything: it reports the event and opens mobile login with the
        // up-down transition; other ids are ignored.
        if (buttonType == 3) {
            LogicServices.getInstance().getEventReportManager().addCommonEventReport("phoneregister_othernb_click");
            Intent intent = MobileLoginActivity.newIntent(GuideActivity.this, true);
            startActivityupdown(intent);
            a_2.a().d();
        }
    }

    //登录
    private void onLoginClick() {
        // The loading dialog is dismissed on every exit path: an auth page button click, fetch
        // success and fetch failure.
        DialogManager.getInstance().showLoadingDialog(this);

        a_2.a().d();
        // Builds the auth page with a listener that closes dialogs and routes extra button ids to
        // onLoginTypeSelected.
        a_2.a().a(OnekeyViews.buildLoginAuthPage(this, new OnekeyViews.ViewClickListener() {
            @Override
            public void onClick2(View view, int buttonId) {
                DialogManager.getInstance().dismissAll();
                onLoginTypeSelected(view, buttonId);
            }
        }));

        OnekeyLoginHelper.fetchOneKeyLoginInfo(new OnekeyLoginHelper.AuthCallback() {
            @Override
            public void onSuccess(int code, OnekeyBean onekeyBean) {
                DialogManager.getInstance().dismissAll();
                loginByOnekey(onekeyBean);
                LogicServices.getInstance().getEventReportManager().addCommonEventReport("phoneregister_akeyregister_show");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogManager.getInstance().dismissAll();
                // Any failure code other than 1011 falls back to phone-number login; with 1011
                // nothing follows the dismissal.
                if (code != 1011) {
                    // 打开手机登录
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("register_phone_click");
                    Intent intent = MobileLoginActivity.newIntent(GuideActivity.this, true);
                    startActivity(intent);
                    a_2.a().d();
                }
            }
        });
    }

    private void loginByOnekey(OnekeyBean onekeyBean) {
        // Posts the one-key params and parses the reply as LoginBean. A LoginBean result goes to
        // onAuthResult with the mobile number and -1; any other result is ignored.
        SimpleHttpManager.getInstance().postData("/sessions_service/loginByMobileFlash", onekeyBean.getParams(), LoginBean.class, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, BaseBean result) {
                if (result instanceof LoginBean) {
                    LoginBean bean = (LoginBean) result;
                    onAuthResult(bean, new ParamsBuilder().put("mobile", bean.mobileNo).build(), -1);
                    return;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                // An empty failure message is replaced with the network-failure string before it
                // is logged and toasted.
                if (TextUtils.isEmpty(msg)) {
                    msg = getStringById(R.string.network_link_failed);
                }
                Log.d(TAG, "onFailed: msg=" + msg + "code=" + code);

                ToastUtils.showToast(mContext, msg);

            }
        });
    }


    private void showAgreementDialog() {
        // Defaults to false, so the dialog appears until the user taps agree.
        if (PreferenceHelper.getBoolean(mContext, tipsDialogKey, false)) return;
        final SizedDialog dialog = SizedDialog.createWidthDialog(this, R.layout.dialog_common_title);
        final TextView tv_pro_connect_service = (TextView) dialog.findViewById(R.id.tvContent);
        final TextView tvConfirm = (TextView) dialog.findViewById(R.id.tvConfirm);
        tv_pro_connect_service.setClickable(true);
        // LinkMovementMethod is what makes taps reach the ClickableSpans in the text below.
        tv_pro_connect_service.setMovementMethod(LinkMovementMethod.getInstance());
        tv_pro_connect_service.setGravity(Gravity.START);


        // Text is assembled as start string, agreement link, "和", privacy link, end string. Each
        // link pairs a ClickableSpan (white background, opens its web page) with a style that sets
        // the link colour.
        SpanTextBuilder builder = new SpanTextBuilder(getString(R.string.content_privacy_policy_start))
                .appendSpan(getString(R.string.s_user_agreement), new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ((TextView) widget).setHighlightColor(0);
                        // Highlight colour is cleared just before this, so a tap leaves no
                        // coloured highlight behind.
                        startActivity(WebViewActivity.newIntent(mContext, getString(R.string.title_user_contact), WebUrls.protocolPage));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.bgColor = Color.WHITE;
                    }
                }, new CharacterStyle() {
                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        textPaint.setColor(Color.parseColor("#55AA99"));
                    }
                }).append("和").appendSpan(getString(R.string.s_user_privacy), new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ((TextView) widget).setHighlightColor(0);
                        startActivity(WebViewActivity.newIntent(mContext, getString(R.string.s_user_privacy_text), WebUrls.privacyPolicyPage));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.bgColor = Color.WHITE;
                    }
                }, new CharacterStyle() {
                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        textPaint.setColor(Color.parseColor("#55AA99"));
                    }
                }).append(getString(R.string.content_privacy_policy_end));


        tv_pro_connect_service.setText(builder);

        tvConfirm.setText("同意");
        // Agreeing stores the flag so later launches skip the dialog, notifies LocationHelper with
        // the application context, then dismisses.
        tvConfirm.setOnClickListener((v) -> {
            PreferenceHelper.putBoolean(AppContext.getContext(), tipsDialogKey, true);
            LocationHelper.agreePrivacy(AppContext.getContext());

            DialogManager.dismissDialog(dialog);
        });

        final TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        final View lineDivide = dialog.findViewById(R.id.lineDivide);
        tvCancel.setVisibility(View.VISIBLE);
        lineDivide.setVisibility(View.VISIBLE);
        tvCancel.setText("不同意");
        // Disagreeing closes the dialog and the guide without storing the flag, so the dialog
        // returns on the next launch.
        tvCancel.setOnClickListener(v -> {
            DialogManager.dismissDialog(dialog);
            finish();
        });


        ((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.user_agreement_and_privacy_policy));

        final LinearLayout mContent = (LinearLayout) dialog.findViewById(R.id.llContent);
        final LinearLayout mLlDialog = (LinearLayout) dialog.findViewById(R.id.ll_dialog);

        // Posted so it runs after layout; getLineCount returns 0 before the text has been laid
        // out.
        tv_pro_connect_service.post(new Runnable() {
            @Override
            public void run() {

                LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mLlDialog.getLayoutParams();
                mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mParams.leftMargin = DpUtil.dpToPx(12);
                mParams.rightMargin = DpUtil.dpToPx(12);
                mLlDialog.setLayoutParams(mParams);

                int lines = tv_pro_connect_service.getLineCount();
                LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) mContent.getLayoutParams();
                // Content wrapping to two or more lines gets a 25 dp bottom margin; a single line
                // keeps the layout's margin.
                if (lines >= 2) {
                    contentParams.bottomMargin = DpUtil.dpToPx(25);
                }
                mContent.setLayoutParams(contentParams);

            }
        });

        // Outside touches do not close the dialog, so the user has to tap agree or disagree.
        dialog.setCanceledOnTouchOutside(false);
        DialogManager.showDialog(dialog);
    }
}
