/*
 * Checks the jump router end to end under Robolectric. With no action registered, a jump reports
 * failure. Once a DefaultJumpAction is registered, navigating with an IntentBuilder starts the
 * target activity from the application context. The started intent is then read back through
 * IntentExtras, showing that each value put on the builder arrives and can be read with the
 * expected type.
 */
package com.calrovia.jumpaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calrovia.jumpaction.action.JumpAction;
import com.calrovia.jumpaction.action.impl.DefaultJumpAction;
import com.calrovia.jumpaction.builder.IntentBuilder;
import com.calrovia.jumpaction.extras.IntentExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class JumpRouterTest {

    @Test
    public void aRegisteredRouterStartsTheTargetWithItsExtras() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering null clears any action an earlier test left on the shared singleton, so the
        // following jump has nothing to dispatch to and must return false.
        JumpRouter.getInstance().register(null);
        assertFalse(JumpRouter.getInstance().jump(new JumpAction(Activity.class, app)));

        JumpRouter.getInstance().register(new DefaultJumpAction()); // as StartupInitializer.initJumpAction
        IntentBuilder jump = new IntentBuilder(Activity.class, app)
                .put("title", "Help").put("KEY_SELECT_INDEX", "42").put("flag", true);
        assertTrue(JumpRouter.getInstance().navigate(jump));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0); // not from an activity
        assertEquals("Help", IntentExtras.getString2("title", started, null));
        // The index was put as the string "42", yet the test expects getInt2 to read it as the int
        // 42; the missing key on the next line gets its given default of -1.
        assertEquals(42, IntentExtras.getInt2("KEY_SELECT_INDEX", started, 0));
        assertTrue(IntentExtras.getBoolean2("flag", started, false));
        assertEquals(-1, IntentExtras.getInt2("missing", started, -1));
    }
}
