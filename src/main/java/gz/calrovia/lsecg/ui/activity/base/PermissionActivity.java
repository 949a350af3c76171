/*
 * The check runs on every resume while requireCheck is true. Missing permissions are requested,
 * and the answer arrives in onRequestPermissionsResult. That method either finishes with
 * PERMISSIONS_GRANTED or clears requireCheck and shows the notice, so the resume that follows the
 * system prompt does not ask again. The settings button sets requireCheck again and leaves the
 * page, so the resume on return re-checks and may finish or ask once more. Callers open it with
 * start and read the code in onActivityResult.
 */
package gz.calrovia.lsecg.ui.activity.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.utils.SystemUtil;

/**
 * 权限申请页：启动后向系统申请 REQUIRED_PERMISSIONS 中尚未授予的权限。
 * 全部授予时以 PERMISSIONS_GRANTED 结束；被拒绝时提示去设置或退出，退出以 PERMISSIONS_DENIED 结束。
 */
public class PermissionActivity extends Activity {
    /** Location: the Bluetooth scan for the band and scale, and the weather city. */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * These values go to setResult and reach the caller as the resultCode of onActivityResult.
     */
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * This holds the application context, so it can live as long as the page.
     */
    private PermissionChecker checker;
    /** False while the denial notice is up, so resuming does not ask again at once. */
    private boolean requireCheck;

    /**
     * requestCode belongs to the caller and is handed back with the result.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        checker = new PermissionChecker(this);
        // This starts out true, so the first onResume runs the check.
        requireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!requireCheck) {
            return;
        }
        // The whole list is requested, not only the missing entries. Permissions already held come
        // back as granted.
        if (checker.lacksPermissions(REQUIRED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, PERMISSION_REQUEST_CODE);
        } else {
            finishWith(PERMISSIONS_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to any other request are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An interrupted request comes back with empty arrays and counts as not granted.
        if (grantResults.length > 0 && allGranted(grantResults)) {
            requireCheck = true;
            finishWith(PERMISSIONS_GRANTED);
        } else {
            requireCheck = false;
            showMissingPermissionDialog();
        }
    }

    /**
     * An empty array would count as all granted, which is why the caller checks the length first.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showMissingPermissionDialog() {
        // The notice cannot be cancelled, so only its two buttons leave it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setCancelable(false)
                .setNegativeButton(R.string.permission_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWith(PERMISSIONS_DENIED);
                    }
                })
                .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again when the user comes back from the settings screen.
                        requireCheck = true;
                        // The settings screen covers this page. When the user returns, onResume
                        // checks again.
                        SystemUtil.openAppSettings(PermissionActivity.this);
                    }
                })
                .show();
    }

    /**
     * setResult comes before finish so that the code reaches the caller.
     */
    private void finishWith(int result) {
        setResult(result);
        finish();
    }
}
