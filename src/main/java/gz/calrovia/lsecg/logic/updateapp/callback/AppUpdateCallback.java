package gz.calrovia.lsecg.logic.updateapp.callback;

import gz.calrovia.lsecg.logic.updateapp.module.AppUpdateInfo;

/**
 * Result of AppUpdateManager.checkAppUpdate.
 */
public interface AppUpdateCallback {
    void onNewVersion(AppUpdateInfo versionInfo);

    /**
     * No update is offered; msg and errorCode tell why when the check failed. The home screen
     * only takes new versions, so this has an empty default.
     */
    default void onNoNewVersion(String msg, int errorCode) {
    }
}
