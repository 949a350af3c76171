package gz.calrovia.lsecg.logic.user.manager;

/**
 * type tells what changed about the user.
 */
public interface UserChangeCallback {
    void onUserChanged(String userId, int type);
}
