package com.calrovia.component.usermanager.net.callback;

/**
 * Result of UserManager.syncFromServer. UserManager reports through onSyncResult / onFailure;
 * implementers receive them in onSyncSuccess / onSyncFailed.
 */
public interface SyncCallback {
    void onSyncSuccess(boolean success);

    void onSyncFailed(int code, String msg);

    default void onSyncResult(boolean success) {
        onSyncSuccess(success);
    }

    default void onFailure(int code, String msg) {
        onSyncFailed(code, msg);
    }
}
