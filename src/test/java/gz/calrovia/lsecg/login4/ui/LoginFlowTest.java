/*
 * Drives the login screens with Robolectric against the test cloud. Each screen is built from the
 * intent the previous one started, fields are typed and buttons clicked. The cloud supplies SMS
 * codes, WeChat and QQ sign-ins, and operator calls that prepare accounts beforehand. setUp resets
 * UserManager's singleton field and initialises it again for this test's application. The helpers
 * next, waitForStart, askCode, loginByWeChat and bindNumber turn the asynchronous cloud replies
 * into steps: wait until a screen starts another, then check the started screen and build it. The
 * tests cover SMS login, WeChat and QQ login with number binding, a number already taken, password
 * change, server-side logout, settings logout and country codes.
 */
package gz.calrovia.lsecg.login4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.component.usermanager.protocol.LoginResponse;
import gz.calrovia.lsecg.ui.activity.guide.GuideActivity;
import gz.calrovia.lsecg.ui.activity.mine.ChangePasswordActivity;
import gz.calrovia.lsecg.ui.activity.mine.SettingActivity;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.usermanager.CloudTestSupport;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.stub.cloud.CloudServer;
import com.tencent.tauth.Tencent;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.ui.activity.login.RegisterNameActivity;
import gz.calrovia.lsecg.ui.activity.login.RegisterUserInfoActivity;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.wxapi.WXEntryActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens against the cloud stand-in, each started by the intent the screen before it
 * starts (the program's own join).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginFlowTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = LogicTestCloud.start();
        // UserManager keeps the application it was made with: made again for this test's one
        CloudTestSupport.reset(UserManager.class, "singleton");
        // what CalroviaApplication.initServices does when the stored domain points at the stand-in
        UserManager.init(null, ServerConfig.getEnvironment());
    }

    /**
     * Sets the text directly on the field; the SMS code screen acts on the typed code alone, so
     * typing a full code is enough to submit it.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The screen the activity started last, run to its resumed state. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once; the class check fails the test if a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume with the real intent, so the
        // extras the previous screen set are seen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Until the screen starts another one (the cloud answers on the main thread). */
    static void waitForStart(Activity from) {
        // peekNextStartedActivity does not consume the intent, so next() can still take it
        // afterwards.
        LogicTestCloud.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** From the mobile login screen to the code screen with the code sent by the cloud. */
    SmsCheckActivity askCode(String phone) {
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class,
                MobileLoginActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.bt_next).performClick();
        SmsCheckActivity sms = next(login, SmsCheckActivity.class);
        // The code screen opens at once but the SMS arrives asynchronously, so the helper waits
        // until the cloud has recorded a code for this number.
        LogicTestCloud.waitFor(() -> cloud.lastSmsCode(phone) != null);
        return sms;
    }

    /** The login screen's WeChat button, answered by WeChat for this WeChat user, until the screen starts the next. */
    MobileLoginActivity loginByWeChat(String weChatUser) {
        WXEntryActivityTest.weChatOnThePhone();
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class,
                MobileLoginActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        login.findViewById(R.id.tv_login_wechat).performClick();
        // Delivers the cloud's sign-in for this WeChat user as WeChat's reply to the button click.
        WXEntryActivityTest.signInAnswer(cloud.weChatSignIn(weChatUser));
        waitForStart(login);
        return login;
    }

    /** The bind screen a third-party login without a number opens: the number, then its SMS code. */
    SmsCheckActivity bindNumber(Activity from, String phone) {
        MobileLoginActivity bind = next(from, MobileLoginActivity.class);
        // The bind screen is the same MobileLoginActivity with the third-party login row hidden.
        assertEquals(View.GONE, bind.findViewById(R.id.ll_third_login).getVisibility());
        type(bind, R.id.et_phone, phone);
        bind.findViewById(R.id.bt_next).performClick();
        SmsCheckActivity sms = next(bind, SmsCheckActivity.class);
        LogicTestCloud.waitFor(() -> cloud.lastSmsCode(phone) != null);
        // Typing the code submits it. The caller reads the next started screen, which depends on
        // whether the number is free or already taken.
        type(sms, R.id.scv_input, cloud.lastSmsCode(phone));
        waitForStart(sms);
        return sms;
    }

    @Test
    public void newWeChatUserBindsTheNumberOfAnAccountAndLaterLogsInStraightToMainOnce() throws Exception {
        // An existing account already holds the number, so binding it logs the WeChat user into
        // that account.
        long owner = LogicTestCloud.accountWithNumber("13900000006");
        SmsCheckActivity sms = bindNumber(loginByWeChat("wx-user-6"), "13900000006");
        assertEquals(MainActivityNew.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        assertEquals(owner, UserManager.getInstance().getLoginUserId());

        // the WeChat user now has the number: the next WeChat login opens the main screen, once
        MobileLoginActivity login = loginByWeChat("wx-user-6");
        assertEquals(MainActivityNew.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Running the pending main-thread work and then finding nothing more started proves the
        // main screen is opened only once.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals(owner, UserManager.getInstance().getLoginUserId());
    }

    @Test
    public void weChatUserWithoutANumberBindsTheSimNumberByOneKey() throws Exception {
        // Sets a SIM number so the one-key bind can use it; the finally block clears it so later
        // tests see no SIM.
        LogicTestCloud.sim("13900000009");
        try {
            long owner = LogicTestCloud.accountWithNumber("13900000009");
            MobileLoginActivity login = loginByWeChat("wx-user-9");
            // No bind screen appears: the SIM number is bound directly and the main screen opens.
            assertEquals(MainActivityNew.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertEquals(owner, UserManager.getInstance().getLoginUserId());
        } finally {
            LogicTestCloud.sim(null);
        }
    }

    @Test
    public void qqButtonLogsTheSignedInQqUserInToTheNumberBindScreen() {
        // a token QQ never gave is refused
        int[] refused = new int[1];
        // The token was not obtained from Tencent.signIn, so the cloud refuses it; the test only
        // needs a nonzero failure code.
        UserManager.getInstance().qqAccountLogin("qq-user-8", "qq-token-qq-user-8", 0, new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse response) {
                throw new AssertionError("logged in with a token QQ never gave");
            }

            @Override
            public void onFailure(int code, String msg) {
                refused[0] = code;
            }
        });
        LogicTestCloud.waitFor(() -> refused[0] != 0);

        // Registers a package under QQ's package name so the app sees QQ installed; without it the
        // click shows the not-installed toast checked in qqLoginWithoutQqSaysQqIsMissing.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // Signs this user in on the QQ side so the click gets a token the cloud accepts.
        Tencent.signIn("qq-user-8");
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class,
                MobileLoginActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        login.findViewById(R.id.tv_login_qq).performClick();
        waitForStart(login);
        // a new account: its number is bound first
        MobileLoginActivity bind = next(login, MobileLoginActivity.class);
        assertEquals(View.GONE, bind.findViewById(R.id.ll_third_login).getVisibility());
    }

    @Test
    public void firstWeChatLoginOfAnAccountWithoutItsProfileCompletesItFirst() throws Exception {
        // an account opened by SMS on another phone, its profile not done, WeChat bound there
        LogicTestCloud.operatorPost("/sms_service/verify/sendCodeWithOptionalValidate", new JSONObject().put("mobile", "13900000007"));
        // Logs that account in by its SMS code to get its token and user id; the token then binds
        // wx-user-7 with open account type 1.
        JSONObject account = LogicTestCloud.operatorPost("/sessions_service/loginByAuth", new JSONObject()
                .put("loginName", "8613900000007").put("authCode", cloud.lastSmsCode("13900000007"))).getJSONObject("data");
        LogicTestCloud.operatorPost("/user_service/bindThirdpartAccount?accessToken=" + account.getString("accessToken"),
                new JSONObject().put("openId", "wx-user-7").put("openAccountType", 1));

        // Because the profile was never completed, this WeChat login leads to the profile screen
        // instead of main, yet it still logs into the existing account.
        next(loginByWeChat("wx-user-7"), RegisterUserInfoActivity.class);
        assertEquals(account.getLong("userId"), UserManager.getInstance().getLoginUserId());
    }

    @Test
    public void newUserLogsInBySmsCodeCompletesProfileAndReachesMain() {
        SmsCheckActivity sms = askCode("13900000001");
        String code = cloud.lastSmsCode("13900000001");

        // a wrong code is refused with the server's message and nobody is logged in
        type(sms, R.id.scv_input, code.equals("000000") ? "111111" : "000000");
        // The wrong code is chosen to differ from the real one: 000000, or 111111 when the real
        // code is 000000.
        LogicTestCloud.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("verification code wrong or expired", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sms).peekNextStartedActivity());

        type(sms, R.id.scv_input, code);
        waitForStart(sms);
        // The code screen finishes itself once it hands over to the next screen.
        assertTrue(sms.isFinishing());
        assertTrue(UserManager.getInstance().isLogin());

        // the new account completes its profile: sex, then the confirm popup, then the nickname
        RegisterUserInfoActivity info = next(sms, RegisterUserInfoActivity.class);
        info.findViewById(R.id.tvFemale).performClick();
        info.findViewById(R.id.next_step).performClick();
        // Choosing the sex is not enough: the confirm popup from DialogManager must be accepted
        // before the name screen opens.
        DialogManager.getInstance().getPopupView().findViewById(R.id.tvConfirm).performClick();

        RegisterNameActivity name = next(info, RegisterNameActivity.class);
        // The name field starts filled, so the test replaces that text rather than typing into an
        // empty field.
        assertFalse(((EditText) name.findViewById(R.id.arn_name_et)).getText().toString().isEmpty());
        type(name, R.id.arn_name_et, "Lin");
        name.findViewById(R.id.arn_done_tv).performClick();
        waitForStart(name);
        Intent main = shadowOf(name).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), main.getComponent().getClassName());

        User user = UserManager.getInstance().getLoginUser();
        assertEquals("Lin", user.getName());
        // Choosing tvFemale stores sex 2.
        assertEquals(2, user.getSex());
    }

    @Test
    public void numberOfAnotherAccountIsUnboundAndTheChosenAccountKeepsIt() throws Exception {
        // owner already holds the number; the operator call below then makes wx-user-2 exist on
        // the cloud without a number.
        long owner = LogicTestCloud.accountWithNumber("13900000002");
        // a WeChat user who signed in before (on another phone) without binding a number
        LogicTestCloud.operatorPost("/sessions_service/loginByThirdParty", new JSONObject()
                .put("accountType", 1).put("code", cloud.weChatSignIn("wx-user-2")));
        SmsCheckActivity sms = bindNumber(loginByWeChat("wx-user-2"), "13900000002");

        // the number is taken: unbind it from the other account, then choose which account stays
        BindErrorActivity error = next(sms, BindErrorActivity.class);
        // firstText reads the label above the got-it button, which must be the bind error tip.
        assertEquals(error.getString(R.string.bind_error_tips), firstText(error.findViewById(R.id.tv_got_it)));
        error.findViewById(R.id.tv_got_it).performClick();
        waitForStart(error);
        BindOptionActivity option = next(error, BindOptionActivity.class);
        // Choosing the other account and confirming the dialog leaves the number with owner, who
        // ends up logged in.
        option.findViewById(R.id.rl_account_other).performClick();
        option.findViewById(R.id.tv_got_it).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        waitForStart(option);
        assertEquals(MainActivityNew.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());
        assertEquals(owner, UserManager.getInstance().getLoginUserId());
        // Stored numbers carry the country code: 13900000002 is stored as 8613900000002.
        assertEquals("8613900000002", UserManager.getInstance().getLoginUser().getMobile());
    }

    @Test
    public void changingThePasswordEndsTheSessionAndTheNewPasswordLogsIn() throws Exception {
        LogicTestCloud.operatorPost("/sms_service/verify/sendCodeWithOptionalValidate", new JSONObject().put("mobile", "13900000003"));
        boolean[] registered = new boolean[1];
        // Registers by password through UserManager directly, using the code the operator call had
        // the cloud send.
        UserManager.getInstance().registerAccount("8613900000003", "secret1", cloud.lastSmsCode("13900000003"), new LoginCallback() {
            @Override
            public void onSuccess(LoginResponse response) {
                registered[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError("not registered: " + code + " " + msg);
            }
        });
        LogicTestCloud.waitFor(() -> registered[0]);

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.cpa_oldPassword_pet, "secret1");
        type(change, R.id.cpa_newPassword_pet, "secret2");
        // The click handler is called directly, with null in place of the clicked view.
        change.onChangePasswordClick(null);
        Application app = RuntimeEnvironment.getApplication();
        // The guide is started from the application, not from the change screen, so the
        // application's shadow is polled.
        LogicTestCloud.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(change.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the old password is refused, the new one logs in
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class,
                MobileLoginActivity.newIntent(app, true)).setup().get();
        login.findViewById(R.id.tv_login_mode).performClick();
        type(login, R.id.et_phone, "13900000003");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.bt_next).performClick();
        // The old password must be refused with this toast before the new one is tried.
        LogicTestCloud.waitFor(() -> "account or password wrong".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_password, "secret2");
        login.findViewById(R.id.bt_next).performClick();
        waitForStart(login);
        assertEquals(MainActivityNew.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void tokenRefusedByTheCloudLogsOutToTheGuideWithTheKickOffNotice() throws Exception {
        SmsCheckActivity sms = askCode("13900000004");
        type(sms, R.id.scv_input, cloud.lastSmsCode("13900000004"));
        waitForStart(sms);
        Application app = RuntimeEnvironment.getApplication();
        // Clears the record of the main screen's start so the next started activity seen is the
        // one the refused token causes.
        shadowOf(app).clearNextStartedActivities();

        // the session ends on the server (as when the account is used elsewhere): the next call the
        // main screen makes is refused
        String token = UserManager.getInstance().getAccessToken();
        // Ends the session on the server, so the app still holds a token the cloud now refuses.
        LogicTestCloud.operatorPost("/sessions_service/logout?accessToken=" + token, new JSONObject());
        // A call that needs the session is enough to trigger the refusal handling; getTargetStep
        // is given a null callback.
        LogicServices.getInstance().getUserManager().getTargetStep(UserManager.getInstance().getLoginUserId(), null);
        LogicTestCloud.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin());

        // the guide tells the user why, once its window has the focus; OK closes the notice
        GuideActivity screen = Robolectric.buildActivity(GuideActivity.class, guide).setup().windowFocusChanged(true).get();
        // The notice appears only after windowFocusChanged(true) and the pending main-thread work
        // have run.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(screen.getString(R.string.user_kick_off_tips), firstText(notice.findViewById(R.id.hduko_confirm_btn)));
        notice.findViewById(R.id.hduko_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        // Closing the notice leaves the guide screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logoutFromSettingsReturnsToTheGuide() {
        SmsCheckActivity sms = askCode("13900000005");
        type(sms, R.id.scv_input, cloud.lastSmsCode("13900000005"));
        waitForStart(sms);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // onExitClick only opens a confirmation dialog; the logout happens when its positive
        // button is clicked.
        settings.onExitClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserManager.getInstance().isLogin());
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The default passed here is true, so reading false proves the intent carries extra_kick
        // set to false, unlike the kicked-off case.
        assertFalse(guide.getBooleanExtra("extra_kick", true));
    }

    @Test
    public void qqLoginWithoutQqSaysQqIsMissing() {
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class,
                MobileLoginActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        login.findViewById(R.id.tv_login_qq).performClick();
        // With no QQ package installed, the click shows the not-installed toast and the screen
        // stays open.
        assertEquals(login.getString(R.string.login_qq_not_installed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** The message above a button: the first text of the button's layout. */
    private static String firstText(View button) {
        // Relies on the button's parent having the message TextView as its first child.
        return ((TextView) ((android.view.ViewGroup) button.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void chosenCountryCodePrefixesTheNumberTheCodeScreenLogsInWith() {
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class,
                MobileLoginActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        login.findViewById(R.id.tv_country_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_country);
        shadowOf(countries).performItemClick(1); // Hong Kong, China|852
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_country_code)).getText().toString());

        type(login, R.id.et_phone, "61234567");
        login.findViewById(R.id.bt_next).performClick();
        SmsCheckActivity sms = next(login, SmsCheckActivity.class);
        // The cloud records the code under the bare typed number, without the country code.
        LogicTestCloud.waitFor(() -> cloud.lastSmsCode("61234567") != null);
        type(sms, R.id.scv_input, cloud.lastSmsCode("61234567"));
        waitForStart(sms);
        // The login number is the chosen code followed by the typed number: 852 and 61234567 give
        // 85261234567.
        assertEquals("85261234567", UserManager.getInstance().getLoginUser().getMobile());
    }
}
