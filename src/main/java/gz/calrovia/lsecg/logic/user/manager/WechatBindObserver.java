package gz.calrovia.lsecg.logic.user.manager;

/**
 * Told when the WeChat binding of the login user has changed, so the screen syncs its state again.
 */
public interface WechatBindObserver {
    void refreshSync();
}
