package gz.calrovia.lsecg.logic.user.manager;

import gz.calrovia.lsecg.logic.user.database.module.AppConfigProperties;

/**
 * Told when the app config has been loaded from the server. Both methods have empty defaults, so
 * a screen that only takes the UserManagerCallback events may implement this type too.
 */
public interface AppConfigListener {
    default void onAppConfigLoaded(AppConfigProperties config) {
    }

    default void onAppConfigFailed(String message, int code) {
    }
}
