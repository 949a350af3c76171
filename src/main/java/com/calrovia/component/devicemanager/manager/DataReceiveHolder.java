package com.calrovia.component.devicemanager.manager;

import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.component.devicemanager.callback.DataReceiveListener;
import com.calrovia.component.devicemanager.callback.DeviceListener;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.util.AppLog;

/**
 * What DeviceManager gives the SDK's data-receive service: it hands the measurements of the bound
 * devices on to the data listener (DeviceDataReceiver's proxy) and their connection changes to the
 * device listener, by device id.
 */
class DataReceiveHolder extends ReceiveDataCallback {

    private volatile DataReceiveListener dataListener;
    private volatile DeviceListener deviceListener;

    void setDataListener(DataReceiveListener listener) {
        this.dataListener = listener;
    }

    DataReceiveListener getDataListener() {
        return dataListener;
    }

    void setDeviceListener(DeviceListener listener) {
        this.deviceListener = listener;
    }

    @Override
    public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
        DeviceListener listener = deviceListener;
        if (listener != null) {
            Device device = broadcastId == null ? null : DeviceDbHelper.getDeviceByMac(broadcastId.replace(":", "").toUpperCase());
            listener.onDeviceConnectStateChange(device != null ? device.getId() : broadcastId, state);
        }
    }

    @Override
    public void onReceiveWatchSummaryEcg(PedometerEcgSummaryData data) {
        DataReceiveListener listener = dataListener;
        if (listener != null) {
            listener.onReceiveWatchSummaryEcg(data);
        }
    }

    @Override
    public void onReceiveWatchEcg(PedometerEcgData data) {
        DataReceiveListener listener = dataListener;
        if (listener != null) {
            listener.onReceiveWatchEcg(data);
        }
    }

    @Override
    public void onReceiveWatchEcgRealtimeStatus(PedometerEcgStatus status) {
        DataReceiveListener listener = dataListener;
        if (listener != null) {
            listener.onReceiveWatchEcgRealtimeStatus(status);
        }
    }

    @Override
    public void onReceiveWatchRealtimeEcg(PedometerEcgData data) {
        DataReceiveListener listener = dataListener;
        if (listener != null) {
            listener.onReceiveWatchRealtimeEcg(data);
        }
    }

    @Override
    public void onReceiveWechatMeasureData(LsDeviceInfo deviceInfo, PacketProfile type, String data) {
        AppLog.info("wechat measure data of " + (deviceInfo == null ? null : deviceInfo.getMacAddress()) + " " + type + ": " + data);
    }
}
