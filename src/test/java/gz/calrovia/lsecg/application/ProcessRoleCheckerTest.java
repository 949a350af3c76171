/*
 * Checks, under Robolectric with a bare Application so the app's own start does not run, that the
 * shared process-role checker, once initialised with the test application, reports the running
 * process as the main process.
 */
package gz.calrovia.lsecg.application;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class ProcessRoleCheckerTest {
    @Test
    public void theAppsOwnProcessIsTheMainProcess() {
        ProcessRoleChecker checker = ProcessRoleChecker.getInstance();
        checker.init(RuntimeEnvironment.getApplication());
        assertTrue(checker.isMainProcess());
    }
}
