/*
 * Sends two POST queries to the device service: device types filtered by bind status, and dealer
 * information by manufacturer id. Each reply is routed to the callback given with its request.
 * Each request object is stored with its callback in a map. The base class's success or failure
 * hook looks the callback up by the request the response carries, then removes it, so a callback
 * fires once per reply. Reply data is parsed from the DeviceResponse text with fastjson; missing
 * data gives an empty type list or a null dealer.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicRequest;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseRequest;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.component.devicemanager.net.DeviceResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import gz.calrovia.lsecg.ui.activity.device.protocol.DeviceType;
import gz.calrovia.lsecg.ui.activity.device.protocol.DeviceTypeCallback;
import gz.calrovia.lsecg.ui.activity.device.protocol.VenderInfoCallback;

/**
 * 添加设备流程的服务器查询与当前状态：可绑定的设备型号列表（按绑定状态码）、经销商信息，以及搜索页正在
 * 绑定的设备。结果在主线程回调。
 */
public class LSEDeviceManager extends BaseAppLogicManager {

    /**
     * Appended to the base class's domain by ServiceRequest.getUrl.
     */
    static final String PATH_DEVICE_TYPES = "/device_service/product/list";
    static final String PATH_VENDER_INFO = "/device_service/vender/info";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile LSEDeviceManager instance;

    /**
     * Maps each request in flight to the callback given with it; an entry is removed when that
     * request's success or failure reply arrives.
     */
    private final Map<BaseRequest, Object> pending = new ConcurrentHashMap<>();
    private FoundDevice curDevice;

    private LSEDeviceManager() {
    }

    public static LSEDeviceManager getInstance() {
        // The unlocked first check keeps later calls lock-free. The second check inside the lock
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (LSEDeviceManager.class) {
                if (instance == null) {
                    instance = new LSEDeviceManager();
                }
            }
        }
        return instance;
    }

    /** The device the search screen is binding. */
    public void setCurDevice(FoundDevice device) {
        this.curDevice = device;
    }

    public void getDeviceTypes(List<String> bindStatus, DeviceTypeCallback callback) {
        ServiceRequest request = new ServiceRequest(PATH_DEVICE_TYPES);
        // a JSON list in the body, as the caller gives it (a plain List would go as its text "[04]")
        request.getmDataDict().put("bindStatus", new org.json.JSONArray(bindStatus));
        // Stored before sending, so the callback is already in the map when the reply comes back.
        pending.put(request, callback);
        sendRequest(request);
    }

    public void getConnectVenderInfoId(String manufactureId, VenderInfoCallback callback) {
        ServiceRequest request = new ServiceRequest(PATH_VENDER_INFO);
        request.addValue("manufactureId", manufactureId);
        pending.put(request, callback);
        sendRequest(request);
    }

    @Override
    protected void processSuccessResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // Removing the entry means a second reply for the same request object finds no callback.
        Object target = pending.remove(response.getmRequest());
        // Only a DeviceResponse carries the data text; any other response type is handled as if it
        // had no data.
        String json = response instanceof DeviceResponse ? ((DeviceResponse) response).getData() : null;
        JSONObject object = json == null ? null : JSON.parseObject(json);
        if (target instanceof DeviceTypeCallback) {
            List<DeviceType> types = new ArrayList<>();
            JSONArray array = object == null ? null : object.getJSONArray("deviceTypes");
            // A reply without "deviceTypes" still calls back, with an empty list rather than null.
            if (array != null) {
                types.addAll(array.toJavaList(DeviceType.class));
            }
            ((DeviceTypeCallback) target).onDeviceTypes(types);
        } else if (target instanceof VenderInfoCallback) {
            ((VenderInfoCallback) target).onVenderInfo(object == null ? null : object.toJavaObject(VenderInfo.class));
        }
    }

    @Override
    protected void processFailResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // Failures go to the matching error method with the response's message and code; a reply
        // with no stored callback is dropped.
        Object target = pending.remove(response.getmRequest());
        if (target instanceof DeviceTypeCallback) {
            ((DeviceTypeCallback) target).onDeviceTypeError(response.getErrorMsg(), response.getErrorCode());
        } else if (target instanceof VenderInfoCallback) {
            ((VenderInfoCallback) target).onVenderInfoError(response.getErrorMsg(), response.getErrorCode());
        }
    }

    /** A POST to the device service, read by DeviceResponse. */
    private static class ServiceRequest extends BaseBusinessLogicRequest {

        private final String path;

        ServiceRequest(String path) {
            this.path = path;
            setmMethod(METHOD_POST);
        }

        @Override
        public String getUrl() {
            // For the dealer query this is the domain followed by "/device_service/vender/info".
            return getUrlDomain() + path;
        }

        @Override
        public String getResponseName() {
            return DeviceResponse.class.getName();
        }

        @Override
        protected String requestName() {
            // The path also serves as the request's name.
            return path;
        }
    }
}
