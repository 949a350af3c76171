/*
 * Sets up Wi-Fi on a device. startConfig stops any earlier attempt, clears the matching-Wi-Fi log,
 * then asks the server through DeviceNetManager which setup ways the device supports. The reply is
 * parsed, one way is chosen, and either the SmartLink module or the shared LSAirKiss instance is
 * started. Success or failure reaches the stored callback on the main thread at most once, because
 * delivery nulls the callback, and the reported time counts whole seconds from the server reply.
 * An AirKiss success also stores the SSID as a WiFiCfg device setting and queues it for sync.
 */
package com.calrovia.component.devicemanager.manager;

import com.alibaba.fastjson.JSON;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.c;
import com.hiflying.smartlink.v7.a;
import com.calrovia.common.airkiss.LSAirKiss;
import com.calrovia.common.airkiss.LSAirKissCode;
import com.calrovia.common.airkiss.LSAirKissDelegate;
import com.calrovia.foundation.AppContext;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallbackExt;
import com.calrovia.component.devicemanager.bean.devicesetting.WiFiCfg;
import com.calrovia.component.devicemanager.constant.LSEWifiConfigType;
import com.calrovia.component.devicemanager.constant.WifiConfigCode;
import com.calrovia.component.devicemanager.thread.MainThreadExecutor;
import com.calrovia.component.devicemanager.util.AppLog;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.manager.log.FileLogUtils;
import com.calrovia.component.devicemanager.net.DeviceNetManager;
import com.calrovia.component.devicemanager.net.MatchingWifiCallback;
import com.calrovia.component.devicemanager.net.bean.MatchingWifi;
import com.calrovia.utils.IdGenerator;

class WifiConfigManager {

    private LSAirKiss airKiss;
    private a smartLink;
    /**
     * Callback for the current attempt; set by startConfig and nulled after the first result is
     * delivered.
     */
    private DeviceSettingCallbackExt callback;
    private LSEWifiConfigType wifiConfigType;
    private static volatile WifiConfigManager instance;

    private WifiConfigManager() {
    }

    static WifiConfigManager getInstance() {
        if (instance == null) {
            synchronized (WifiConfigManager.class) {
                if (instance == null) {
                    instance = new WifiConfigManager();
                }
            }
        }
        return instance;
    }

    static {
        // Loads the LSAirKiss native library when the class is initialized, before any instance
        // exists.
        System.loadLibrary("LSAirKiss");
    }

    /**
     * Stays zero until the server reply arrives, so a server failure reports a config time of 0.
     */
    private long startTime = 0;

    public void startConfig(final String deviceId, final  String ssid, final String password, DeviceSettingCallbackExt callback) {
        stop();
        clearLog();
        log("-----------------start config wifi-----------------");
        startTime = 0;
        this.callback = callback;
        DeviceNetManager.getInstance().matchingWifi(deviceId, ssid, new MatchingWifiCallback() {
            @Override
            public void onSuccess(MatchingWifi wifiConfig) {
                LSEWifiConfigType[] types = parseConfigTypes(wifiConfig.getWifiConfigType());
                log("start matching wifi, server callback successs, wifiConfigType=" + wifiConfig.getWifiConfigType() + "，callType=" + typesToString(types));
                wifiConfigType = selectConfigType(types);
                log("use wifi config way, " + typesToString(wifiConfigType));
                startTime = System.currentTimeMillis();

                // Only SmartLink starts the SmartLink module; Airkiss and Old both go to AirKiss
                // with different timeouts, and EasyLink starts neither.
                if (wifiConfigType == LSEWifiConfigType.SmartLink) {
                    startSmartLink(ssid, password);
                } else if (wifiConfigType != LSEWifiConfigType.EasyLink) {
                    startAirKiss(deviceId, ssid, password, wifiConfigType);
                }
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                log("start matching wifi, server callback fail, errMsg = " + errMsg + ", errCode = " + errCode + ", deviceId = " + deviceId + ", ssid = " + ssid);
                notifyFailure(WifiConfigCode.NET_ERR, errMsg);
            }
        });
    }

    /**
     * 解释服务器返回的支持的配网方式值
     */
    private LSEWifiConfigType[] parseConfigTypes(int wifiConfigTypeValue) {
        // 0 and unknown values fall back to Old; 3 lists both SmartLink and Airkiss.
        switch (wifiConfigTypeValue) {
            case 0: return new LSEWifiConfigType[]{ LSEWifiConfigType.Old };
            case 1: return new LSEWifiConfigType[]{ LSEWifiConfigType.Airkiss };
            case 2: return new LSEWifiConfigType[]{ LSEWifiConfigType.SmartLink };
            case 3: return new LSEWifiConfigType[]{ LSEWifiConfigType.SmartLink, LSEWifiConfigType.Airkiss };
            default: return new LSEWifiConfigType[]{ LSEWifiConfigType.Old};
        }
    }

    /**
     * The break leaves only the inner loop, so the last supported type in the list wins: for value
     * 3, [SmartLink, Airkiss] selects Airkiss. An empty list gives Old.
     */
    private LSEWifiConfigType selectConfigType(LSEWifiConfigType[] types) {
        LSEWifiConfigType[] avaiableTypes = new LSEWifiConfigType[]{ LSEWifiConfigType.SmartLink, LSEWifiConfigType.Airkiss, LSEWifiConfigType.Old};
        LSEWifiConfigType type = LSEWifiConfigType.Old;
        for (int i = 0; i < types.length; i++) {
            for (int j = 0; j < avaiableTypes.length; j++) {
                if (avaiableTypes[j] == types[i]) {
                    type = types[i];
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Any exception while starting is reported with the timeout code and the exception text as
     * message.
     */
    private void startSmartLink(String ssid, String password) {
        smartLink = a.g();
        smartLink.a(1000 * 120);//配网超时
        smartLink.a(true);
        try {
            // The one-argument callback reports success, b() reports a timeout failure, and a()
            // only logs.
            c smartLinkerListener = new c() {
                @Override
                public void a(SmartLinkedModule smartLinkedModule) {
                    log("SmartLinker config onLinked");
                    notifySuccess();
                }

                @Override
                public void a() {
                    log("SmartLinker config success");
                }

                @Override
                public void b() {
                    notifyFailure(WifiConfigCode.WIFI_CONFIG_TIMEOUT, "config wifi time out");
                    log("SmartLinker config timeout");
                }
            };
            smartLink.a(smartLinkerListener);
            //连接wifi
            smartLink.a(AppContext.getContext(), password, ssid);
        } catch (Exception e) {
            e.printStackTrace();
            log("SmartLinker config start error, " + e);
            notifyFailure(WifiConfigCode.WIFI_CONFIG_TIMEOUT, String.valueOf(e));
        }
    }

    private void startAirKiss(final String deviceId, final String ssid, String password, LSEWifiConfigType wifiConfigType) {
        // Airkiss gets a timeout of 120 and the Old way 60.
        if (wifiConfigType == LSEWifiConfigType.Airkiss) {
            LSAirKiss.shared().setTimeout(120);
        } else {
            LSAirKiss.shared().setTimeout(60);
        }
        LSAirKissDelegate mLSAirKissListener = new LSAirKissDelegate() {
            @Override
            public void airKissCallBack(LSAirKiss ls, LSAirKissCode lk) {
                log("AirKiss callback, config wifi, state =" + lk);
                // On success the SSID is saved before the callback fires; every other code is
                // reported as a timeout failure carrying the code's name.
                if (lk.equals(LSAirKissCode.Success)) {
                    saveSsid(deviceId, ssid);
                    notifySuccess();
                } else if (callback != null) {
                    notifyFailure(WifiConfigCode.WIFI_CONFIG_TIMEOUT, lk.name());
                }
            }
        };
        airKiss = LSAirKiss.shared();
        LSAirKiss.shared().setDelegate(mLSAirKissListener);
        LSAirKiss.shared().startConfig(ssid, password);
    }

    /**
     * Runs at the start of every startConfig; both references are nulled even when already null,
     * so the next attempt starts with neither set.
     */
    public void stop() {
        if (airKiss != null) {
            airKiss.stopConfig();
        }
        airKiss = null;

        if (smartLink != null) {
            smartLink.a((c) null);
            smartLink.e();
        }
        smartLink = null;
    }

    /**
     * Reuses the device's stored WiFiCfg setting or creates one with a fresh id, replaces its JSON
     * with a WiFiCfg holding only the SSID, then queues DeviceSetting for sync.
     */
    private void saveSsid(final String deviceId, final String ssid) {
        WiFiCfg wiFiCfg = new WiFiCfg();
        DeviceSetting deviceSetting = DeviceDbHelper.getDeviceSetting(deviceId, WiFiCfg.class.getSimpleName());
        if (deviceSetting == null) {
            deviceSetting = new DeviceSetting();
            deviceSetting.setId(IdGenerator.generate());
            deviceSetting.setDeviceId(deviceId);
        }
        deviceSetting.setSettingClass(WiFiCfg.class.getSimpleName());
        wiFiCfg.setSsid(ssid);
        deviceSetting.update(JSON.toJSONString(wiFiCfg));
        SyncManager.addToQueue(DeviceSetting.class.getSimpleName());
    }

    /**
     * callback is checked again on the main thread because an earlier posted result may already
     * have consumed it; configTime is taken when the result happens, not when it is delivered.
     */
    private void notifySuccess() {
        if (callback != null) {
            final int configTime = getConfigTime();
            MainThreadExecutor.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        log("wifi config callback success,configTime:" + configTime + "\r\n");
                        callback.onConfigResult(WifiConfigCode.WIFI_CONFIG_SUCCESS, wifiConfigType, configTime, "");
                        callback = null;
                    }
                }
            });
        }
    }

    private void notifyFailure(final WifiConfigCode code, final String message) {
        if (callback != null) {
            final int configTime = getConfigTime();
            MainThreadExecutor.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        log("wifi config callback fail, " + message + ",configTime:" + configTime + "\r\n");
                        callback.onConfigResult(code, wifiConfigType, configTime, message);
                        callback = null;
                    }
                }
            });
        }
    }


    /**
     * Whole seconds, truncated: a start 45.8 s ago gives 45.
     */
    private int getConfigTime() {
        return startTime == 0 ? 0 : (int) ((System.currentTimeMillis() - startTime) / 1000);
    }


    private void log(String text) {
        AppLog.verbose("writeLog:" + text);
        FileLogUtils.write(FileLogUtils.Type.MATCHING_WIFI, text);
    }

    /**
     * 清空日志
     */
    private void clearLog() {
        FileLogUtils.clear(FileLogUtils.Type.MATCHING_WIFI);
    }

    /**
     * Joins names with commas after removing 'LSEWifiConfigType' from each, so [SmartLink,
     * Airkiss] becomes 'SmartLink,Airkiss'.
     */
    private String typesToString(LSEWifiConfigType... types) {
        String text = "";
        for (int i = 0; i < types.length; i++) {
            LSEWifiConfigType type = types[i];
            text = text + (text.length() == 0 ? "" : ",") + type.name().replace("LSEWifiConfigType", "");
        }
        return text;
    }

}
