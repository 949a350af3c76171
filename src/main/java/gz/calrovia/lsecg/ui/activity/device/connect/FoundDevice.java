/*
 * Holds one scan result together with the list's selection flag. Results are ordered by signal
 * strength, strongest first, so sorting a list puts the best-received device at the top.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.support.annotation.NonNull;

import com.calrovia.component.devicemanager.bean.LSEDeviceInfo;

/**
 * 搜索到的设备：搜索列表中的一行。排序时信号强（rssi 大）的在前。
 */
public class FoundDevice implements Comparable<FoundDevice> {

    private String macAddress;
    private String deviceName;
    private String deviceType;
    private String deviceId;
    private int rssi;
    /**
     * Set by DeviceListAdapter: a tap marks the tapped row true and every other row false.
     */
    private boolean selected;
    private LSEDeviceInfo deviceInfo;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public LSEDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(LSEDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public int compareTo(@NonNull FoundDevice other) {
        // Descending by rssi. With this at -45 and other at -70, other.rssi < rssi gives -1, so
        // this sorts first. Equal values give 0, which leaves their relative order to the sort.
        return other.rssi < rssi ? -1 : (other.rssi == rssi ? 0 : 1);
    }
}
