/*
 * Answers questions about the device: whether this is the main thread, notification and contact
 * permissions, location services and providers. It also opens this app's system settings page.
 * isLocationSupported reads the context stored by init, so it returns false until init or
 * initSystemInfo has run. The other checks take a context on each call.
 */
package gz.calrovia.lsecg.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;

import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.calrovia.utils.DeviceInfoProvider;

/**
 * The phone's features, permissions and system settings.
 */
public final class SystemUtil {
    /**
     * Holds the application context where there is one, so a static reference does not keep an
     * activity alive.
     */
    private static Context appContext;

    private SystemUtil() {
    }

    public static void init(Context context) {
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void initSystemInfo(Context context) {
        init(context);
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null here and so counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getDeviceId() {
        return DeviceInfoProvider.getDeviceId();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Whether the phone has a location service at all. */
    public static boolean isLocationSupported() {
        // Only tells whether a location service exists, not whether any provider is switched on.
        return appContext != null && appContext.getSystemService(Context.LOCATION_SERVICE) != null;
    }

    /** Whether GPS or network location is switched on. */
    public static boolean isLocationAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean canReadContacts(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Reads one contact, which makes systems that ask on first use ask for the permission. */
    public static void tryReadContacts(Context context) {
        Cursor cursor = null;
        try {
            // The rows are never read; the query is made only for its side effect.
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID}, null, null, null);
        } catch (RuntimeException ignored) {
            // refused: the screen asks again later
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Opens the system page of this app's settings. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
