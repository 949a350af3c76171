package com.calrovia.component.devicemanager.callback;

import com.calrovia.component.devicemanager.constant.LSEWifiConfigType;
import com.calrovia.component.devicemanager.constant.WifiConfigCode;

/**
 * 设备配网结果
 */
public interface DeviceSettingCallbackExt {

    /**
     * @param configTime 服务器应答后到出结果所用的秒数
     */
    void onConfigResult(WifiConfigCode code, LSEWifiConfigType type, int configTime, String msg);
}
