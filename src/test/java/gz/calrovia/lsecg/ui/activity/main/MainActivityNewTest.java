/*
 * Robolectric tests of the notice the main screen shows on a first start. A helper starts the
 * screen and lets delayed work run. Each test then taps one of the notice's buttons and checks the
 * stored isFirst flag and whether the activity is finishing.
 */
package gz.calrovia.lsecg.ui.activity.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrovia.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import gz.calrovia.lsecg.R;

/**
 * The first-run notice on the main screen: accepting it is stored, refusing it closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    /**
     * Builds the screen from MainActivityNew.newIntent with false and moves it through create,
     * start and resume.
     */
    private MainActivityNew startMain() {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class,
                MainActivityNew.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // Advances the main looper's clock by 500 ms so posted and delayed start-up work runs
        // before the test looks for the buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    @Test
    public void acceptingTheFirstRunNoticeIsStoredAndClosesIt() {
        MainActivityNew main = startMain();
        assertNotNull(main.findViewById(R.id.btn_sure));

        main.findViewById(R.id.btn_sure).performClick();
        // getBoolean defaults to true, so reading false means a false value was stored by the
        // accept button.
        assertFalse(PreferenceHelper.getBoolean(RuntimeEnvironment.getApplication(), "isFirst", true));
        // Null means the notice's view is gone from the activity's hierarchy.
        assertNull(main.findViewById(R.id.btn_sure));
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusingTheFirstRunNoticeClosesTheApp() {
        MainActivityNew main = startMain();
        main.findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
        // Still reads true, through the default or a stored true, so refusing does not record the
        // notice as seen.
        assertTrue(PreferenceHelper.getBoolean(RuntimeEnvironment.getApplication(), "isFirst", true));
    }
}
