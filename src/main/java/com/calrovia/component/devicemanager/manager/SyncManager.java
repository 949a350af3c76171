package com.calrovia.component.devicemanager.manager;

import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.net.DeviceNetManager;
import com.calrovia.component.devicemanager.net.NetCallback;
import com.calrovia.component.devicemanager.thread.MainThreadExecutor;
import com.calrovia.component.devicemanager.util.AppLog;

import java.util.List;
import java.util.UUID;

/**
 * Keeps local device changes and the server in step: changed settings are stored with their upload
 * flag cleared and sent UPLOAD_DELAY_MS after the last change; syncAll also downloads what
 * changed on the server.
 */
class SyncManager {

    static final long UPLOAD_DELAY_MS = 2000L;

    private static final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            uploadSettings();
        }
    };

    private SyncManager() {
    }

    static void syncAll() {
        MainThreadExecutor.runInBackground(uploadTask);
        DeviceManager.getInstance().syncFromServer(null);
    }

    /**
     * Stores the Cfg of a device as its one setting of that class and queues the upload.
     */
    static void updateDeviceSettingUnique(String deviceId, Class cfgType, String cfgJson) {
        DeviceSetting setting = DeviceDbHelper.getDeviceSetting(deviceId, cfgType.getSimpleName());
        if (setting == null) {
            setting = new DeviceSetting();
            setting.setId(UUID.randomUUID().toString().replace("-", ""));
            setting.setDeviceId(deviceId);
            setting.setSettingClass(cfgType.getSimpleName());
        }
        setting.update(cfgJson);
        addToQueue(DeviceSetting.class.getSimpleName());
    }

    /**
     * Queues the upload of the changed rows of a table; changes within UPLOAD_DELAY_MS go in one
     * upload.
     */
    static void addToQueue(String tableName) {
        if (!DeviceSetting.class.getSimpleName().equals(tableName)) {
            return;
        }
        MainThreadExecutor.removeCallbacks(uploadTask);
        MainThreadExecutor.postDelayed(uploadTask, UPLOAD_DELAY_MS);
    }

    private static void uploadSettings() {
        if (!LSAccountManager.getInstance().haslogin()) {
            return;
        }
        final List<DeviceSetting> settings = DeviceDbHelper.getUnsyncedDeviceSettings();
        if (settings.isEmpty()) {
            return;
        }
        DeviceNetManager.getInstance().uploadDeviceSettings(settings, new NetCallback() {
            @Override
            public void onSuccess() {
                MainThreadExecutor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // a setting changed again meanwhile stays queued
                        for (DeviceSetting sent : settings) {
                            DeviceSetting current = DeviceDbHelper.getDeviceSetting(sent.getDeviceId(), sent.getSettingClass());
                            if (current != null && current.getUpdated() == sent.getUpdated()) {
                                current.setUploadFlag(true);
                                DeviceDbHelper.saveDeviceSetting(current);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(String msg, int code) {
                AppLog.info("upload device settings failed: " + code + " " + msg);
            }
        });
    }
}
