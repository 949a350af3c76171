/*
 * Tests the screen that asks for permissions before the app goes on, driven under Robolectric.
 * Each test builds and sets up the activity, reads the permission request it made at start-up,
 * then feeds back a result and checks how the screen finishes and which result code it hands back.
 */
package gz.calrovia.lsecg.ui.activity.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionActivityTest {

    @Test
    public void grantedPermissionsEndTheGateWithGranted() {
        // setup() runs the activity through create, start and resume, so the permission request it
        // sends at start-up has already been recorded when the next line reads it.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PermissionActivity.REQUIRED_PERMISSIONS, request.requestedPermissions);

        // The application's shadow is granted both permissions too, so any check the activity
        // makes against the system agrees with the result array passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionActivity.REQUIRED_PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(activity.isFinishing());
        assertEquals(PermissionActivity.PERMISSIONS_GRANTED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedPermissionOffersSettingsOrQuitAndQuitEndsWithDenied() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Only the first permission is refused, which is enough to keep the gate from passing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!activity.isFinishing());

        // The negative button is the quit choice; the looper is idled after it so any work the
        // click queued runs before finishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(PermissionActivity.PERMISSIONS_DENIED, shadowOf(activity).getResultCode());
    }
}
