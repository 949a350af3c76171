/*
 * Callback receiving the chosen splash entry or a numeric error code.
 */
package gz.calrovia.lsecg.logic.splash.manager;

import gz.calrovia.lsecg.logic.splash.dto.SplashInfo;

public interface SplashInfoCallback {
    void onSplashReady(SplashInfo splashInfo);
    void onSplashError(int msg);
}
