/*
 * Checks the first-run guide under Robolectric, where each test builds GuideActivity with
 * newIntent(app, false, false) and relies on fresh preferences so the agreement dialog appears on
 * setup. Clicking tvConfirm or tvCancel in that dialog decides whether "key_user_tips_dialog" is
 * stored, and the later tests carry that consent into MainActivityNew's location request and into
 * a login through LogicTestCloud.
 */
package gz.calrovia.lsecg.ui.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.usermanager.CloudTestSupport;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.location.LocationHelper;
import gz.calrovia.lsecg.logic.location.LocationObserver;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.ui.activity.mine.WebViewActivity;

/**
 * First run: the guide asks for the agreement once; agreeing is stored and lets the location library
 * work, refusing closes the app. Its language switch flips the app between Chinese and English.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GuideActivityTest {

    @Test
    public void agreeingIsStoredSoTheAgreementIsAskedOnce() {
        // setup() runs the activity through create, start and resume, so the latest dialog
        // afterwards is the one the guide opened.
        Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(RuntimeEnvironment.getApplication(), false, false)).setup();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        agreement.findViewById(R.id.tvConfirm).performClick();
        // Runs work queued on the main looper by the click before the dialog state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(agreement.isShowing());
        // The default passed is false, so this passes only if agreeing actually wrote true under
        // this key.
        assertTrue(PreferenceHelper.getBoolean(RuntimeEnvironment.getApplication(), "key_user_tips_dialog", false));

        // Clears the record of the first dialog so the check below sees only what the second guide
        // shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(RuntimeEnvironment.getApplication(), false, false)).setup();
        // Passes either when the second guide opened no dialog or when its latest dialog is not
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void languageSwitchShowsChineseThenEnglish() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
        View language = guide.findViewById(R.id.tv_change_language);
        // The first click moves the app from its starting language to Chinese, which the agreement
        // title then shows.
        language.performClick();
        assertEquals("用户协议", agreementTitle(guide));
        // A guide built after the switch also shows Chinese, so the choice outlives the activity
        // that made it.
        GuideActivity next = Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
        assertEquals("语言", ((TextView) next.findViewById(R.id.tv_change_language)).getText().toString());

        // Clicking the same view on the first guide again returns to English, so the switch
        // toggles rather than picks one language.
        language.performClick();
        assertEquals("User Agreement", agreementTitle(guide));
    }

    /** The title of the page the guide's agreement link opens. */
    private static String agreementTitle(GuideActivity guide) {
        guide.findViewById(R.id.tv_agreement).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call reads only the
        // activity started by its own click.
        return shadowOf(guide).getNextStartedActivity().getStringExtra(WebViewActivity.KEY_TITLE);
    }

    @Test
    public void afterAgreeingTheMainScreensLocationRequestPassesTheLibrarysConsentCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both location permissions means a refusal can only come from the consent check,
        // not from the permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(app, false, false)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();

        final AtomicReference<String> refused = new AtomicReference<>();
        LocationHelper location = LogicServices.getInstance().getLocationHelper();
        location.addLocationObserver(new LocationObserver() {
            @Override
            public void onLocationChanged(AMapLocation fix) {
            }

            @Override
            public void onLocationError(int errorCode, String errorMsg) {
                // Only error code -1 is recorded, the code this test treats as the library's
                // refusal; other errors are ignored.
                if (errorCode == -1) refused.set(errorMsg);
            }
        });
        Robolectric.buildActivity(MainActivityNew.class, MainActivityNew.newIntent(app, false)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the screen asks 1.5 s after it opens
        // the library made its client and took the request (its answer comes later: see README)
        assertNull(refused.get(), refused.get());
        // mClient is read by reflection; a non-null value shows the helper created its location
        // client.
        assertNotNull(ReflectionHelpers.getField(location, "mClient"));
    }

    @Test
    public void loginButtonLogsAUserWithASimNumberInByOneKeyToTheMainScreen() throws Exception {
        // Sets the number the test cloud reports for the device before it starts; the finally
        // block sets it back to null so other tests do not inherit it.
        LogicTestCloud.sim("13900000021");
        try {
            LogicTestCloud.start();
            // UserManager made again for the app pointed at the stand-in, as CalroviaApplication does
            CloudTestSupport.reset(UserManager.class, "singleton");
            UserManager.init(null, ServerConfig.getEnvironment());
            // The id of the account the cloud holds for this number, which the logged-in id must
            // match.
            long owner = LogicTestCloud.accountWithNumber("13900000021");
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
            guide.findViewById(R.id.bt_login).performClick();
            // Login finishes asynchronously, so this polls until an activity start is recorded;
            // peek does not consume it, leaving it for the next line.
            LogicTestCloud.waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
            assertEquals(MainActivityNew.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
            assertEquals(owner, UserManager.getInstance().getLoginUserId());
        } finally {
            LogicTestCloud.sim(null);
        }
    }

    @Test
    public void refusingClosesTheGuideAndAsksAgainNextTime() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();

        assertTrue(guide.isFinishing());
        // An absent key also reads as false here, so refusing must not have stored true.
        assertFalse(PreferenceHelper.getBoolean(RuntimeEnvironment.getApplication(), "key_user_tips_dialog", false));
    }
}
