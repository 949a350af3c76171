/*
 * Drives the device-binding side of the device manager: BLE searches filtered by model, pairing
 * with server round trips, binding by QR code or serial number, unbinding, and a timed check that
 * a bound pedometer is in range. Scans and pairing go through the LsBleManager singleton, server
 * calls through DeviceNetManager, and stored devices, users and settings through DeviceDbHelper.
 * saveBindData is the shared step that writes a bind response to the database. Results from SDK
 * and network callbacks are mostly handed to the main thread through runOnMain. State lives in the
 * single instance: the bound-device cache used by searches, the callbackDone guard reset per
 * pairing, and the listener and timeout of the current connection check.
 */
package com.calrovia.component.devicemanager.manager;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.PairCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.callback.BindResultCallback;
import com.calrovia.component.devicemanager.callback.DeviceConnectListener;
import com.calrovia.component.devicemanager.callback.DeviceLookupCallback;
import com.calrovia.component.devicemanager.callback.DeviceSearchCallback;
import com.calrovia.component.devicemanager.callback.DeviceUserCallback;
import com.calrovia.component.devicemanager.bean.DeviceUserInfo;
import com.calrovia.component.devicemanager.bean.LSEDeviceInfo;
import com.calrovia.component.devicemanager.bean.LSEPairRespondData;
import com.calrovia.component.devicemanager.bean.devicesetting.CallReminderCfg;
import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.component.devicemanager.constant.PairRandomStatus;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.protocol.DeviceConfigConverter;
import com.calrovia.component.devicemanager.manager.log.FileLogUtils;
import com.calrovia.component.devicemanager.net.BindResponseCallback;
import com.calrovia.component.devicemanager.net.DeviceIdCallback;
import com.calrovia.component.devicemanager.net.DeviceNetManager;
import com.calrovia.component.devicemanager.net.DeviceQueryResponseCallback;
import com.calrovia.component.devicemanager.net.PairResponseCallback;
import com.calrovia.component.devicemanager.net.UnbindResponseCallback;
import com.calrovia.component.devicemanager.net.bean.ActiveDeviceRespond;
import com.calrovia.component.devicemanager.net.bean.BindRespondData;
import com.calrovia.component.devicemanager.thread.MainThreadExecutor;
import com.calrovia.component.devicemanager.util.DeviceCleanupUtils;
import com.calrovia.component.devicemanager.util.StringUtils;
import com.calrovia.foundation.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备绑定辅助类。
 */
class DeviceBindManager {

    /**
     * Created lazily by getInstance. The one shared instance carries the search, pairing and
     * connection-check state below, so overlapping operations of one kind share the same fields.
     */
    private static DeviceBindManager instance;
    /**
     * Devices already bound to the logged-in user. searchDevice clears it, and the first scan
     * result reloads it, so a search reflects the account that is current at that moment. While no
     * account is logged in it stays null and no found device is filtered out as already bound.
     */
    private List<Device> boundDevices;
    /**
     * 回调只能执行一次。
     */
    private boolean callbackDone;
    /**
     * 是否配对
     */
    private boolean paired;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private DeviceBindManager() {
    }

    /**
     * Double-checked locking. The null test outside the lock skips synchronization once the
     * instance exists, and the second test inside the lock stops two threads that both saw null
     * from creating two instances.
     */
    public static DeviceBindManager getInstance() {
        if (instance == null) {
            synchronized (DeviceBindManager.class) {
                if (instance == null) {
                    instance = new DeviceBindManager();
                }
            }
        }
        return instance;
    }

    /**
     * Exact, case-sensitive match on "LS213-B"; null and empty names give false. Used to keep that
     * model out of InterConnection search results.
     */
    private boolean isLS213B(String deviceName) {
        return deviceName != null && !deviceName.equals("") && deviceName.equals("LS213-B");
    }

    /**
     * Builds the filter for one search type, then restarts the BLE scan with it. A scan hit is
     * reported only if it passes the protocol and name checks below and is not already bound to
     * the current user. System-connected devices are reported with a synthesized record. Matches
     * go to callback.onDeviceFound on the main thread, possibly many times per search.
     */
    public void searchDevice(final LSESearchDeviceType deviceType, final DeviceSearchCallback callback) {
        String typeCode;
        List<DeviceType> deviceTypes = new ArrayList<DeviceType>();
        final ProtocolType protocolType;
        final String deviceName;

        // Dropping the cached list forces a reload from DeviceManager on the first result of this
        // search.
        if (this.boundDevices != null) {
            this.boundDevices = null;
        }

        // Each type fixes the expected advertised name, the BLE device types to scan for, the
        // protocol and a type code. An empty name (InterConnection, LSA6 and any unlisted type)
        // disables the name test, so acceptance then rests on the protocol test alone. Unlisted
        // types fall back to a pedometer on protocol A5 with code "04".
        switch (deviceType) {
            case Mambo3:
                deviceName = "LS band 3";
                deviceTypes.add(DeviceType.PEDOMETER);
                protocolType = ProtocolType.A5;
                typeCode = "04";
                break;
            case S5Mini:
                deviceName = "LS213-B";
                typeCode = "02";
                deviceTypes.add(DeviceType.WEIGHT_SCALE);
                deviceTypes.add(DeviceType.FAT_SCALE);
                protocolType = ProtocolType.A6;
                break;
            case S9Fit:
                deviceName = "LS215-B";
                typeCode = "02";
                deviceTypes.add(DeviceType.WEIGHT_SCALE);
                deviceTypes.add(DeviceType.FAT_SCALE);
                protocolType = ProtocolType.A6;
                break;
            case InterConnection:
                deviceName = "";
                typeCode = "02";
                deviceTypes.add(DeviceType.WEIGHT_SCALE);
                deviceTypes.add(DeviceType.FAT_SCALE);
                protocolType = ProtocolType.A6;
                break;
            case M5:
                deviceName = "LS band 5";
                typeCode = "04";
                deviceTypes.add(DeviceType.PEDOMETER);
                protocolType = ProtocolType.A5;
                break;
            case LSA6:
                deviceName = "";
                typeCode = "10";
                deviceTypes.add(DeviceType.LSA6);
                protocolType = ProtocolType.LS_A6;
                break;
            case MamboMid:
                deviceName = "ziva plus";
                typeCode = "04";
                deviceTypes.add(DeviceType.PEDOMETER);
                protocolType = ProtocolType.A5;
                break;
            default:
                deviceName = "";
                typeCode = "04";
                deviceTypes.add(DeviceType.PEDOMETER);
                protocolType = ProtocolType.A5;
                break;
        }
        FileLogUtils.log(new String[]{"searchDevice,deviceType:" + deviceType});

        // The type code is only read by the records built in onSystemConnectedDevice.
        final String deviceTypeCode = typeCode;
        final SearchCallback searchCallback = new SearchCallback() {
            public void onSearchResults(final LsDeviceInfo lsDeviceInfo) {
                // Null scan results are ignored.
                if (lsDeviceInfo == null) {
                    return;
                }

                FileLogUtils.log(new String[]{"scan results >> mac=" + lsDeviceInfo.getMacAddress() + "; name=" + lsDeviceInfo.getDeviceName() + "; service=" + lsDeviceInfo.getServiceUuid() + " " + protocolType + " " + lsDeviceInfo.getProtocolType() + "\r\n"});
                // Loaded on the first result rather than before the scan. If no account is
                // available, the load is retried on each later result.
                if (DeviceBindManager.this.boundDevices == null) {
                    if (LSAccountManager.getInstance().getAccountInfo() != null) {
                        DeviceBindManager.this.boundDevices = DeviceManager.getInstance().getDevicesByUser(LSAccountManager.getInstance().getUserIdWithLong());
                    }
                }

                if (callback != null) {
                    boolean eligible = false;
                    boolean nameCheck = false;
                    // InterConnection accepts any A6 scale except LS213-B; otherwise the protocol must match
                    if (deviceType != LSESearchDeviceType.InterConnection || DeviceBindManager.this.isLS213B(lsDeviceInfo.getDeviceName()) || !ProtocolType.A6.toString().equalsIgnoreCase(lsDeviceInfo.getProtocolType())) {
                        // Reached for every search type except an InterConnection search seeing a
                        // non-LS213-B A6 device. Here a device is eligible only if its protocol
                        // string equals the search protocol, ignoring case, and an InterConnection
                        // search still rejects LS213-B. Example: an S9Fit search (A6) seeing a
                        // device that reports "a6" marks it eligible; an InterConnection search
                        // seeing "LS213-B" on A6 does not.
                        if (!protocolType.toString().equalsIgnoreCase(lsDeviceInfo.getProtocolType()) || (deviceType == LSESearchDeviceType.InterConnection && DeviceBindManager.this.isLS213B(lsDeviceInfo.getDeviceName()))) {
                            eligible = false;
                        } else {
                            eligible = true;
                        }
                    } else {
                        eligible = true;
                    }

                    // With a fixed name, the name match alone decides and the eligibility result
                    // above is not consulted. For example, an S5Mini search accepts a device named
                    // "ls213-b" whatever protocol it reports. Only when the name is empty does
                    // eligibility decide.
                    if (!TextUtils.isEmpty(deviceName)) {
                        if (lsDeviceInfo.getDeviceName() != null && deviceName.equalsIgnoreCase(lsDeviceInfo.getDeviceName())) {
                            nameCheck = true;
                        } else {
                            nameCheck = false;
                        }
                    } else {
                        nameCheck = eligible;
                    }
                    if (nameCheck) {
                        // A device whose MAC matches, ignoring case, the getMacConvert value of
                        // any bound device is not reported; the return ends this callback for that
                        // result. An exception while comparing one entry is logged, and the loop
                        // goes on to the next entry.
                        if (DeviceBindManager.this.boundDevices != null) {
                            for (Device device : DeviceBindManager.this.boundDevices) {
                                if (device != null) {
                                    try {
                                        if (device.getMacConvert() != null && lsDeviceInfo.getMacAddress() != null && device.getMacConvert().equalsIgnoreCase(lsDeviceInfo.getMacAddress())) {
                                            FileLogUtils.log(new String[]{"already bind device:" + lsDeviceInfo});
                                            return;
                                        }
                                    } catch (Exception e) {
                                        FileLogUtils.log(new String[]{"error:" + e.getMessage()});
                                    }
                                }
                            }
                        }

                        // Delivered on the main thread, with the record converted by
                        // DeviceConfigConverter and the scan's RSSI.
                        DeviceBindManager.this.runOnMain(new Runnable() {
                            public void run() {
                                FileLogUtils.log(new String[]{"callback:" + lsDeviceInfo.getMacAddress()});
                                callback.onDeviceFound(DeviceConfigConverter.convert(lsDeviceInfo), lsDeviceInfo.getRssi());
                            }
                        });
                    }
                }
            }

            // Handles a device already connected at system level. LS_A6 searches ignore these, and
            // a search with a fixed name ignores any other name (compared ignoring case, a null
            // name never matches). A record is synthesized from the search's own protocol and type
            // code, with the broadcast ID taken from the MAC through StringUtils.removeColons. It
            // is reported with the fixed RSSI value 99.
            public void onSystemConnectedDevice(String name, String macAddress) {
                FileLogUtils.log(new String[]{"onSystemConnectedDevice scan results system connected>> mac=" + macAddress + "; name=" + name + "\r\n"});
                if (protocolType == ProtocolType.LS_A6) {
                    return;
                }

                if (macAddress != null) {
                    if (!TextUtils.isEmpty(deviceName) && !deviceName.equalsIgnoreCase(name)) {
                        return;
                    }

                    LSEDeviceInfo lseDeviceInfo = new LSEDeviceInfo();
                    LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
                    lsDeviceInfo.setMacAddress(macAddress);
                    lsDeviceInfo.setDeviceName(name);
                    lsDeviceInfo.setBroadcastID(StringUtils.removeColons(macAddress));
                    lsDeviceInfo.setProtocolType(protocolType.toString());
                    lsDeviceInfo.setDeviceType(deviceTypeCode);
                    lseDeviceInfo.setLsDeviceInfo(lsDeviceInfo);
                    DeviceBindManager.this.runOnMain(new Runnable() {
                        public void run() {
                            callback.onDeviceFound(lseDeviceInfo, 99);
                        }
                    });
                }
            }

            // Only logs; bonded system devices are not reported to the caller from a search.
            public void onSystemBindedDevice(final BluetoothDevice bluetoothDevice) {
                if (bluetoothDevice != null) {
                    FileLogUtils.log(new String[]{"onSystemBindedDevice scan results system binded>> mac=" + bluetoothDevice.getAddress() + "; name=" + bluetoothDevice.getName() + "\r\n"});
                }
            }
        };

        // Any current search is stopped before this one starts with BroadcastType.ALL and the
        // device types chosen above.
        LsBleManager bleManager = LsBleManager.getInstance();
        bleManager.stopSearch();
        bleManager.searchLsDevice(searchCallback, deviceTypes, BroadcastType.ALL);
    }

    /**
     * Runs the BLE pairing flow for one device and reports a single bind result. During pairing
     * the device raises operation commands. CMD_DEVICE_ID triggers a server lookup whose ID is
     * registered on the device. CMD_PAIRED_CONFIRM triggers a server pair call whose data is
     * stored and confirmed back to the device. CMD_VERIFY_DEVICE and CMD_RANDOM_NUMBER ask the
     * caller for a code through onPairData. The final onPairResults, or any server error, ends the
     * flow, and callbackDone lets only the first of these reach bindCallback.
     */
    public void pairDevice(final long userId, LSEDeviceInfo lseDeviceInfo, final BindResultCallback bindCallback) {
        FileLogUtils.logCurrentMethod();
        final LsBleManager bleManager = LsBleManager.getInstance();
        // Reset at the start of each pairing; every result path below checks and sets callbackDone
        // inside a main-thread runnable.
        this.callbackDone = false;
        this.paired = false;
        // Scanning is stopped before pairing starts.
        bleManager.stopSearch();
        final LsDeviceInfo deviceInfo = lseDeviceInfo.getLsDeviceInfo();
        bleManager.pairingWithDevice(deviceInfo, new PairCallback() {
            public void onPairResults(final LsDeviceInfo lsDeviceInfo, int statusCode) {
                if (bindCallback != null) {
                    Device device = null;
                    String msg = "";
                    boolean resultSuc = false;
                    List<DeviceUser> deviceUsers = null;
                    int errorCode = 0;
                    // Status 0 is success: the device is read by the ID the SDK reports, and the
                    // user's DeviceUser rows by userId, both from the local database. Status 5
                    // maps to error 23 "bluetooth disable". Any other status maps to 108 with the
                    // raw status in the message; for example, status 7 gives "bluetooth sdk
                    // callback status:7".
                    switch (statusCode) {
                        case
                                0:
                            resultSuc = true;
                            device = DeviceDbHelper.getDevice(lsDeviceInfo.getDeviceId());
                            deviceUsers = DeviceDbHelper.getDeviceUsers(userId);
                            msg = "bind successfully";
                            errorCode = 0;
                            break;
                        case
                                5:
                            resultSuc = false;
                            errorCode = 23;
                            msg = "bluetooth disable";
                            break;
                        default:
                            resultSuc = false;
                            msg = "bluetooth sdk callback status:" + statusCode;
                            errorCode = 108;
                    }

                    // Copied into locals that are not reassigned, so the main-thread runnable can
                    // capture them.
                    boolean isSuccess = resultSuc;
                    final Device deviceResult = device;
                    final List usersResult = deviceUsers;
                    final int resultCode = errorCode;
                    final String resultMessage = msg;
                    DeviceBindManager.this.runOnMain(new Runnable() {
                        public void run() {
                            // Pairing is cancelled on every result, success or failure, before the
                            // guard is checked, so it also runs when a server error already ended
                            // the flow.
                            bleManager.cancelDevicePairing(lsDeviceInfo);
                            if (!callbackDone) {
                                callbackDone = true;
                                // Success records the event after onBindSuccess; failure passes
                                // the code and message chosen above.
                                if (isSuccess) {
                                    bindCallback.onBindSuccess(deviceResult, usersResult);
                                    DeviceManager.getInstance().recordEvent("bind device success");
                                    // the new device joins data receive
                                    DeviceManager.getInstance().notifyDevicesUpdated("bind device success");
                                } else {
                                    bindCallback.onBindFailed(resultCode, resultMessage);
                                }
                            }
                        }
                    });
                }
            }

            // Intermediate steps raised by the SDK during pairing. Nothing happens when
            // bindCallback is null, and commands other than the four below are ignored.
            public void onDeviceOperationCommandUpdate(final String mac, final OperationCommand operationCommand, Object o) {
                if (bindCallback != null) {
                    switch (operationCommand) {
                        case CMD_DEVICE_ID:
                            // The server is asked for the device ID using the record passed to
                            // pairDevice. On success the ID is written to the device at mac with
                            // DeviceRegisterState.NORMAL_UNREGISTER.
                            DeviceNetManager.getInstance().questDeviceId(deviceInfo, new DeviceIdCallback() {
                                public void onSuccess(String deviceId, String sourceMac) {
                                    bleManager.registeringDeviceID(mac, deviceId, DeviceRegisterState.NORMAL_UNREGISTER);
                                    FileLogUtils.log(new String[]{"questDeviceId respondData  <<< mac:" + sourceMac + " deviceId:" + deviceId + "\r\n\r\n"});
                                }

                                // A server error cancels pairing and, if no result has been sent
                                // yet, fails the bind with the server's code and message.
                                public void onError(String msg, final int code) {
                                    bleManager.cancelDevicePairing(deviceInfo);
                                    FileLogUtils.log(new String[]{"questDeviceId respondData  <<<errmsg:" + msg + " errcode:" + code + "\r\n\r\n"});
                                    DeviceBindManager.this.runOnMain(new Runnable() {
                                        public void run() {
                                            if (!callbackDone) {
                                                callbackDone = true;
                                                bindCallback.onBindFailed(code, msg);
                                                DeviceManager.getInstance().recordEvent("bind device net err, errmsg:" + msg);
                                            }
                                        }
                                    });
                                }
                            });
                            break;
                        case CMD_PAIRED_CONFIRM:
                            if (bindCallback != null) {
                                // Asks the server to pair deviceInfo's ID with userId. On success
                                // the response is stored and the device is told that pairing
                                // succeeded; this branch itself calls no bindCallback method.
                                DeviceNetManager.getInstance().pairDevice(deviceInfo.getDeviceId(), userId, new PairResponseCallback() {
                                    public void onSuccess(BindRespondData respondData) {
                                        // A null response returns without confirming to the
                                        // device, cancelling pairing or calling bindCallback.
                                        if (respondData == null) {
                                            return;
                                        }

                                        // The user number sent to the device defaults to 1 and is
                                        // replaced by the userNo of the first DeviceUser whose ID
                                        // equals the current user's. Example: users (id 7, no 1)
                                        // and (id 9, no 2) with current user 9 give 2; with
                                        // current user 5 the default 1 is kept.
                                        int userNo = 1;
                                        DeviceUser deviceUser = null;
                                        List<DeviceUser> deviceUsers = respondData.getDeviceUsers();
                                        if (deviceUsers != null) {
                                            DeviceUserInfo userInfo = DeviceManager.getInstance().getCurrentUserInfo();
                                            for (int i = 0; i < deviceUsers.size(); ++i) {
                                                deviceUser = deviceUsers.get(i);
                                                if (deviceUser.getUserId().longValue() == userInfo.getUserId()) {
                                                    userNo = deviceUser.getUserNo();
                                                    break;
                                                }
                                            }
                                        }

                                        paired = true;
                                        // Stored with a null callback, so saveBindData only writes
                                        // the database here; the success branch of onPairResults
                                        // reads device and user rows from the database.
                                        DeviceBindManager.this.saveBindData(respondData, null);
                                        // The confirmation carries PAIRING_SUCCESS and the user
                                        // number chosen above.
                                        PairedConfirmInfo confirmInfo = new PairedConfirmInfo(PairedConfirmState.PAIRING_SUCCESS);
                                        confirmInfo.setUserNumber(userNo);
                                        bleManager.inputOperationCommand(mac, OperationCommand.CMD_PAIRED_CONFIRM, confirmInfo);
                                        FileLogUtils.log(new String[]{"questDeviceId respondData  <<< deviceStatus:" + respondData.getDeviceStatus() + " device:" + respondData.getDevice() + "\r\n\r\n"});
                                    }

                                    // Same handling as a device-ID error: cancel pairing, then
                                    // fail the bind once.
                                    public void onError(String msg, final int code) {
                                        bleManager.cancelDevicePairing(deviceInfo);
                                        FileLogUtils.log(new String[]{"pairDevice respondData  <<<errmsg:" + msg + " errcode:" + code + "\r\n\r\n"});
                                        DeviceBindManager.this.runOnMain(new Runnable() {
                                            public void run() {
                                                if (!callbackDone) {
                                                    callbackDone = true;
                                                    bindCallback.onBindFailed(code, msg);
                                                    DeviceManager.getInstance().recordEvent("bind device net err, errmsg:" + msg);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                            break;
                        // Both code-entry steps hand the caller the MAC, a mode converted from the
                        // command and a code length of 6. verifyRandomCode is the method that
                        // sends a code to the device.
                        case CMD_VERIFY_DEVICE:
                            DeviceBindManager.this.runOnMain(new Runnable() {
                                public void run() {
                                    LSEPairRespondData lsePairRespondData = new LSEPairRespondData();
                                    lsePairRespondData.setMacAddress(mac);
                                    lsePairRespondData.setMode(DeviceConfigConverter.convert(operationCommand));
                                    lsePairRespondData.setCodeLength(6);
                                    bindCallback.onPairData(lsePairRespondData);
                                }
                            });
                            break;
                        case CMD_RANDOM_NUMBER:
                            DeviceBindManager.this.runOnMain(new Runnable() {
                                public void run() {
                                    LSEPairRespondData lsePairRespondData = new LSEPairRespondData();
                                    lsePairRespondData.setMacAddress(mac);
                                    lsePairRespondData.setMode(DeviceConfigConverter.convert(operationCommand));
                                    lsePairRespondData.setCodeLength(6);
                                    bindCallback.onPairData(lsePairRespondData);
                                }
                            });
                    }
                }
            }
        });
    }

    /**
     * Sends the code to the device with CMD_RANDOM_NUMBER and maps the SDK's integer reply. 1 is
     * SUCCESS and 2 is FAIL_CHECK_RANDOM_CODE_ERR; 3 to 6 and any other value give OTHER. The
     * status is returned directly, on the caller's thread.
     */
    public PairRandomStatus verifyRandomCode(String randomCode, String mac) {
        LsBleManager bleManager = LsBleManager.getInstance();
        int status = bleManager.inputOperationCommand(mac, OperationCommand.CMD_RANDOM_NUMBER, randomCode);
        PairRandomStatus pairRandomStatus = PairRandomStatus.OTHER;
        switch (status) {
            case
                    1:
                pairRandomStatus = PairRandomStatus.SUCCESS;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                pairRandomStatus = PairRandomStatus.OTHER;
                break;
            case
                    2:
                pairRandomStatus = PairRandomStatus.FAIL_CHECK_RANDOM_CODE_ERR;
        }

        return pairRandomStatus;
    }

    /**
     * Converts the caller's record back to the SDK type before cancelling.
     */
    public void cancelPairing(LSEDeviceInfo lseDeviceInfo) {
        LsBleManager.getInstance().cancelDevicePairing(DeviceConfigConverter.convert(lseDeviceInfo));
    }

    /**
     * A 16-character code with no "http" in it is treated as a serial number. Only called after
     * isValidQrCode has accepted the code.
     */
    private boolean isDeviceCode(String qrCode) {
        return qrCode.length() == 16 && !qrCode.contains("http");
    }

    public void getDeviceByQrCode(String qrCode, final DeviceLookupCallback callback) {
        FileLogUtils.logCurrentMethod();
        if (!this.isValidQrCode(qrCode)) {
            FileLogUtils.log(new String[]{"--------------- getDeviceByCode -------------"});
            FileLogUtils.log(new String[]{"Error for qrCode ,call back failed to getDeviceByCode>>" + qrCode + "\r\n",});
            // The invalid-code error is sent on the calling thread, and only while
            // AppContext.getContext() is non-null; otherwise the caller gets no callback.
            if (AppContext.getContext() != null) {
                callback.onError(400, "非法的二维码");
            }
            return;
        }

        if (this.isDeviceCode(qrCode)) {
            this.getDeviceBySn(qrCode, callback);
        } else {
            DeviceNetManager.getInstance().getDeviceByCode(qrCode, new DeviceQueryResponseCallback() {
                public void onSuccess(final Device device) {
                    FileLogUtils.log(new String[]{"getDeviceByCode respondData  <<< device:" + device + "\r\n\r\n"});
                    if (callback != null) {
                        DeviceBindManager.this.runOnMain(new Runnable() {
                            public void run() {
                                callback.onDeviceFound(device);
                            }
                        });
                    }

                }

                public void onError(String msg, final int code) {
                    FileLogUtils.log(new String[]{"getDeviceByCode respondData  errmsg<<<:" + msg + " errcode:" + code + "\r\n\r\n"});
                    DeviceBindManager.this.runOnMain(new Runnable() {
                        public void run() {
                            callback.onError(code, msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Looks up a device by serial number on the server. Both outcomes are delivered on the main
     * thread and dropped when callback is null.
     */
    public void getDeviceBySn(String sn, final DeviceLookupCallback callback) {
        FileLogUtils.logCurrentMethod();
        DeviceNetManager.getInstance().getDeviceBySn(sn, new DeviceQueryResponseCallback() {
            public void onSuccess(final Device device) {
                FileLogUtils.log(new String[]{"getDeviceBySn respondData  <<< device:" + device + "\r\n\r\n"});
                if (callback != null) {
                    DeviceBindManager.this.runOnMain(new Runnable() {
                        public void run() {
                            callback.onDeviceFound(device);
                        }
                    });
                }

            }

            public void onError(String msg, final int code) {
                FileLogUtils.log(new String[]{"getDeviceBySn respondData  <<< errmsg :" + msg + " errcode:" + code + "\r\n\r\n"});
                if (callback != null) {
                    DeviceBindManager.this.runOnMain(new Runnable() {
                        public void run() {
                            callback.onError(code, msg);
                        }
                    });
                }
            }

        });
    }

    /**
     * Binds by QR code through the server. An invalid code fails with 400 under the same
     * AppContext condition as getDeviceByQrCode. On success saveBindData replaces the local rows
     * and reports onBindSuccess on the main thread, then the event is recorded. Server errors are
     * passed to onBindFailed on the main thread.
     */
    public void bindDevice(long userId, String qrCode, final BindResultCallback bindCallback) {
        if (!this.isValidQrCode(qrCode)) {
            FileLogUtils.log(new String[]{"--------------- bindDevice -------------\n" + "Error for qrCode ,call back failed to bind>>" + qrCode + "\r\n",});
            if (AppContext.getContext() != null) {
                bindCallback.onBindFailed(400, "非法的二维码");
            }

        } else {
            DeviceNetManager.getInstance().bindDevice(userId, qrCode, new BindResponseCallback() {
                public void onSuccess(final BindRespondData bindRespondData) {
                    FileLogUtils.log(new String[]{"bindDevice respondData  <<< data :" + bindRespondData + "\r\n\r\n"});
                    DeviceBindManager.this.saveBindData(bindRespondData, bindCallback);
                    DeviceManager.getInstance().recordEvent("bindDevice");
                }

                public void onError(String msg, final int code) {
                    FileLogUtils.log(new String[]{"bindDevice respondData  <<< errmsg:" + msg + " errcode:" + code + "\r\n\r\n"});
                    if (bindCallback != null) {
                        DeviceBindManager.this.runOnMain(new Runnable() {
                            public void run() {
                                bindCallback.onBindFailed(code, msg);
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Unbinds on the server first; local data changes only after the server succeeds. On success
     * the DeviceUser rows linking this user to the device are deleted and the active-device list
     * returned by the server is saved. DeviceCleanupUtils then clears the device's data before
     * callback.onSuccess runs on the main thread. A server error leaves local data untouched and
     * is passed through.
     */
    public void unbindDevice(final long userId, final String deviceId, final DeviceUserCallback callback) {
        DeviceNetManager.getInstance().unbindDevice(userId, deviceId, new UnbindResponseCallback() {
            public void onSuccess(final ActiveDeviceRespond deviceResult) {
                List<DeviceUser> deviceUsers = DeviceDbHelper.getDeviceUsers(deviceId, userId);
                if (deviceUsers != null && deviceUsers.size() > 0) {
                    DeviceDbHelper.deleteDeviceUsers(deviceUsers);
                }

                if (deviceResult != null && deviceResult.getList() != null) {
                    DeviceDbHelper.saveActiveDeviceInfos(deviceResult.getList());
                }

                DeviceCleanupUtils.clearDeviceData(deviceId);
                DeviceManager.getInstance().recordEvent("unBindDevice");
                if (callback != null) {
                    DeviceBindManager.this.runOnMain(new Runnable() {
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }

            }

            public void onError(String msg, final int code) {
                if (callback != null) {
                    DeviceBindManager.this.runOnMain(new Runnable() {
                        public void run() {
                            callback.onError(code, msg);
                        }
                    });
                }

            }
        });
    }

    /**
     * Pending 15-second timeout of checkPedometerConnection; replaced on each new check and
     * removed on success.
     */
    private Runnable timeoutTask;
    /**
     * Listener of the check in progress. onConnectResult reports to it once and then clears it, so
     * later matches or a late timeout report nothing.
     */
    private DeviceConnectListener connectListener;

    /**
     * Checks whether a bound pedometer can be found by scanning for its MAC for up to 15 seconds.
     * The listener is stored and a search is started through DeviceManager. A match from a scan
     * result, a system-connected device or a system-bonded device calls onConnectResult(true); if
     * none arrives, the timeout calls onConnectResult(false). Starting a new check replaces the
     * stored listener and any pending timeout.
     */
    public void checkPedometerConnection(final Device targetDevice, final DeviceConnectListener connectListener) {
        FileLogUtils.log(new String[]{"--------------- checkPedometerConnection -------------\n"});
        this.runOnWorker(new Runnable() {
            public void run() {
                DeviceBindManager.this.connectListener = connectListener;
                DeviceManager.getInstance().logDebug("checkPedometerConnection:" + targetDevice.getMacConvert());
                // The scan-state check is only logged; the search starts either way.
                boolean btScanState = LsBleManager.getInstance().checkBluetoothScanFunction();
                FileLogUtils.log(new String[]{"target device >> " + targetDevice.toString() + "\r\n\r\n" + "is scan working ? >> " + btScanState + "\r\n"});
                SearchCallback searchCallback = new SearchCallback() {
                    public void onSearchResults(LsDeviceInfo lsDeviceInfo) {
                        if (lsDeviceInfo != null) {
                            FileLogUtils.log(new String[]{"onSearchResults scan results >> mac=" + lsDeviceInfo.getMacAddress() + "; name=" + lsDeviceInfo.getDeviceName() + "; service=" + lsDeviceInfo.getServiceUuid() + "\r\n"});
                        }

                        if (lsDeviceInfo == null) {
                            return;
                        }

                        // The scanned MAC goes through StringUtils.removeColons and is compared,
                        // ignoring case, with targetDevice.getMac(). searchDevice instead compares
                        // raw MACs with getMacConvert().
                        if (StringUtils.removeColons(lsDeviceInfo.getMacAddress()).equalsIgnoreCase(targetDevice.getMac())) {
                            DeviceBindManager.this.runOnMain(new Runnable() {
                                public void run() {
                                    FileLogUtils.log(new String[]{"success to bind device callback.....\r\n"});
                                    DeviceBindManager.this.onConnectResult(true);
                                }
                            });
                        }
                    }

                    public void onSystemConnectedDevice(String deviceName, String macAddress) {
                        FileLogUtils.log(new String[]{"onSystemConnectedDevice scan results system connected>> mac=" + macAddress + "; name=" + deviceName + "\r\n"});
                        if (StringUtils.removeColons(macAddress).equalsIgnoreCase(targetDevice.getMac())) {
                            DeviceBindManager.this.runOnMain(new Runnable() {
                                public void run() {
                                    DeviceBindManager.this.onConnectResult(true);
                                }
                            });
                        }

                    }

                    public void onSystemBindedDevice(BluetoothDevice bluetoothDevice) {
                        if (bluetoothDevice != null) {
                            FileLogUtils.log(new String[]{"onSystemBindedDevice scan results system binded>> mac=" + bluetoothDevice.getAddress() + "; name=" + bluetoothDevice.getName() + "\r\n"});
                        }

                        if (bluetoothDevice != null && StringUtils.removeColons(bluetoothDevice.getAddress()).equalsIgnoreCase(targetDevice.getMac())) {
                            DeviceBindManager.this.runOnMain(new Runnable() {
                                public void run() {
                                    DeviceBindManager.this.onConnectResult(true);
                                }
                            });
                        }

                    }
                };
                DeviceManager.getInstance().startSearch(searchCallback);
                // A timeout left from an earlier check is removed before the new one is posted, so
                // it cannot end this check early.
                if (DeviceBindManager.this.timeoutTask != null) {
                    MainThreadExecutor.removeCallbacks(DeviceBindManager.this.timeoutTask);
                }
                DeviceBindManager.this.timeoutTask = new Runnable() {
                    public void run() {
                        DeviceBindManager.this.runOnMain(new Runnable() {
                            public void run() {
                                DeviceBindManager.this.onConnectResult(false);
                            }
                        });
                    }
                };
                // After 15000 ms the task moves to the main thread before reporting failure.
                MainThreadExecutor.postDelayed(DeviceBindManager.this.timeoutTask, 15000L);
            }
        });
    }

    /**
     * Reports the first outcome only. With a listener set, it stops the search, ends the
     * "checkPedometerConnection" operation and reports connected or failed; success also cancels
     * the pending timeout. The listener is cleared on every call, so further matching results and
     * the timeout become no-ops. With no listener, the search is not stopped here.
     */
    void onConnectResult(boolean success) {
        if (this.connectListener != null) {
            DeviceManager.getInstance().stopSearch();
            DeviceManager.getInstance().endOperation("checkPedometerConnection");
            if (success) {
                this.connectListener.onStateChanged(DeviceConnectState.CONNECTED_SUCCESS);
                if (this.timeoutTask != null) {
                    MainThreadExecutor.removeCallbacks(this.timeoutTask);
                    this.timeoutTask = null;
                }
            } else {
                this.connectListener.onStateChanged(DeviceConnectState.CONNECTED_FAILED);
            }
        }

        this.connectListener = null;
    }

    private boolean isValidQrCode(String qrCode) {
        if (DeviceInfoProvider.isEmpty(qrCode)) {
            return false;
        } else if (qrCode.length() == 12) {
            return true;
        } else if (qrCode.length() == 16) {
            return true;
        } else {
            return qrCode.indexOf("http://") == 0;
        }
    }

    /**
     * Replaces the local copy of a bound device with the server's. Existing DeviceUser rows and
     * settings for the device ID are removed, and the response's users and settings are stored
     * instead, each marked with setUploadFlag(true). bindData and its device must be non-null,
     * since both are dereferenced. A non-null callback gets onBindSuccess on the main thread,
     * followed by notifyDevicesUpdated; pairDevice passes null and reports through its own path.
     */
    private void saveBindData(BindRespondData bindData, BindResultCallback callback) {
        final Device device = bindData.getDevice();
        device.setUploadFlag(true);
        List<DeviceUser> users = DeviceDbHelper.getDeviceUsers(device.getId());
        if (users != null && users.size() > 0) {
            DeviceDbHelper.clearupDeviceUsers(device.getId());
        }

        // Users are only flagged here; they are saved near the end, after the device.
        final List<DeviceUser> deviceUsers = bindData.getDeviceUsers();
        if (deviceUsers != null && deviceUsers.size() > 0) {
            for (DeviceUser user : deviceUsers) {
                user.setUploadFlag(true);
            }
        }

        List<DeviceSetting> deviceSettings;
        deviceSettings = DeviceDbHelper.getDeviceSettings(device.getId());
        if (deviceSettings != null && deviceSettings.size() > 0) {
            DeviceDbHelper.deleteDeviceSettings(deviceSettings);
        }

        deviceSettings = bindData.getDeviceSettings();
        boolean hasCallReminder = false;
        if (deviceSettings != null && deviceSettings.size() > 0) {
            for (DeviceSetting setting : deviceSettings) {
                // Detects whether the server already sent a call-reminder setting, matched by the
                // simple name of the CallReminderCfg class.
                if (setting.getSettingClass() != null && setting.getSettingClass().equals(CallReminderCfg.class.getSimpleName())) {
                    hasCallReminder = true;
                }

                setting.setUploadFlag(true);
            }

            DeviceDbHelper.saveDeviceSettings(deviceSettings);
        }

        // Without such a setting, the call reminder is enabled through DeviceManager for this
        // device. The thread then sleeps 50 ms, blocking whichever thread called saveBindData.
        if (!hasCallReminder) {
            DeviceManager.getInstance().setCallReminder(device.getId(), true, null);
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The device, its users and the response's active-device entries are written last.
        DeviceDbHelper.saveDevice(device);
        DeviceDbHelper.saveDeviceUsers(deviceUsers);
        DeviceDbHelper.saveActiveDeviceInfos(bindData.getDeviceUserExts());
        final BindResultCallback bindCallback = callback;
        if (callback != null) {
            this.runOnMain(new Runnable() {
                public void run() {
                    bindCallback.onBindSuccess(device, deviceUsers);
                    DeviceManager.getInstance().notifyDevicesUpdated("bind device");
                }
            });
        }

    }

    /**
     * Used only by checkPedometerConnection; posts the task through MainThreadExecutor.post.
     */
    private void runOnWorker(Runnable runnable) {
        MainThreadExecutor.post(runnable);
    }

    /**
     * Wraps MainThreadExecutor.runOnMain; most results reach callers through here.
     */
    private void runOnMain(Runnable runnable) {
        MainThreadExecutor.runOnMain(runnable);
    }
}
