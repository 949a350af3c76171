package gz.calrovia.lsecg.logic.banner.manager.callback;

/**
 * Sync of QQ health data for the login user.
 */
public interface QqSyncCallback {
    void syncQqData(String target);

    /**
     * time is the sync time in epoch milliseconds.
     */
    void onQqSyncSuccess(long time);

    void onQqSyncError(String msg, int code);
}
