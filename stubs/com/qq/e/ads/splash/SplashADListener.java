/*
 * Stand-in for the ad SDK's splash-ad listener (an ad SDK that no registry reachable here serves).
 * It is a stand-in: no ad is ever shown here; only the callbacks the app implements.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/** Told what a splash ad does. */
public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADExposure();

    void onADTick(long millisUntilFinished);
}
