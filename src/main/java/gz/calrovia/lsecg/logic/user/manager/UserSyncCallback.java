/*
 * One callback giving a synced user's id and an integer type.
 */
package gz.calrovia.lsecg.logic.user.manager;

public interface UserSyncCallback {
    void onUserSynced(String userId, int type);
}
