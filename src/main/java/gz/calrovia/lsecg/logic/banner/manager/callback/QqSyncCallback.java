package gz.calrovia.lsecg.logic.banner.manager.callback;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

/**
 * Sync of QQ health data for the login user.
 */
public interface QqSyncCallback extends LogicCallback {
    void syncQqData(String target);

    /**
     * time is the sync time in epoch milliseconds.
     */
    void onQqSyncSuccess(long time);

    void onQqSyncError(String msg, int code);
}
