package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Wi-Fi network a device was configured for.
 */
public class WiFiCfg {

    private String ssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
