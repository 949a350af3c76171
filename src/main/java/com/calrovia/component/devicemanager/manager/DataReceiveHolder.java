/*
 * Holds the two listeners in volatile fields and relays SDK callbacks to them. Each callback first
 * copies the field into a local, so a listener cleared on another thread between the null check
 * and the call cannot cause a NullPointerException. Device lookups normalise the SDK's MAC by
 * removing colons and upper-casing it before querying DeviceDbHelper. ECG callbacks are forwarded
 * unconditionally. Connection changes and scale readings are resolved against the stored device
 * first.
 */
package com.calrovia.component.devicemanager.manager;

import android.content.Intent;

import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.bean.datareceive.WeightData;
import com.calrovia.component.devicemanager.callback.DataReceiveListener;
import com.calrovia.component.devicemanager.callback.DeviceListener;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.util.AppLog;
import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.ui.activity.device.utils.DeviceActions;

/**
 * What DeviceManager gives the SDK's data-receive service: it hands the measurements of the bound
 * devices on to the data listener (DeviceDataReceiver's proxy) and their connection changes to the
 * device listener, by device id, and to the screens by the DeviceActions broadcast.
 */
class DataReceiveHolder extends ReceiveDataCallback {

    /**
     * volatile so a listener set on one thread is seen by callbacks running on another.
     */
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

    /** The broadcast carries the state and the device's MAC as stored ("DEVICE_MAC"). */
    @Override
    public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
        // For example "aa:bb:cc:dd:ee:ff" is looked up as "AABBCCDDEEFF"; a null broadcastId skips
        // the lookup and leaves device null.
        Device device = broadcastId == null ? null : DeviceDbHelper.getDeviceByMac(broadcastId.replace(":", "").toUpperCase());
        // The broadcast goes out even for an unknown device, carrying the raw broadcastId instead
        // of the stored MAC.
        AppContext.getContext().sendBroadcast(new Intent(DeviceActions.ACTION_CONNECT_STATE_CHANGED)
                .putExtra("DEVICE_CONNECT_STATE", state).putExtra("DEVICE_MAC", device != null ? device.getMac() : broadcastId));
        DeviceListener listener = deviceListener;
        if (listener != null) {
            // Listeners get the stored device id when the device is known; otherwise they get the
            // raw broadcastId.
            listener.onDeviceConnectStateChange(device != null ? device.getId() : broadcastId, state);
        }
    }

    @Override
    public void onReceiveWatchSummaryEcg(PedometerEcgSummaryData data) {
        // ECG data is passed on whether or not the sender is a stored device; nothing happens
        // while no data listener is set.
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

    /**
     * A bound scale's reading (C7: weight x 100, time in seconds, impedance; big-endian hex) goes on
     * as the login user's weighing.
     */
    @Override
    public void onReceiveWechatMeasureData(LsDeviceInfo deviceInfo, PacketProfile type, String data) {
        // Logs every call before any check, so dropped readings still appear in the log; a null
        // deviceInfo logs "null" as the MAC.
        AppLog.info("wechat measure data of " + (deviceInfo == null ? null : deviceInfo.getMacAddress()) + " " + type + ": " + data);
        DataReceiveListener listener = dataListener;
        Device device = deviceInfo == null ? null : DeviceDbHelper.getDeviceByMac(deviceInfo.getMacAddress().replace(":", "").toUpperCase());
        // The parser below reads hex characters 2 to 17, so anything shorter than 18 characters is
        // dropped. Readings are also dropped if there is no listener, if the device is unknown or
        // not a scale, or if the packet is not C7.
        if (listener == null || device == null || !device.isWeight() || type != PacketProfile.PEDOMETER_DATA_C7 || data == null || data.length() < 18) {
            return;
        }
        // The reading is credited to the logged-in user; without a stored DeviceUser for this
        // device and user, user number 1 is used.
        long userId = LSAccountManager.getInstance().getUserIdWithLong();
        DeviceUser user = DeviceDbHelper.getDeviceUser(device.getId(), userId);
        WeightData weight = new WeightData();
        weight.setDeviceId(device.getId());
        weight.setBroadcastId(deviceInfo.getBroadcastID());
        weight.setUserId(userId);
        weight.setUserNo(user == null ? 1 : user.getUserNo());
        // The first two characters are skipped; for example "1C84" in characters 2-5 gives 7300,
        // i.e. 73.00. A non-hex character makes the parse throw NumberFormatException, so no
        // reading is passed on.
        weight.setWeight(Integer.parseInt(data.substring(2, 6), 16) / 100.0);
        // Eight hex characters, read as a long so large values do not overflow an int.
        weight.setMeasurementTime(Long.parseLong(data.substring(6, 14), 16));
        // Four hex characters, stored as parsed with no scaling.
        weight.setResistance50K(Integer.parseInt(data.substring(14, 18), 16));
        listener.onReceiveWeightData(weight);
    }
}
