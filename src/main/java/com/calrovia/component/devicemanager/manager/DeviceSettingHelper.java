/*
 * Pushes user-chosen settings to connected wearables and scales over BLE, and stores each accepted
 * setting as JSON through SyncManager. Most setters hop onto a background worker, use
 * checkDeviceReady as a gate, and then take one of two paths. Newer devices get a request-based
 * command built by DeviceConfigConverter and sent with sendRequest. Older devices get a dedicated
 * LsBleManager update call. Results reach the caller through notifySuccess and notifyFailure,
 * which post to the main thread. The scale, battery and activation methods follow their own flows,
 * and some of them run on the caller's thread instead.
 */
package com.calrovia.component.devicemanager.manager;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnDeviceReadListener;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.ReqestComand;
import com.calrovia.ble.RequestCallback;
import com.calrovia.ble.bean.AppMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerDialPeaceInfo;
import com.calrovia.ble.bean.PedometerEncourage;
import com.calrovia.ble.bean.PedometerNightMode;
import com.calrovia.ble.bean.PedometerNoDisturbMode;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerSwimmingInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BindUserState;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PedometerEncourageType;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.PedometerScreenMode;
import com.calrovia.ble.bean.constant.PedometerWearingStyles;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;
import com.calrovia.ble.business.push.PushCentre;
import com.calrovia.ble.protobuf.bean.LSHSportRec;
import com.calrovia.ble.protocol.ProtocolCommand;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.callback.VoltageCallback;
import com.calrovia.component.devicemanager.bean.DeviceUserInfo;
import com.calrovia.component.devicemanager.bean.SportType;
import com.calrovia.component.devicemanager.bean.SreenContentInfo;
import com.calrovia.component.devicemanager.bean.WeatherData;
import com.calrovia.component.devicemanager.bean.devicesetting.CallReminderCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.DeviceUnitCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.EncourageCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.HeartrateSwitchCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSEDialModelCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSESwimmingInfoCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSSportItemsCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.MessageReminderCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.NightModeCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.NoDisturbModeCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.ScreenContentCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.ScreenDirectionCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.SedentaryCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.StepTargetCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.TimeFormatCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.WearStateCfg;
import com.calrovia.component.devicemanager.constant.DeviceSettingType;
import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.database.entity.DeviceStatus;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.store.DeviceBatteryStore;
import com.calrovia.component.devicemanager.manager.protocol.DeviceConfigConverter;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;
import com.calrovia.component.devicemanager.net.DeviceNetManager;
import com.calrovia.component.devicemanager.net.NetCallback;
import com.calrovia.component.devicemanager.net.bean.ActiveDeviceRespond;
import com.calrovia.component.devicemanager.net.ActiveDeviceCallback;
import com.calrovia.component.devicemanager.thread.MainThreadExecutor;
import com.calrovia.component.devicemanager.util.DeviceCleanupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类封装了保存设备设置项的方法
 * 用于设备设置流程的辅助方法
 */
class DeviceSettingHelper {

    /**
     * 设置设备能否发送通知到手环
     * @param device
     * @param enable
     */
    public static void setGattServiceType(Device device,boolean enable){
        // Enabled opens ALL GATT services and disabled narrows them to USER_DEFINED. The early
        // return keeps the two calls exclusive. The device is addressed by its converted MAC, the
        // same key the pedometer updates in this class use.
        if(enable){
            LsBleManager.getInstance().setEnableGattServiceType(device.getMacConvert(), GattServiceType.ALL);
            return;
        }
        LsBleManager.getInstance().setEnableGattServiceType(device.getMacConvert(),GattServiceType.USER_DEFINED);
    }

    /**
     * 设置来电提醒
     *
     * @param deviceId
     * @param enable   true 开启来电提缩 false 关闭来电提醒
     */
    public static void setCallReminder(final String deviceId, final boolean enable, final DeviceSettingCallback callback) {
        // The whole body runs on a background thread. checkDeviceReady has already reported its
        // own failure to the callback, so a null device only needs a plain return.
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                final Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                // The CallReminderCfg is saved before any BLE traffic. The stored value therefore
                // reflects the request even if the device later rejects it. setMessageRemind reads
                // a CallReminderCfg back through computeReminderFlag.
                CallReminderCfg callReminderCfg = new CallReminderCfg();
                callReminderCfg.setEnable(enable);
                saveDeviceSetting(deviceId, CallReminderCfg.class,JSON.toJSONString(callReminderCfg));
                LsBleManager bleManager = LsBleManager.getInstance();
                // Request-based devices take one combined reminder flag for both call and message
                // reminders, so the current message state must be folded in. Kind 0 marks this as
                // a call reminder change.
                if (DeviceIdHelper.isNewProtocol(device)) {
                    int flag = computeReminderFlag(deviceId,0,enable);
                    bleManager.sendRequest(DeviceIdHelper.getRequestAddress(device), DeviceConfigConverter.buildReminderCommand(flag), new RequestCallback() {
                        @Override
                        public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
                            // The GATT service type is switched only after the device has accepted
                            // the flag. On failure it stays as it was.
                            setGattServiceType(device,enable);
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            notifyFailure(errorCode,"failed to set call remind info to device....",callback);
                        }
                    });
                } else {
                    // On older devices, enabling first opens all GATT services and then sends the
                    // call reminder with the delay taken from the device's function record.
                    if(enable){
                        bleManager.setEnableGattServiceType(device.getMacConvert(), GattServiceType.ALL);
                        bleManager.updatePedometerCallRemind(device.getMacConvert(), true, device.getFunction().getCallRemindDelay(), new OnSettingListener() {
                            @Override
                            public void onSuccess(String s) {
                                notifySuccess(callback);
                            }

                            @Override
                            public void onFailure(int i) {
                                notifyFailure(i,"failed to set call remind info to device....",callback);
                            }
                        });
                    }else{
                        // Disabling sends no pedometer command on this path. Narrowing the GATT
                        // service type is the only change, and success is reported at once.
                        bleManager.setEnableGattServiceType(device.getMacConvert(),GattServiceType.USER_DEFINED);
                        notifySuccess(callback);
                    }
                }
            }
        });
    }



    /**
     * 设置表盘样式：NO_1 NO_2 etc.
     *
     * @param deviceId
     * @param type
     * @param callback
     */
    public static void setDialType(final String deviceId, final int type, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Unlike most setters here, this one has no request-based branch. Every ready
                // device goes through updatePedometerDialPeace.
                final Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                // The config is final so the success listener can serialize it. The config is
                // stored only after the device confirms.
                final LSEDialModelCfg dialModelCfg = new LSEDialModelCfg();
                dialModelCfg.setType(type);
                LsBleManager bleManager = LsBleManager.getInstance();
                // DeviceConfigConverter translates the integer dial type into the BLE dial enum
                // before it is wrapped for sending.
                PedometerDialPeaceInfo dialPeaceInfo = new PedometerDialPeaceInfo(DeviceConfigConverter.toDialPeaceType(dialModelCfg));
                bleManager.updatePedometerDialPeace(device.getMacConvert(), dialPeaceInfo, new OnSettingListener() {
                    @Override
                    public void onFailure(int i) {
                        notifyFailure(i,"setDialType error",callback);
                    }

                    @Override
                    public void onSuccess(String s) {
                        saveDeviceSetting(deviceId, LSEDialModelCfg.class,JSON.toJSONString(dialModelCfg));
                        notifySuccess(callback);
                    }
                });
            }
        });
    }

    /**
     * 发送天气信息
     *
     * @param deviceId
     * @param weatherData
     * @param callback
     */
    public static void setWeather(final String deviceId, final WeatherData weatherData, final DeviceSettingCallback callback) {
        // This is logged on the caller's thread before the background hop, so the entry appears
        // even when the device check later fails.
        DeviceManager.getInstance().logDeviceMessage("start set weather:"+weatherData);
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // The device must be Bluetooth-ready, known, of the supported product type and
                // connected, or the callback receives the matching failure code.
                Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                LsBleManager bleManager = LsBleManager.getInstance();
                // Weather is never saved to the database on either branch. It is only forwarded to
                // the device.
                if (DeviceIdHelper.isNewProtocol(device)) {
                    bleManager.sendRequest(DeviceIdHelper.getRequestAddress(device), DeviceConfigConverter.buildWeatherCommand(weatherData), new RequestCallback() {
                        @Override
                        public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            notifyFailure(errorCode,"setWeather fail",callback);
                        }
                    });
                } else {
                    // The older branch converts WeatherData into the library's weather object and
                    // logs the update time on success and the error code on failure. The
                    // request-based branch logs neither.
                    bleManager.updatePedometerWeather(device.getMacConvert(), DeviceConfigConverter.toWeatherInfo(weatherData), new OnSettingListener() {
                        @Override
                        public void onSuccess(String s) {
                            DeviceManager.getInstance().logDeviceMessage("set weather success config time:"+weatherData.getUpdateTime());
                            notifySuccess(callback);
                        }
                        @Override
                        public void onFailure(int i) {
                            DeviceManager.getInstance().logDeviceMessage("set weather fail code:"+i);
                            notifyFailure(i,"setWeather fail",callback);
                        }
                    });

                }

            }
        });
    }

    /**
     * 久坐提醒开关
     *
     * @param deviceId
     * @param cfg
     * @param callback
     */
    public static void setSedentary(final String deviceId, final SedentaryCfg cfg, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                // Both branches save the same SedentaryCfg JSON, and only after the device reports
                // success. The failure message passed on is empty.
                if (DeviceIdHelper.isNewProtocol(device)) {
                    ReqestComand req = DeviceConfigConverter.buildSedentaryCommand(cfg);
                    LsBleManager.getInstance().sendRequest(DeviceIdHelper.getRequestAddress(device), req, new RequestCallback() {
                        @Override
                        public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
                            saveDeviceSetting(deviceId, SedentaryCfg.class, JSON.toJSONString(cfg));
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            notifyFailure(errorCode,"",callback);
                        }
                    });
                } else {
                    // The older API takes a list of sedentary periods. This config becomes a
                    // single entry, and its enable switch is passed separately as the second
                    // argument.
                    List<PedometerSedentaryInfo> list = new ArrayList<>();
                    list.add(DeviceConfigConverter.toSedentaryInfo(cfg));
                    LsBleManager.getInstance().updatePedometerSedentary(device.getMacConvert(), cfg.isEnable(), list, new OnSettingListener() {
                        @Override
                        public void onSuccess(String s) {
                            saveDeviceSetting(deviceId, SedentaryCfg.class, JSON.toJSONString(cfg));
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFailure(int i) {
                            notifyFailure(i,"",callback);
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置心率检测开关
     *
     * @param deviceId
     * @param type
     * @param callback
     */
    public static void setHeartRateSwitch(final String deviceId, final int type, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                final HeartrateSwitchCfg cfg = new HeartrateSwitchCfg();
                cfg.setType(type);
                // Maps the numeric type for the older API: 0 is CLOSE, 1 is OPEN_INTELLIGENT, 2 is
                // OPEN. Any other value misses every case and keeps the CLOSE default, while the
                // config still records the raw type. For example, type 5 sends CLOSE.
                HeartRateDetectionMode mode = HeartRateDetectionMode.CLOSE;
                switch (type) {
                    case 0:
                        mode = HeartRateDetectionMode.CLOSE;
                        break;
                    case 1:
                        mode = HeartRateDetectionMode.OPEN_INTELLIGENT;
                        break;
                    case 2:
                        mode = HeartRateDetectionMode.OPEN;
                        break;
                }
                // The request-based path hands the raw type to buildHeartRateCommand, so the mode
                // mapping above is used only by the older path.
                if (DeviceIdHelper.isNewProtocol(device)) {
                    LsBleManager.getInstance().sendRequest(DeviceIdHelper.getRequestAddress(device), DeviceConfigConverter.buildHeartRateCommand(type), new RequestCallback() {
                        @Override
                        public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
                            saveDeviceSetting(deviceId, HeartrateSwitchCfg.class, JSON.toJSONString(cfg));
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            notifyFailure(errorCode,"",callback);
                        }
                    });
                } else {
                    LsBleManager.getInstance().updatePedometerHeartDetectionMode(device.getMacConvert(), mode, new OnSettingListener() {
                        @Override
                        public void onSuccess(String s) {
                            saveDeviceSetting(deviceId, HeartrateSwitchCfg.class, JSON.toJSONString(cfg));
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFailure(int i) {
                            notifyFailure(i,"",callback);
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置手环佩戴方式
     *
     * @param deviceId
     * @param type
     * @param callback
     */
    public static void setWearState(final String deviceId, final int type, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                final WearStateCfg cfg = new WearStateCfg();
                cfg.setType(type);
                // 0 maps to LEFT and 1 to RIGHT. Any other value keeps the LEFT default, while the
                // saved config still carries the raw type.
                PedometerWearingStyles mode = PedometerWearingStyles.LEFT;
                switch (type) {
                    case 0:
                        mode = PedometerWearingStyles.LEFT;
                        break;
                    case 1:
                        mode = PedometerWearingStyles.RIGHT;
                        break;
                }
                // There is no request-based branch, so every ready device gets
                // updatePedometerWearingStyles. The config is saved only after success.
                LsBleManager.getInstance().updatePedometerWearingStyles(device.getMacConvert(), mode, new OnSettingListener() {
                    @Override
                    public void onSuccess(String s) {
                        saveDeviceSetting(deviceId, WearStateCfg.class, JSON.toJSONString(cfg));
                        notifySuccess(callback);
                    }

                    @Override
                    public void onFailure(int i) {
                        notifyFailure(i,"",callback);
                    }
                });
            }
        });
    }

    /**
     * 横竖屏切换
     *
     * @param deviceId
     * @param type
     * @param callback
     */
    public static void setScreenDirection(final String deviceId, final int type, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                final ScreenDirectionCfg cfg = new ScreenDirectionCfg();
                cfg.setType(type);
                // 0 maps to HORIZONTAL and 1 to VERTICAL. Anything else keeps the VERTICAL
                // default, yet the saved config keeps the raw type.
                PedometerScreenMode mode = PedometerScreenMode.VERTICAL; //竖屏
                switch (type) {
                    case 0:
                        mode = PedometerScreenMode.HORIZONTAL;
                        break;
                    case 1:
                        mode = PedometerScreenMode.VERTICAL;
                        break;
                }
                // As with the wear style, there is a single BLE path and no request-based command.
                LsBleManager.getInstance().updatePedometerScreenMode(device.getMacConvert(), mode, new OnSettingListener() {
                    @Override
                    public void onSuccess(String s) {
                        saveDeviceSetting(deviceId, ScreenDirectionCfg.class, JSON.toJSONString(cfg));
                        notifySuccess(callback);
                    }

                    @Override
                    public void onFailure(int i) {
                        notifyFailure(i,"",callback);
                    }
                });
            }
        });
    }

    /**
     * 手环页面顺序排版
     *
     * @param deviceId
     * @param contents
     * @param callback
     */
    public static void setScreenContent(final String deviceId, final List<SreenContentInfo> contents, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                // A null list ends the task without calling back at all. This differs from the
                // readiness checks above, which report a failure.
                if (contents == null) {
                    return;
                }
                // The whole list, including pages switched off, is saved. Only pages whose state
                // is true are sent to the device.
                final ScreenContentCfg cfg = new ScreenContentCfg();
                cfg.setContent(contents);
                List<PedometerPage> pagerList = new ArrayList<PedometerPage>();
                // List order becomes page order on the device. For example, [A on, B off, C on]
                // sends the pages for A then C.
                for (SreenContentInfo info : contents) {
                    if (info.isState()) {
                        pagerList.add(DeviceConfigConverter.toPedometerPage(info.getType()));
                    }
                }

                // The saved ScreenContentCfg is written only after the device accepts the new
                // sequence.
                LsBleManager.getInstance().updatePedometerPageSequence(device.getMacConvert(), pagerList, new OnSettingListener() {
                    @Override
                    public void onSuccess(String s) {
                        saveDeviceSetting(deviceId, ScreenContentCfg.class, JSON.toJSONString(cfg));
                        notifySuccess(callback);
                    }

                    @Override
                    public void onFailure(int i) {
                        notifyFailure(i,"",callback);
                    }
                });
            }
        });
    }

    /**
     * 设置夜间模式
     *
     * @param deviceId
     * @param cfg
     * @param callback
     */
    public static void setNightMode(final String deviceId, final NightModeCfg cfg, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // The device is final so it can be referenced from the callbacks below.
                final Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                // Hour and minute are joined with a colon and no padding is added here. This
                // object is used only by the older branch; the request-based path builds its
                // command straight from cfg.
                PedometerNightMode mode = new PedometerNightMode(cfg.getStartHour() + ":" + cfg.getStartMinute(), cfg.getEndHour() + ":" + cfg.getEndMinute());
                if (DeviceIdHelper.isNewProtocol(device)) {
                    // The request-based command receives the whole NightModeCfg, and the config is
                    // saved on success just as on the older path.
                    LsBleManager.getInstance().sendRequest(DeviceIdHelper.getRequestAddress(device), DeviceConfigConverter.buildNightModeCommand(cfg), new RequestCallback() {
                        @Override
                        public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
                            Log.e("DM", "SET NIGHT MODE onSuccess: ");
                            saveDeviceSetting(deviceId, NightModeCfg.class, JSON.toJSONString(cfg));
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            Log.e("DM", "SET NIGHT MODE FAIL: ");
                            notifyFailure(errorCode,"",callback);
                        }
                    });
                } else {
                    // The open switch goes in as its own argument next to the time window, so a
                    // closed mode still carries its times.
                    LsBleManager.getInstance().updatePedometerNightMode(device.getMacConvert(), cfg.isOpen(), mode, new OnSettingListener() {
                        @Override
                        public void onSuccess(String s) {
                            Log.e("DM", "SET NIGHT MODE onSuccess: ");
                            saveDeviceSetting(deviceId, NightModeCfg.class, JSON.toJSONString(cfg));
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFailure(int i) {
                            Log.e("DM", "SET NIGHT MODE FAIL: ");
                            notifyFailure(i,"",callback);
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置免打扰模式
     *
     * @param deviceId
     * @param cfg
     * @param callback
     */
    public static void setNoDisturbMode(final String deviceId, final NoDisturbModeCfg cfg, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                final Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                // The open flag goes both into the mode object and the call. The raise option is
                // set by the constructor and again by setEnableRaise. This setting has no
                // request-based branch.
                PedometerNoDisturbMode mode = new PedometerNoDisturbMode(cfg.isOpen(), cfg.getStartHour() + ":" + cfg.getStartMinute(), cfg.getEndHour() + ":" + cfg.getEndMinute(), cfg.isRaise());
                mode.setEnableRaise(cfg.isRaise());
                LsBleManager.getInstance().updatePedometerNoDisturbMode(device.getMacConvert(), cfg.isOpen(), mode, new OnSettingListener() {
                    @Override
                    public void onSuccess(String s) {
                        // The log text here is shared with the night mode setter, while the
                        // NoDisturbModeCfg is what gets saved.
                        Log.e("DM", "SET NIGHT MODE onSuccess: ");
                        saveDeviceSetting(deviceId, NoDisturbModeCfg.class, JSON.toJSONString(cfg));
                        notifySuccess(callback);
                    }

                    @Override
                    public void onFailure(int i) {
                        Log.e("DM", "SET NIGHT MODE FAIL: ");
                        notifyFailure(i,"",callback);
                    }
                });
            }
        });
    }

    /**
     * 设置游泳池子长度
     *
     * @param deviceId
     * @param cfg
     * @param callback
     */
    public static void setSwimmingInfo(final String deviceId, final LSESwimmingInfoCfg cfg, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                final Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                // Only the pool length is copied into the BLE object, while the whole cfg is what
                // gets saved on success.
                PedometerSwimmingInfo info = new PedometerSwimmingInfo();
                info.setPoolLength(cfg.getPoolLength());
                // Swimming info has a single BLE path, used for every ready device.
                LsBleManager.getInstance().updatePedometerSwimmingInfo(device.getMacConvert(), info, new OnSettingListener() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("DM", "SET SWIMMING INFO SUCCESS ");
                        saveDeviceSetting(deviceId, LSESwimmingInfoCfg.class, JSON.toJSONString(cfg));
                        notifySuccess(callback);
                    }

                    @Override
                    public void onFailure(int i) {
                        Log.e("DM", "SET SWIMMING INFO FAIL ");
                        notifyFailure(i,"",callback);
                    }
                });
            }
        });
    }

    /**
     * 设置目标激励
     *
     * @param deviceId
     * @param cfg
     * @param callback
     */
    public static void setEncourage(final String deviceId, final EncourageCfg cfg, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                final Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }

                //删除后台旧的步数目标
                DeviceSetting deviceSetting = DeviceDbHelper.getDeviceSetting(deviceId, StepTargetCfg.class.getSimpleName());
                // The step target record is marked deleted and saved before the device is
                // contacted. It stays deleted even when the encourage request later fails or is
                // not supported.
                if (deviceSetting != null) {
                    deviceSetting.setDeleted(true);
                    DeviceDbHelper.saveDeviceSetting(deviceSetting);
                }

                // Maps cfg type 1 to STEP, 2 to CALORIE and 3 to DISTANCE. Any other value keeps
                // the CALORIE default. The value is kept as a float for the older APIs.
                PedometerEncourageType encourageType = PedometerEncourageType.CALORIE;
                float value = cfg.getValue();
                switch (cfg.getType()) {
                    case 1:
                        encourageType = PedometerEncourageType.STEP;
                        break;
                    case 2:
                        encourageType = PedometerEncourageType.CALORIE;
                        break;
                    case 3:
                        encourageType = PedometerEncourageType.DISTANCE;
                        break;
                }
                // This listener is shared by the two older API calls below. The request-based
                // branch uses its own callback and returns before the listener is used.
                OnSettingListener listener = new OnSettingListener() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("DM", "SET ENCOURAGE INFO SUCCESS ");
                        saveDeviceSetting(deviceId, EncourageCfg.class, JSON.toJSONString(cfg));
                        notifySuccess(callback);
                    }

                    @Override
                    public void onFailure(int i) {
                        Log.e("DM", "SET SWIMMING INFO FAIL ");
                        notifyFailure(i,"",callback);
                    }
                };
                if (DeviceIdHelper.isNewProtocol(device)) {
                    // The request-based command is built from the whole EncourageCfg, and the
                    // config is saved on success. The return keeps control away from the older
                    // calls below.
                    LsBleManager.getInstance().sendRequest(DeviceIdHelper.getRequestAddress(device), DeviceConfigConverter.buildEncourageCommand(cfg), new RequestCallback() {
                        @Override
                        public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
                            saveDeviceSetting(deviceId, EncourageCfg.class, JSON.toJSONString(cfg));
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            notifyFailure(errorCode,"",callback);
                        }
                    });
                    return;
                }
                // Older devices that support calorie goals accept any encourage type with the
                // float value. Otherwise only step goals (type 1) can be sent, with the value
                // truncated to int, so 8000.7 becomes 8000. Other types fail with code 102 and
                // nothing is sent.
                if (DeviceFeatureChecker.isSupported(deviceId, DeviceSettingType.ENCOURAGE_CALORIE)) {
                    PedometerEncourage encourage = new PedometerEncourage(encourageType, cfg.isOpen(), value);
                    LsBleManager.getInstance().updatePedometerEncourage(device.getMacConvert(), encourage, listener);
                } else {
                    if (cfg.getType() == 1) { //仅支持步数目标
                        LsBleManager.getInstance().updatePedometerStepGoal(device.getMacConvert(), cfg.isOpen(), (int) value, listener);
                    } else {
                        Log.e("DM", "SET ENCOURAGE NOT SUPPORT ");
                        notifyFailure(102,"Device Not Support !",callback);
                    }

                }
            }
        });
    }

    /**
     * 设置运动项目
     *
     * @param deviceId
     * @param sportTypes
     * @param callback
     */
    public static void setSportItems(final String deviceId, final List<SportType> sportTypes, final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // This method does not check readiness itself. The merged page list goes to
                // DeviceManager.setScreenContent, whose callback decides success or failure.
                List<SreenContentInfo> localItems = DeviceManager.getInstance().getScreenContent(deviceId);
                List<SreenContentInfo> removeItems = new ArrayList<>();
                List<SportType> existItems = new ArrayList<>();
                SreenContentInfo usedItem = null;
                SreenContentInfo unUsedItem = null;
                // For each stored page, the first sport type that converts to the same screen
                // content type decides its fate. An enabled sport marks it as existing and, if the
                // page is on, as usedItem. A disabled sport marks the page for removal.
                for (SreenContentInfo cfgInfo : localItems) {
                    for (int i = 0; i < sportTypes.size(); i++) {
                        SportType sportType = sportTypes.get(i);
                        int type = DeviceConfigConverter.toScreenContentType(sportType.getSportsType());
                        if (cfgInfo.getType() == type) {
                            if (sportType.isEnable()) {//是否可用
                                existItems.add(sportType);
                                if(cfgInfo.isState()){
                                    usedItem = cfgInfo;
                                }
                            } else {
                                removeItems.add(cfgInfo);
                            }
                            // The break stops at the first matching sport type, so later
                            // duplicates in sportTypes never affect this page.
                            break;
                        }
                    }
                    // unUsedItem ends as the last page that is on and not being removed, whether
                    // it is a sport page or not. It is the fallback anchor when no enabled sport
                    // page is on.
                    if(cfgInfo.isState()&&!removeItems.contains(cfgInfo)){
                        unUsedItem = cfgInfo;
                    }
                }

                //remove old item of removeItems
                localItems.removeAll(removeItems);

                //add new item
                List<SportType> addedItems = new ArrayList<>(sportTypes);
                // Enabled sport types that have no page yet become new pages, switched on. The
                // removal works because existItems holds the same instances taken from sportTypes.
                addedItems.removeAll(existItems);
                List<SreenContentInfo> added = new ArrayList<>();
                for (SportType addItem : addedItems) {
                    if (addItem.isEnable()) {
                        // Disabled types with no existing page are simply dropped: they have
                        // nothing to remove and nothing to add.
                        SreenContentInfo item = new SreenContentInfo(DeviceConfigConverter.toScreenContentType(addItem.getSportsType()), true);
                        added.add(item);
                    }
                }
                //定位新加项目插入位置
                int index = -1;
                // New pages go right after the anchor: the last enabled sport page that is on, or
                // else the last page that is on. With neither, index stays -1 and they go to the
                // front. Example: [A on, Run on, B off] with Run and Swim enabled puts Swim at
                // position 2, giving [A, Run, Swim, B].
                if(usedItem!=null){
                    index = localItems.indexOf(usedItem);
                }else if(unUsedItem!=null){
                    index = localItems.indexOf(unUsedItem);
                }
                //插入新加项目
                localItems.addAll(index+1,added);

                DeviceManager.getInstance().setScreenContent(deviceId, localItems, new DeviceSettingCallback() {
                    @Override
                    public void onSuccess() {
                        // Success is reported before the sport items are saved. The saved
                        // LSSportItemsCfg lists only the enabled sport type codes, in the order
                        // they were given.
                        notifySuccess(callback);
                        LSSportItemsCfg itemsCfg = new LSSportItemsCfg();
                        List<Integer> items = new ArrayList<>();
                        for (SportType sportType : sportTypes) {
                            if (sportType.isEnable()) {
                                items.add(sportType.getSportsType());
                            }
                        }
                        itemsCfg.setItems(items);
                        saveDeviceSetting(deviceId,LSSportItemsCfg.class,JSON.toJSONString(itemsCfg));
                        Log.e("DM", "SET Sports item onSuccess");
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // The failure code and message from setScreenContent are passed through
                        // unchanged.
                        notifyFailure(i,s,callback);
                        Log.e("DM", "SET Sports item errorCode:" + i + ",msg:" + s);
                    }
                });
            }
        });
    }

    /**
     * 体脂秤用户信息
     */
    public static void setWeightUserInfo(final String deviceId, int number, final DeviceSettingCallback callback) {
        // This runs on the caller's thread, with database and user lookups done synchronously. The
        // profile values come from DeviceManager's current user info.
        final Device device = DeviceDbHelper.getDevice(deviceId);
        DeviceUserInfo userBaseInfo = DeviceManager.getInstance().getDeviceUserInfo();
        WeightUserInfo weightUserInfo = new WeightUserInfo();
        weightUserInfo.setAge(userBaseInfo.getAge());
        weightUserInfo.setDeviceId(deviceId);
        // Height is divided by 100, so 175 becomes 1.75. Sex 1 maps to MALE and any other value to
        // FEMALE.
        weightUserInfo.setHeight(userBaseInfo.getHeight() / 100.0f);
        weightUserInfo.setSex(userBaseInfo.getSex() == 1 ? SexType.MALE : SexType.FEMALE);
        weightUserInfo.setWeight((float) userBaseInfo.getWeight());
        weightUserInfo.setWaistline(userBaseInfo.getWaistline());
        weightUserInfo.setGoalWeight(userBaseInfo.getGoalWeight());
        // The caller's number selects the scale's user slot. It is part of the record, so a
        // different number makes the compared bytes differ.
        weightUserInfo.setProductUserNumber(number);

        // The new record's bytes are compared one by one with those of the record kept from the
        // last successful write. Weight is then compared separately. Only a full match skips the
        // BLE write.
        byte[] userBytes = weightUserInfo.getBytes();
        WeightUserInfo weightUserInfoInDev = DeviceCleanupUtils.getWeightUserInfo(deviceId);
        byte[] userBytesInDev = weightUserInfoInDev.getBytes();
        //设备上已经为该用户且与服务器用户信息相同
        boolean isEquals = true;
        for (int i = 0; i < userBytes.length; i++) {
            if (userBytes[i]!=userBytesInDev[i]) {
                isEquals = false;
            }
        }
        if (weightUserInfoInDev.getWeight()!= weightUserInfo.getWeight()) {
            isEquals = false;
        }
        // A match reports success without contacting the scale.
        if (isEquals) {// 避免重复设置相同的信息
            DeviceManager.getInstance().logScaleMessage("set weight user info:equals return"+ device.getMacConvert()+" weightUserInfo:"+weightUserInfo);
            Log.d("DM", "repeat setWeightUserInfo:"+weightUserInfo);
            notifySuccess(callback);
            return;
        }
        DeviceManager.getInstance().logScaleMessage("start set weight user info:"+ device.getMacConvert()+":"+weightUserInfo);
        // The user record is sent as an A6 weight scale user info setting.
        LsBleManager.getInstance().updateWeightScaleSetting(device.getMacConvert(), DeviceConfigInfoType.A6_WEIGHT_SCALE_USER_INFO, weightUserInfo, new OnSettingListener() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                DeviceManager.getInstance().logScaleMessage(s+">>update weight user info:success"+String.valueOf(weightUserInfo));
                //体脂称下发用户基本信息成功后，本地保存用户信息用于避免重复设置
                DeviceCleanupUtils.saveWeightUserInfo(deviceId, weightUserInfo);
                // The callback is posted to the main thread here, unlike in unbindWeightScale.
                if (callback != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onFailure(final int i) {
                super.onFailure(i);
                // On failure nothing is saved locally, so the next call will try the write again.
                DeviceManager.getInstance().logScaleMessage(device.getMacConvert()+">>update weight user info error :"+i);
                Log.e("DM", "SET WEIGHT UserInfo FAIL: ");
                if (callback != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(i,"");
                        }
                    });

                }
            }

            @Override
            public void onConfigInfo(Object o) {
                super.onConfigInfo(o);
            }
        });
    }

    /**
     * 解绑体脂秤用户
     */
    public static void unbindWeightScale(final Device device, DeviceUser user, final DeviceSettingCallback callback) {
        // ProtocolCommand turns the stored user number into a BindUserState before the unbind
        // command is sent.
        BindUserState userNo = ProtocolCommand.getUserNumberByUserNo(user.getUserNo());
        LsBleManager.getInstance().updateWeightScaleSetting(device.getMacConvert(), DeviceConfigInfoType.A6_WEIGHT_SCALE_UNBIND, userNo,
                new OnSettingListener() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                DeviceManager.getInstance().logScaleMessage(">>unbind a6 weight"+ device.getMac()+" succeed userNo:"+user.getUserNo());
                // Both callbacks are invoked directly on whatever thread the listener runs on,
                // with no hop to the main thread.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int i) {
                super.onFailure(i);
                DeviceManager.getInstance().logScaleMessage(">>unbind a6 weight"+ device.getMac()+" error userNo:"+user.getUserNo()+" code:"+ i);
                if (callback != null) {
                    callback.onFailure(i,"");
                }
            }

            @Override
            public void onConfigInfo(Object o) {
                super.onConfigInfo(o);
            }
        });
    }

    /**
     * 设置体脂秤单位
     */
    public static void setWeightUnit2(String deviceId, final int unit, final DeviceSettingCallback callback) {
        // A missing device is reported at once on the caller's thread, before anything else is
        // done.
        final Device device = DeviceDbHelper.getDevice(deviceId);
        if (device == null) {
            if(callback!=null){
                callback.onFailure(-1,"device is null");
            }
            return;
        }
        // S9Fit and InterConnection scales get the unit over BLE through updateWeightUnit. Every
        // other sale type sets it through the network service.
        if (device.getSaleType() == SaleType.S9Fit || device.getSaleType() == SaleType.InterConnection) {
            updateWeightUnit(device, unit, callback);
        } else {
            DeviceNetManager.getInstance().setWeightUnit(deviceId, unit, new NetCallback() {
                @Override
                public void onSuccess() {
                    //保存设备设置
                    DeviceUnitCfg deviceUnitCfg = new DeviceUnitCfg();
                    // The unit is saved only after the server accepts it. The NetCallback failure
                    // arrives as message then code and is passed on as code then message.
                    deviceUnitCfg.setUnit(unit);
                    saveDeviceSetting(deviceId,DeviceUnitCfg.class,JSON.toJSONString(deviceUnitCfg));
                    if (callback != null) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final String s, final int i) {
                    if (callback != null) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(i,s);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 设置手环时间格式，24小时还是12小时
     * @param deviceId
     * @param type
     * @param callback
     */
    public static void setTimeFormat(final String deviceId, final int type,final DeviceSettingCallback callback) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Time format follows the usual worker and readiness gate, with a single BLE path.
                final Device device = checkDeviceReady(deviceId, callback);
                if (device == null) {
                    return;
                }
                final TimeFormatCfg config = new TimeFormatCfg();
                config.setType(type);
                // 0 maps to HOUR_24 and 1 to HOUR_12. Any other value keeps the 24-hour default,
                // while the config records the raw type.
                HourSystem hourSystem = HourSystem.HOUR_24;
                switch (type) {
                    case 0:
                        hourSystem = HourSystem.HOUR_24;
                        break;
                    case 1:
                        hourSystem = HourSystem.HOUR_12;
                        break;
                }
                LsBleManager.getInstance().updateDeviceTimeFormat(device.getMacConvert(), hourSystem, new OnSettingListener() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("DM", "SET TIME FORMAT onSuccess: ");
                        saveDeviceSetting(deviceId, TimeFormatCfg.class, JSON.toJSONString(config));
                        // The callback is posted to the main thread inline, with the same effect
                        // as notifySuccess and notifyFailure.
                        if (callback != null) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int i) {
                        Log.e("DM", "SET TIME FORMAT FAIL: ");
                        if (callback != null) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(i,"");
                                }
                            });

                        }
                    }
                });
            }
        });
    }

    /**
     * 查询手环电压
     *
     * @param deviceId
     * @param voltageCallback
     */
    public static void queryBatteryVoltage(final String deviceId, final VoltageCallback voltageCallback) {
        final DeviceManager manager = DeviceManager.getInstance();
        // Without a listener there is nobody to report to, so the query is only logged and
        // dropped.
        if (voltageCallback == null) {
            manager.logDeviceMessage("failed to get device voltage status,listener is null...");
            return;
        }
        final Device device = DeviceDbHelper.getDevice(deviceId);
        // A missing device, Bluetooth being off, or a product type code other than "04" is each
        // answered with status -1 and value -1, posted to the main thread.
        if (device == null || !manager.isBluetoothEnabled() || !device.getProductTypeCode().equals("04")) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    reportVoltage(device, voltageCallback, -1, -1);
                }
            });
            return;
        }
        // Only these sale types are read live from the device. Every other type falls to the
        // stored status in the last branch.
        if (device.getSaleType().equals(SaleType.MamboWatch) ||
                device.getSaleType().equals(SaleType.MamboMT) ||
                device.getSaleType().equals(SaleType.MamboGold) ||
                device.getSaleType().equals(SaleType.MamboDD) ||
                device.getSaleType().equals(SaleType.MamboMid) ||
                device.getSaleType().equals(SaleType.InterConnection) ||
                device.getSaleType().equals(SaleType.S9Fit) ||
                device.getSaleType().equals(SaleType.MamboAir) ||
                device.getSaleType().equals(SaleType.M5) ||
                device.getSaleType().equals(SaleType.Mambo3)||
                device.getSaleType().equals(SaleType.LSA6)) {
            String macAddress = device.getMacConvert();
            LsBleManager bleManager = LsBleManager.getInstance();
            if (DeviceIdHelper.isNewProtocol(device)) {
                // Request-based devices answer with a device info package, whose status and
                // battery values are reported as they are. An empty or unparsable package reports
                // -1, -1. This callback calls reportVoltage without a main-thread hop.
                bleManager.sendRequest(DeviceIdHelper.getRequestAddress(device), DeviceConfigConverter.buildDeviceInfoCommand(), new RequestCallback() {
                    @Override
                    public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
                        byte[] data = dataPackage.getContentData();
                        if (data == null) {
                            reportVoltage(device, voltageCallback, -1, -1);
                            return;
                        }
                        LSHSportRec.LSHDeviceInfo lshDeviceInfo = DeviceConfigConverter.parseDeviceInfo(data);
                        if (lshDeviceInfo != null) {
                            reportVoltage(device, voltageCallback, lshDeviceInfo.getStatusValue(), lshDeviceInfo.getBatteryVal());
                        } else {
                            reportVoltage(device, voltageCallback, -1, -1);
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        reportVoltage(device, voltageCallback, -1, -1);
                    }
                });
            } else {
                bleManager.readDeviceVoltage(macAddress, new OnDeviceReadListener() {
                    @Override
                    public void onDeviceVoltageValue(byte[] macAddress, int device_status, float deviceVoltage) {
                        if (macAddress == null || device_status == -1) {//电量读取失败，取上次保存的数据
                            DeviceStatus deviceStatus = manager.getDeviceStatus(deviceId);
                            if (deviceStatus != null) {
                                int battery = deviceStatus.getBattery();
                                reportVoltage(device, voltageCallback, 0, battery);
                            } else {
                                reportVoltage(device, voltageCallback, -1, -1);
                            }
                        } else {
                            // The raw voltage is converted to a battery level, stored, and then
                            // reported. Status 1 and 0 pass through and anything else becomes -1.
                            int vol = DeviceConfigConverter.voltageToBattery(deviceId, deviceVoltage);
                            DeviceBatteryStore.saveBattery(deviceId, vol);
                            int status = -1;
                            switch (device_status) {
                                case 1:
                                    status = 1;
                                    break;
                                case 0:
                                    status = 0;
                                    break;
                                default:
                                    status = -1;
                                    break;
                            }
                            reportVoltage(device, voltageCallback, status, vol);
                        }
                    }

                    @Override
                    public void onDeviceVoltageValue(byte[] macAddress, int device_status, int deviceVoltage) {
                        // The int variant treats the value as a battery level already and reloads
                        // the device record from the database for reporting.
                        Device mDevice = DeviceDbHelper.getDevice(deviceId);
                        if (macAddress == null || device_status == -1) {
                            DeviceStatus deviceStatus = manager.getDeviceStatus(deviceId);
                            if (deviceStatus != null) {
                                int battery = deviceStatus.getBattery();
                                reportVoltage(mDevice, voltageCallback, 0, battery);
                            } else {
                                // With no stored status, the raw value is still reported,
                                // alongside status -1.
                                reportVoltage(mDevice, voltageCallback, -1, deviceVoltage);
                            }
                        } else {
                            // The value is stored unconverted before it is reported.
                            DeviceBatteryStore.saveBattery(deviceId, deviceVoltage);
                            switch (device_status) {
                                case 1:
                                    device_status = 1;
                                    break;
                                case 0:
                                    device_status = 0;
                                    break;
                                default:
                                    device_status = -1;
                                    break;
                            }
                            reportVoltage(mDevice, voltageCallback, device_status, deviceVoltage);
                        }
                    }
                });
            }
        } else {
            // Sale types outside the list never touch BLE. The stored battery is reported with
            // status 0, or -1, -1 when nothing is stored.
            DeviceStatus deviceStatus = manager.getDeviceStatus(deviceId);
            if (deviceStatus != null) {
                int battery = deviceStatus.getBattery();
                reportVoltage(device, voltageCallback, 0, battery);
            } else {
                reportVoltage(device, voltageCallback, -1, -1);
            }
        }

    }

    /**
     * The listener gets a value passed through correctBattery when the function record says the
     * battery is not a percentage; a null device skips the correction. The log keeps the
     * uncorrected value. The listener is called on the current thread, so callers decide which
     * thread that is.
     */
    private static void reportVoltage(Device device, VoltageCallback listener, final int status, final int vol) {
        //按设备功能决定是否修正电量
        listener.onVoltageResult(status, device != null && !device.getFunction().isBatteryPercentage()?DeviceConfigConverter.correctBattery(vol):vol);
        String states = "";
        // Status -1 is logged as none, 0 as normal and 1 as charging. Any other status is logged
        // with an empty label.
        switch (status) {
            case -1:
                states = "STATE NON";
                break;
            case 0:
                states = "STATE NORMAL";
                break;
            case 1:
                states = "STATE CHARGE";
                break;
        }
        String msg = "volage:" + states + "," + vol;
        DeviceManager.getInstance().logDeviceMessage(msg);
    }

    /**
     * 设置未读推送提醒开关
     *
     * @param deviceId
     */
    public static void setMessageRemind(final String deviceId, final boolean enable, final LSEMsgReminderAlertType type,
                                        final DeviceSettingCallback callback) {
        // Unlike most setters, this one runs checkDeviceReady and the BLE call on the caller's
        // thread.
        final Device device = checkDeviceReady(deviceId, callback);
        if (device == null) {
            return;
        }

        // The stored message reminder config is reused when present, so other alert types keep
        // their switches. Only the given type is changed in memory before sending.
        final MessageReminderCfg cfg = DeviceConfigConverter.getMessageReminderCfg(deviceId);
        MessageReminderCfg cfg2 = cfg;
        if (cfg2 == null) {
            cfg2 = new MessageReminderCfg();
        }
        final MessageReminderCfg reminderCfg = cfg2;
        final MessageType messageType = DeviceConfigConverter.toMessageType(type);
        reminderCfg.setMessageReminder(type, enable);
        if (DeviceIdHelper.isNewProtocol(device)) {
            // Kind 1 marks a message reminder change, so the stored call reminder state is folded
            // into the flag.
            int flag = computeReminderFlag(deviceId, 1, enable);
            LsBleManager.getInstance().sendRequest(DeviceIdHelper.getRequestAddress(device), DeviceConfigConverter.buildReminderCommand(flag), new RequestCallback() {
                @Override
                public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
                    saveDeviceSetting(deviceId, MessageReminderCfg.class, JSON.toJSONString(reminderCfg));
                    AppMessage appMessage = new AppMessage();
                    appMessage.setType(messageType);// 消息类型描述
                    appMessage.setEnable(enable); // 是否提醒
                    // After success, PushCentre's filter for this message type is set on the
                    // address the device reported, so it matches the new switch.
                    PushCentre.getInstance().setNotifyMessageFilter(deviceInfo.getMacAddress(), appMessage);
                    notifySuccess(callback);
                }

                @Override
                public void onFail(int errorCode) {
                    notifyFailure(errorCode,"failed to set call remind info to device....",callback);
                }
            });
        } else {
            // The older path sends only the single message type and its switch, and stores the
            // updated config on success.
            LsBleManager.getInstance().updateMessageRemind(device.getMacConvert(), enable, messageType, new OnSettingListener() {
                @Override
                public void onSuccess(String s) {
                    saveDeviceSetting(deviceId, MessageReminderCfg.class, JSON.toJSONString(reminderCfg));
                    notifySuccess(callback);
                }

                @Override
                public void onFailure(int i) {
                    notifyFailure(i,"",callback);
                }
            });
        }
    }

    /**
     * @param deviceId
     * @param kind 0 来电提醒 1 未读推送提醒
     * @param enable
     * @return 来电提醒和未读推送提醒开关状态按位组合的结果
     */
    private static int computeReminderFlag(String deviceId, int kind, boolean enable) {
        // Call reminders own bit 0x01 and message reminders the bits 0x06. The other kind's state
        // comes from stored config and the changing kind comes from enable. Example: messages
        // stored on and call being enabled gives 0x06 + 0x01 = 0x07; both off gives 0.
        int flag = 0;
        switch (kind) {
            case 0: {
                MessageReminderCfg cfg = DeviceConfigConverter.getMessageReminderCfg(deviceId);
                if (cfg != null && cfg.isEnable()) {
                    flag = 0x06;
                }
                if (enable) {
                    flag += 0x01;
                }
                break;
            }
            case 1: {
                CallReminderCfg cfg = DeviceConfigConverter.getCallReminderCfg(deviceId);
                if (cfg != null && cfg.isEnable()) {
                    flag = 0x01;
                }
                if (enable) {
                    flag += 0x06;
                }
                break;
            }
            // Any other kind returns 0.
            default:
                break;
        }
        return flag;
    }

    //更新数据库中设备设置,cfgJson一般用作显示当前状态
    private static void saveDeviceSetting(String deviceId,Class cfgType,String cfgJson){
        // Delegates to SyncManager with the device id and the config class that names the record.
        // cfgJson is the serialized config.
        SyncManager.updateDeviceSettingUnique(deviceId,cfgType,cfgJson);
    }

    /**
     * The checks run in order: Bluetooth, database lookup, product type code, connection state.
     * The first one that fails reports code 24, 101, 102 or 7 through notifyFailure and returns
     * null. A null connection state counts as not connected.
     */
    private static Device checkDeviceReady(String deviceId, DeviceSettingCallback callback) {
        DeviceManager manager = DeviceManager.getInstance();
        if (!manager.isBluetoothEnabled()) {
            notifyFailure(24,"手机未打开蓝牙，请先打开手机蓝牙",callback);
            return null;
        }
        Device device = DeviceDbHelper.getDevice(deviceId);
        if (device == null) {
            notifyFailure(101,"Device Not Found !",callback);
            return null;
        }
        if (!device.getProductTypeCode().equals("04")) {
            notifyFailure(102,"Device Not Support !",callback);
            return null;
        }
        DeviceConnectState state = manager.getDeviceConnectState(device.getId());
        if (state == null || !state.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
            notifyFailure(7,"Device Not Connect !",callback);
            return null;
        }
        return device;
    }

    private static void updateWeightUnit(final Device device, final int unit, final DeviceSettingCallback callback) {
        // 2 maps to UNIT_JIN, 3 to UNIT_LB, 6 to UNIT_ST and 7 to UNIT_GONG_JIN. Any other value,
        // such as 1, keeps the UNIT_KG default, while the saved config keeps the raw unit.
        UnitType type = UnitType.UNIT_KG;
        switch (unit) {
            case 2:
                type = UnitType.UNIT_JIN;
                break;
            case 3:
                type = UnitType.UNIT_LB;
                break;
            case 6:
                type = UnitType.UNIT_ST;
                break;
            case 7:
                type = UnitType.UNIT_GONG_JIN;
                break;
        }
        LsBleManager.getInstance().updateWeightScaleSetting(device.getMacConvert(), DeviceConfigInfoType.A6_WEIGHT_SCALE_UNIT, type, new OnSettingListener() {
            @Override
            public void onSuccess(String s) {
                Log.e("DM", "SET WEIGHT UNIT onSuccess: ");
                //保存设备设置
                DeviceUnitCfg deviceUnitCfg = new DeviceUnitCfg();
                deviceUnitCfg.setUnit(unit);
                // The setting is stored under device.getId(), the same id setWeightUnit2 used to
                // look the device up.
                saveDeviceSetting(device.getId(), DeviceUnitCfg.class,JSON.toJSONString(deviceUnitCfg));
                if (callback != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onFailure(final int i) {
                Log.e("DM", "SET WEIGHT UNIT FAIL: ");
                if (callback != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(i,"");
                        }
                    });
                }
            }
        });
    }

    /**
     * 激活设备
     * @param deviceId
     * @param callback
     */
    public static void activateDevice(final String deviceId, final DeviceSettingCallback callback) {
        // Activation is checked against the local database record; no Bluetooth or connection
        // check is done.
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                final Device device = DeviceDbHelper.getDevice(deviceId);
                if (device == null) {
                    notifyFailure(101,"Device Not Found !",callback);
                    return;
                }
                if (!device.isActive()) {//设备未激活 请求激活设备
                    // An inactive device is activated on the server for the current account's user
                    // id.
                    DeviceNetManager.getInstance().setActiveDevice(deviceId, LSAccountManager.getInstance().getUserIdWithLong(), new ActiveDeviceCallback() {
                        @Override
                        public void onSuccess(ActiveDeviceRespond activeDeviceRespond) {
                            // A null response is still treated as success, with nothing saved.
                            if (activeDeviceRespond == null) {
                                notifySuccess(callback);
                                return;
                            }
                            // Activation info is saved and listeners are told that devices
                            // changed, both before the caller hears of success.
                            DeviceDbHelper.saveActiveDeviceInfos(activeDeviceRespond.getList());
                            DeviceManager.getInstance().notifyDevicesUpdated("setActiveDevice");
                            notifySuccess(callback);
                        }

                        @Override
                        public void onFailure(String s, int i) {
                            notifyFailure(i,s,callback);
                        }
                    });

                } else {//设备已激活
                    notifySuccess(callback);
                }
            }
        });

    }

    /**
     * 成功回调
     * @param callback
     */
    private static void  notifySuccess(final DeviceSettingCallback callback){
        // A null callback is skipped. Otherwise onSuccess is posted to the main thread, so callers
        // may invoke this from any BLE or worker thread.
        if(callback!=null){
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * 失败回调
     * @param code
     * @param message
     * @param callback
     */
    private static void notifyFailure(final int code,final String message,final DeviceSettingCallback callback){
        // The same main-thread posting applies here, and code and message reach the callback
        // exactly as given.
        if(callback!=null){
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code,message);
                }
            });
        }
    }

    private static void runOnWorker(Runnable runnable){
        // Background work goes through MainThreadExecutor.runInBackground.
        MainThreadExecutor.runInBackground(runnable);
    }

    private static void runOnMain(Runnable runnable){
        MainThreadExecutor.runOnMain(runnable);
    }

    /**
     * Sends the user info addressed by device id, without a readiness check. With a null
     * deviceUser nothing is sent and the callback is never called.
     */
    public static void setMioUserInfo(String deviceId, DeviceUser deviceUser, final DeviceSettingCallback callback) {
        if (deviceUser != null) {
            LsBleManager.getInstance().sendRequest(DeviceIdHelper.getRequestAddressById(deviceId), DeviceConfigConverter.buildUserInfoCommand(deviceUser), new RequestCallback() {
                @Override
                public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
                    notifySuccess(callback);
                }
                @Override
                public void onFail(int errorCode) {
                    notifyFailure(errorCode,"failed to set mio user info to device....",callback);
                }
            });
        }
    }

}
