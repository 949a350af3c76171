package com.calrovia.component.devicemanager.net.bean;

/**
 * How a device takes its Wi-Fi settings: 0 old, 1 AirKiss, 2 SmartLink, 3 both.
 */
public class MatchingWifi {

    private String deviceId;
    private int wifiConfigType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getWifiConfigType() {
        return wifiConfigType;
    }

    public void setWifiConfigType(int wifiConfigType) {
        this.wifiConfigType = wifiConfigType;
    }
}
