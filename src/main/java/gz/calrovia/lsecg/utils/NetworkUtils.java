/*
 * Looks up the active network through ConnectivityManager in one private helper that the
 * availability check and the type name share. A null context, a missing service or no active
 * network all come back as null and count as offline.
 */
package gz.calrovia.lsecg.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrovia.foundation.AppContext;

/**
 * Whether the phone is online, and over which network.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppContext.getContext());
    }

    /** "wifi", "mobile", another network's type name in lower case, or "none". */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(AppContext.getContext());
        // A network that is known but not connected also reports none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Types other than wifi and mobile report their system type name in lower case; a null
        // name becomes "other".
        return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase();
    }
}
