/*
 * Sends feedback through FeedbackManager three times and checks each outcome: a logged-in user's
 * text succeeds, a blank text comes back as 400, and after the account is cleared the send comes
 * back as 401. The listener writes each outcome into a one-slot array. The send helper empties the
 * slot before each call and then waits for the listener to fill it, so the three sends must run
 * one after another.
 */
package gz.calrovia.lsecg.logic.feedback.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calrovia.businesslogic.account.manager.LSAccountManager;

import gz.calrovia.lsecg.logic.LogicTestCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;

/**
 * The feedback screen's send: the text with flags, log and picture URLs reaches the feedback service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part alone, without the app's start
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackManagerTest {
    /**
     * A one-slot array so the anonymous listener can write to it. It holds "sent" on success, or
     * the error code as text, so code 400 is stored as "400".
     */
    private final String[] result = new String[1];
    private final OnFeedbackSendListener listener = new OnFeedbackSendListener() {
        @Override
        public void onSendSuccess() {
            result[0] = "sent";
        }

        @Override
        public void onSendFailed(String errMsg, int errCode) {
            result[0] = String.valueOf(errCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        LogicTestCloud.start();
    }

    @Test
    public void feedbackIsSentAndEmptyOrAnonymousIsRefused() {
        FeedbackManager manager = new FeedbackManager();
        LogicTestCloud.login("feedback-user");
        send(manager, "The band loses its connection at night");
        assertEquals("sent", result[0]);

        send(manager, " ");
        assertEquals("400", result[0]);

        // Clearing the stored account makes the next send anonymous, and the service refuses it
        // with 401.
        LSAccountManager.getInstance().clearAccountInfo();
        send(manager, "Hello");
        assertEquals("401", result[0]);
    }

    private void send(FeedbackManager manager, String content) {
        result[0] = null;
        manager.send(0, content, 1, 0, "{\"zip\":\"https://files/1\"}", Arrays.asList("https://files/2"), listener,
                "Pixel", "14", "2.5.0");
        LogicTestCloud.waitFor(() -> result[0] != null);
    }
}
