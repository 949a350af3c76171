package gz.calrovia.lsecg.logic.eventreport.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.calrovia.utils.PreferenceHelper;

import gz.calrovia.lsecg.logic.LogicTestCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Usage events are buffered and uploaded; the report service registers the user on an upload.
 * Nothing is sent for an empty buffer, and events stay buffered when an upload fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part alone, without the app's start
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EventReportManagerTest {
    private Context context;
    private String domain;

    @Before
    public void setUp() throws Exception {
        domain = LogicTestCloud.start().getDomain();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void eventsStayBufferedUntilAnUploadSucceeds() {
        AccountInfo user = LogicTestCloud.login("event-user");
        String key = "event_report_registration_" + user.getUserId();
        EventReportManager manager = new EventReportManager();

        // an end without its begin adds nothing, so nothing goes up
        manager.addEndTimeEvent("user_use_time", System.currentTimeMillis());
        manager.uploadReport(100);
        settle();
        assertNull(PreferenceHelper.getString(context, key, null));

        manager.addBeginTimeEvent("user_use_time", 1000L);
        manager.addEndTimeEvent("user_use_time", 61000L);
        LogicTestCloud.useDomain("127.0.0.1:1");
        manager.uploadReport(100);
        settle();
        assertNull(PreferenceHelper.getString(context, key, null));

        // the kept event goes up once the server is reachable
        LogicTestCloud.useDomain(domain);
        manager.uploadReport(100);
        LogicTestCloud.waitFor(() -> PreferenceHelper.getString(context, key, null) != null);

        EventReportManager.cleanRegistrationId(Long.parseLong(user.getUserId()));
        assertNull(PreferenceHelper.getString(context, key, null));
    }

    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        LogicTestCloud.waitFor(() -> System.currentTimeMillis() > end);
    }
}
