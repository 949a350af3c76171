package gz.calrovia.lsecg.ui.activity.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.calrovia.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gz.calrovia.lsecg.R;

/**
 * First run: the guide asks for the agreement once; agreeing is stored, refusing closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void agreeingIsStoredSoTheAgreementIsAskedOnce() {
        Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(RuntimeEnvironment.getApplication(), false, false)).setup();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        agreement.findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(agreement.isShowing());
        assertTrue(PreferenceHelper.getBoolean(RuntimeEnvironment.getApplication(), "key_user_tips_dialog", false));

        ShadowDialog.reset();
        Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(RuntimeEnvironment.getApplication(), false, false)).setup();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusingClosesTheGuideAndAsksAgainNextTime() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();

        assertTrue(guide.isFinishing());
        assertFalse(PreferenceHelper.getBoolean(RuntimeEnvironment.getApplication(), "key_user_tips_dialog", false));
    }
}
