/*
 * Sends a firmware file to a band through the SDK and tracks each device's upgrade. Live states
 * sit in a map while transfers run, and the final result of each transfer goes to
 * SharedPreferences. A shared counter of running transfers controls DeviceManager.isUpdating. The
 * flag is set when any transfer starts and cleared only when the last one ends; data receive is
 * then restarted. Callback results are posted to the main thread.
 */
package com.calrovia.component.devicemanager.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calrovia.ble.RequestParsedCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.business.sync.DeviceSendCentre;
import com.calrovia.component.devicemanager.callback.OtaCallback;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;
import com.calrovia.component.devicemanager.thread.MainThreadExecutor;
import com.calrovia.foundation.AppContext;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Firmware upgrades of bands: the firmware file is sent to the band while data receive is paused,
 * and the state of each device's upgrade is kept for getUpgradeStatus (how the last one ended is
 * kept across restarts). Results reach the callback on the main thread.
 */
class OtaHelper {

    /** Codes of a refused upgrade. */
    static final int ERROR_DEVICE_NOT_FOUND = 101;
    static final int ERROR_FILE_NOT_FOUND = 103;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile OtaHelper instance;
    private static final String PREFS = "calrovia_device_ota";
    /** Upgrades running now. */
    private final Map<String, DeviceUpgradeStatus> states = new ConcurrentHashMap<>();
    /** Transfers that have not ended yet. */
    private final AtomicInteger running = new AtomicInteger();

    private OtaHelper() {
    }

    static OtaHelper getInstance() {
        if (instance == null) {
            synchronized (OtaHelper.class) {
                if (instance == null) {
                    instance = new OtaHelper();
                }
            }
        }
        return instance;
    }

    void upgradeDevice(Activity activity, final String deviceId, String path, final OtaCallback callback) {
        Device device = DeviceDbHelper.getDevice(deviceId);
        File file = path == null ? null : new File(path);
        // The device is checked first, so a missing device reports ERROR_DEVICE_NOT_FOUND even
        // when the file is missing too; a null path counts as a missing file.
        if (device == null || file == null || !file.exists()) {
            final int code = device == null ? ERROR_DEVICE_NOT_FOUND : ERROR_FILE_NOT_FOUND;
            notifyFail(callback, code, device == null ? "Device Not Found !" : "Firmware file not found: " + path);
            return;
        }
        final DeviceManager manager = DeviceManager.getInstance();
        // The counter goes up before the transfer begins, so a transfer that ends at once cannot
        // take it below zero.
        running.incrementAndGet();
        manager.isUpdating = true;
        states.put(deviceId, DeviceUpgradeStatus.UPGRADING);
        LsDeviceInfo info = DeviceIdHelper.convertToLsDeviceInfo(device);
        // The second argument is the current Unix time in seconds, truncated to int.
        DeviceSendCentre.getInstance().sendOtaFile(info, (int) (System.currentTimeMillis() / 1000), file, new RequestParsedCallback<Object>() {
            @Override
            public void onSuccess(Object result, LsDeviceInfo deviceInfo) {
                finish(deviceId, DeviceUpgradeStatus.UPGRADE_SUCCESS);
                if (callback != null) {
                    MainThreadExecutor.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onFail(int errorCode) {
                finish(deviceId, DeviceUpgradeStatus.UPGRADE_FAILURE);
                notifyFail(callback, errorCode, "upgrade failed");
            }

            @Override
            public void progress(final int total, final int current) {
                // The total > 0 check avoids a division by zero; integer division rounds down,
                // e.g. total 400 and current 150 report 37.
                if (callback != null && total > 0) {
                    MainThreadExecutor.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(current * 100 / total);
                        }
                    });
                }
            }
        });
    }

    /**
     * Prefers the live state of a running upgrade over the stored result. It returns null for a
     * device with neither.
     */
    DeviceUpgradeStatus getUpgradeStatus(String deviceId) {
        String ended = prefs().getString(deviceId, null);
        // The stored string is always written by finish from status.name(), so valueOf reads it
        // back as the same constant.
        return states.containsKey(deviceId) ? states.get(deviceId) : ended == null ? null : DeviceUpgradeStatus.valueOf(ended);
    }

    /** Whether a bound device's last upgrade failed, so it can go on from there. */
    boolean isResumable() {
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (DeviceUpgradeStatus.UPGRADE_FAILURE.name().equals(e.getValue()) && DeviceDbHelper.getDevice(e.getKey()) != null) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the device's upgrade state; a transfer that is running still ends on its own. */
    void cancelOta(Device device) {
        if (device != null) {
            states.remove(device.getId());
            prefs().edit().remove(device.getId()).apply();
        }
    }

    /**
     * The result is stored before the live state is removed, so a concurrent getUpgradeStatus sees
     * UPGRADING or the final result, never null.
     */
    private void finish(String deviceId, DeviceUpgradeStatus status) {
        prefs().edit().putString(deviceId, status.name()).apply();
        states.remove(deviceId);
        // Example: with two transfers running, the first to end takes the counter to 1 and
        // returns; only the second reaches 0, clears isUpdating and restarts data receive.
        if (running.decrementAndGet() > 0) {
            return;
        }
        DeviceManager manager = DeviceManager.getInstance();
        manager.isUpdating = false;
        manager.restartDataReceive("ota end");
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void notifyFail(final OtaCallback callback, final int code, final String msg) {
        if (callback != null) {
            MainThreadExecutor.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(code, msg);
                }
            });
        }
    }
}
