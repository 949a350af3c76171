package com.calrovia.component.devicemanager.net;

import com.calrovia.component.devicemanager.net.bean.MatchingWifi;

/**
 * The Wi-Fi configuration method the server knows for a device.
 */
public interface MatchingWifiCallback {

    void onSuccess(MatchingWifi wifiConfig);

    void onFail(String errMsg, int errCode);
}
