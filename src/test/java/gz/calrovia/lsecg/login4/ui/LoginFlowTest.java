package gz.calrovia.lsecg.login4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.stub.cloud.CloudServer;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.ui.activity.login.RegisterNameActivity;
import gz.calrovia.lsecg.ui.activity.login.RegisterUserInfoActivity;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.utils.DialogManager;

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
        // what CalroviaApplication.initServices does when the stored domain points at the stand-in
        UserManager.init(null, ServerConfig.getEnvironment());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The screen the activity started last, run to its resumed state. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Until the screen starts another one (the cloud answers on the main thread). */
    static void waitForStart(Activity from) {
        LogicTestCloud.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** From the mobile login screen to the code screen with the code sent by the cloud. */
    SmsCheckActivity askCode(String phone) {
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class,
                MobileLoginActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.bt_next).performClick();
        SmsCheckActivity sms = next(login, SmsCheckActivity.class);
        LogicTestCloud.waitFor(() -> cloud.lastSmsCode(phone) != null);
        return sms;
    }

    @Test
    public void newUserLogsInBySmsCodeCompletesProfileAndReachesMain() {
        SmsCheckActivity sms = askCode("13900000001");
        String code = cloud.lastSmsCode("13900000001");

        // a wrong code is refused with the server's message and nobody is logged in
        type(sms, R.id.scv_input, code.equals("000000") ? "111111" : "000000");
        LogicTestCloud.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("verification code wrong or expired", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sms).peekNextStartedActivity());

        type(sms, R.id.scv_input, code);
        waitForStart(sms);
        assertTrue(sms.isFinishing());
        assertTrue(UserManager.getInstance().isLogin());

        // the new account completes its profile: sex, then the confirm popup, then the nickname
        RegisterUserInfoActivity info = next(sms, RegisterUserInfoActivity.class);
        info.findViewById(R.id.tvFemale).performClick();
        info.findViewById(R.id.next_step).performClick();
        DialogManager.getInstance().getPopupView().findViewById(R.id.tvConfirm).performClick();

        RegisterNameActivity name = next(info, RegisterNameActivity.class);
        assertFalse(((EditText) name.findViewById(R.id.arn_name_et)).getText().toString().isEmpty());
        type(name, R.id.arn_name_et, "Lin");
        name.findViewById(R.id.arn_done_tv).performClick();
        waitForStart(name);
        Intent main = shadowOf(name).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), main.getComponent().getClassName());

        User user = UserManager.getInstance().getLoginUser();
        assertEquals("Lin", user.getName());
        assertEquals(2, user.getSex());
    }
}
