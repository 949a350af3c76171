/*
 * A singleton client for the device service: each public method builds a request for one service
 * path, fills in its parameters, and hands it to send together with a Reply. send records the
 * Reply in the pending map under that request object and then issues it through the inherited
 * sendRequest. When the base class later calls processSuccessResponse or processFailResponse, the
 * Reply is looked up by the response's request and removed. A success passes the raw JSON data
 * string, which each method's Reply parses with fastjson into a bean for the caller's callback; a
 * failure passes the server's message and code.
 */
package com.calrovia.component.devicemanager.net;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseRequest;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.component.devicemanager.bean.ActiveDeviceInfo;
import com.calrovia.component.devicemanager.bean.FirmwareInfo;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.net.bean.ActiveDeviceRespond;
import com.calrovia.component.devicemanager.net.bean.BindRespondData;
import com.calrovia.component.devicemanager.net.bean.MatchingWifi;
import com.calrovia.component.devicemanager.net.bean.SyncFromServerData;
import com.calrovia.component.devicemanager.protocol.SyncDownloadRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device service of the cloud: device ids for pairing, binding and unbinding, device look-up,
 * active devices, firmware, Wi-Fi matching, settings and the download of device data. Replies
 * arrive on the main thread.
 */
public class DeviceNetManager extends BaseAppLogicManager {

    /**
     * Service paths, each given to DeviceRequest together with the HTTP method chosen by the
     * calling method.
     */
    static final String PATH_DEVICE_ID = "/device_service/device/getDeviceId";
    static final String PATH_PAIR = "/device_service/device/pair";
    static final String PATH_BIND = "/device_service/device/bind";
    static final String PATH_UNBIND = "/device_service/device/unbind";
    static final String PATH_BY_QRCODE = "/device_service/device/getByQrcode";
    static final String PATH_BY_SN = "/device_service/device/getBySn";
    static final String PATH_HISTORY = "/device_service/device/history";
    static final String PATH_LAST_DATA_TIME = "/device_service/device/lastDataTime";
    static final String PATH_SET_ACTIVE = "/device_service/device/setActive";
    static final String PATH_FIRMWARE = "/device_service/firmware/newest";
    static final String PATH_MATCHING_WIFI = "/device_service/wifi/matching";
    static final String PATH_WEIGHT_UNIT = "/device_service/setting/unit";
    static final String PATH_UPLOAD_SETTINGS = "/device_service/setting/upload";

    /** What to do with the reply of one request. */
    private interface Reply {
        /**
         * data is the JSON body taken from a DeviceResponse, or null when the response is of
         * another type, so each parser here must cope with null or map it to null itself.
         */
        void onSuccess(String data);

        void onFail(String msg, int code);
    }

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile DeviceNetManager instance;
    /**
     * Maps each in-flight request object to the Reply that handles its answer; an entry lives from
     * send until its response removes it. The concurrent map lets send and the response handlers
     * put and remove entries without an outer lock.
     */
    private final Map<BaseRequest, Reply> pending = new ConcurrentHashMap<>();

    private DeviceNetManager() {
    }

    public static DeviceNetManager getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DeviceNetManager.class) {
                if (instance == null) {
                    instance = new DeviceNetManager();
                }
            }
        }
        return instance;
    }

    /** Asks for the device id of a band found while pairing. */
    public void questDeviceId(final LsDeviceInfo info, final DeviceIdCallback callback) {
        // The band's MAC address, advertised name and protocol type from the scan are what the
        // server uses to assign the id.
        DeviceRequest request = new DeviceRequest(PATH_DEVICE_ID, BaseRequest.METHOD_POST);
        request.addValue("mac", info.getMacAddress());
        request.addValue("name", info.getDeviceName());
        request.addValue("protocolType", info.getProtocolType());
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                // The reply object carries "deviceId" and "mac"; the mac value reaches the caller
                // as sourceMac.
                JSONObject json = JSON.parseObject(data);
                callback.onSuccess(json.getString("deviceId"), json.getString("mac"));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onError(msg, code);
            }
        });
    }

    /** Pairs the band with the user: the reply holds the bound device, its users and settings. */
    public void pairDevice(String deviceId, long userId, final PairResponseCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_PAIR, BaseRequest.METHOD_POST);
        request.addValue("deviceId", deviceId);
        request.addLongValue("userId", userId);
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                // A null body is passed on as a null BindRespondData instead of being parsed.
                callback.onSuccess(data == null ? null : JSON.parseObject(data, BindRespondData.class));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onError(msg, code);
            }
        });
    }

    /** Binds the device with the QR code (or serial number / device id) to the user. */
    public void bindDevice(long userId, String qrCode, final BindResponseCallback callback) {
        // The code travels as "qrcode" whatever kind of code the caller holds.
        DeviceRequest request = new DeviceRequest(PATH_BIND, BaseRequest.METHOD_POST);
        request.addLongValue("userId", userId);
        request.addValue("qrcode", qrCode);
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(JSON.parseObject(data, BindRespondData.class));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onError(msg, code);
            }
        });
    }

    /**
     * Unbinding the device from the user; the reply is read as an ActiveDeviceRespond, and a null
     * body gives the callback null.
     */
    public void unbindDevice(long userId, String deviceId, final UnbindResponseCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_UNBIND, BaseRequest.METHOD_POST);
        request.addLongValue("userId", userId);
        request.addValue("deviceId", deviceId);
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data == null ? null : JSON.parseObject(data, ActiveDeviceRespond.class));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onError(msg, code);
            }
        });
    }

    /**
     * Looks a device up by its QR code; the reply handling is shared with getDeviceBySn through
     * queryDevice.
     */
    public void getDeviceByCode(String qrCode, DeviceQueryResponseCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_BY_QRCODE, BaseRequest.METHOD_GET);
        request.addValue("qrcode", qrCode);
        queryDevice(request, callback);
    }

    /**
     * Same lookup as getDeviceByCode, keyed by serial number under the "sn" parameter.
     */
    public void getDeviceBySn(String sn, DeviceQueryResponseCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_BY_SN, BaseRequest.METHOD_GET);
        request.addValue("sn", sn);
        queryDevice(request, callback);
    }

    /**
     * Both lookups expect the data body to be a single Device object.
     */
    private void queryDevice(DeviceRequest request, final DeviceQueryResponseCallback callback) {
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(JSON.parseObject(data, Device.class));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onError(msg, code);
            }
        });
    }

    /** Devices the user has bound before, including unbound ones. */
    public void getHistoryDevices(long userId, final HistoryDevicesNetCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_HISTORY, BaseRequest.METHOD_GET);
        request.addLongValue("userId", userId);
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                // The body is an object whose "devices" field holds the array; that field is read
                // back as a string and then parsed into a list of Device.
                callback.onSuccess(JSON.parseArray(JSON.parseObject(data).getString("devices"), Device.class));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onFail(msg, code);
            }
        });
    }

    /** The active state and last data time of one device of the user. */
    public void syncDeviceLastTime(long userId, String deviceId, final ActiveDeviceCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_LAST_DATA_TIME, BaseRequest.METHOD_GET);
        request.addLongValue("userId", userId);
        request.addValue("deviceId", deviceId);
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                // Uses the ActiveDeviceInfo / onFail pair of ActiveDeviceCallback; a null body
                // passes null.
                callback.onSuccess(data == null ? null : JSON.parseObject(data, ActiveDeviceInfo.class));
            }

            @Override
            public void onFail(String msg, int code) {
                // ActiveDeviceCallback.onFail takes the code first, so the arguments are swapped
                // from the Reply order.
                callback.onFail(code, msg);
            }
        });
    }

    /** Makes the device the user's active band; the reply holds the state of all their devices. */
    public void setActiveDevice(String deviceId, long userId, final ActiveDeviceCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_SET_ACTIVE, BaseRequest.METHOD_POST);
        request.addLongValue("userId", userId);
        request.addValue("deviceId", deviceId);
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                // Uses the other pair of ActiveDeviceCallback: ActiveDeviceRespond on success and
                // onFailure(msg, code) on failure.
                callback.onSuccess(data == null ? null : JSON.parseObject(data, ActiveDeviceRespond.class));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onFailure(msg, code);
            }
        });
    }

    /** The newest firmware for the device, or null when it runs the newest already. */
    public void checkNewFirmware(Device device, final NewFirmwareCallback callback) {
        // The server compares the model and the software and hardware versions sent here to pick
        // the newest firmware.
        DeviceRequest request = new DeviceRequest(PATH_FIRMWARE, BaseRequest.METHOD_GET);
        request.addValue("deviceId", device.getId());
        request.addValue("model", device.getModel());
        request.addValue("softwareVersion", device.getSoftwareVersion());
        request.addValue("hardwareVersion", device.getHardwareVersion());
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                // A null body maps to a null FirmwareInfo, which the callback takes as meaning no
                // newer firmware.
                callback.onSuccess(data == null ? null : JSON.parseObject(data, FirmwareInfo.class));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onFail(msg, code);
            }
        });
    }

    /**
     * Asks the server about a Wi-Fi network for the device by its SSID; the body is parsed into
     * MatchingWifi.
     */
    public void matchingWifi(String deviceId, String ssid, final MatchingWifiCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_MATCHING_WIFI, BaseRequest.METHOD_GET);
        request.addValue("deviceId", deviceId);
        request.addValue("ssid", ssid);
        send(request, new Reply() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(JSON.parseObject(data, MatchingWifi.class));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onFail(msg, code);
            }
        });
    }

    /** Sets the unit of a Wi-Fi scale on the server, which passes it on to the scale. */
    public void setWeightUnit(String deviceId, int unit, NetCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_WEIGHT_UNIT, BaseRequest.METHOD_POST);
        request.addValue("deviceId", deviceId);
        // The unit is sent as an int; the meaning of each value is decided by the server and the
        // scale.
        request.addIntValue("unit", unit);
        send(request, plain(callback));
    }

    /** Sends changed device settings. */
    public void uploadDeviceSettings(List<DeviceSetting> settings, NetCallback callback) {
        DeviceRequest request = new DeviceRequest(PATH_UPLOAD_SETTINGS, BaseRequest.METHOD_POST);
        // The whole list is serialized to one JSON string and sent as the single "settings" value.
        request.addValue("settings", JSON.toJSONString(settings));
        send(request, plain(callback));
    }

    /** Device data changed on the server after ts. */
    public void syncDownload(long ts, final SyncDownloadCallback callback) {
        // Unlike the other methods, this uses a SyncDownloadRequest built from ts, but it is still
        // registered in pending and so routed the same way.
        send(new SyncDownloadRequest(ts), new Reply() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(JSON.parseObject(data, SyncFromServerData.class));
            }

            @Override
            public void onFail(String msg, int code) {
                callback.onFail(msg, code);
            }
        });
    }

    /**
     * Builds a Reply for requests whose body is ignored: success and failure are only forwarded,
     * and a null callback turns both into no-ops.
     */
    private static Reply plain(final NetCallback callback) {
        return new Reply() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(String msg, int code) {
                if (callback != null) {
                    callback.onFailure(msg, code);
                }
            }
        };
    }

    /**
     * The Reply is registered before the request is issued, so a response handled straight away
     * still finds its entry.
     */
    private void send(BaseRequest request, Reply reply) {
        pending.put(request, reply);
        sendRequest(request);
    }

    @Override
    protected void processSuccessResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // Removing rather than reading means each Reply runs at most once; responses to requests
        // not sent through send find nothing and are ignored.
        Reply reply = pending.remove(response.getmRequest());
        if (reply != null) {
            // Only a DeviceResponse carries a data body; any other response type gives the Reply
            // null.
            String json = response instanceof DeviceResponse ? ((DeviceResponse) response).getData() : null;
            reply.onSuccess(json);
        }
    }

    @Override
    protected void processFailResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // The failure path also removes the entry, so a failed request leaves nothing in pending.
        Reply reply = pending.remove(response.getmRequest());
        if (reply != null) {
            reply.onFail(response.getErrorMsg(), response.getErrorCode());
        }
    }
}
