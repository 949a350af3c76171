package gz.calrovia.lsecg.utils;

import com.calrovia.foundation.AppContext;
import com.calrovia.utils.PreferenceHelper;

/**
 * The app's settings without a context at hand (uses the application context).
 */
public final class PrefsUtil {
    private PrefsUtil() {
    }

    public static Long getLong(String key, Long defValue) {
        return PreferenceHelper.getLong(AppContext.getContext(), key, defValue == null ? 0L : defValue);
    }

    public static void putLong(String key, Long value) {
        PreferenceHelper.put(AppContext.getContext(), key, value);
    }
}
