package gz.calrovia.lsecg.logic.share.protocol;

import com.google.gson.Gson;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;
import gz.calrovia.lsecg.logic.share.database.module.DeviceInfo;

import java.util.List;

/**
 * Records a share and asks for the URL of its page: the module shared (dataType), who shares, the
 * day, the user's days since sign-up, the devices, and the shared data as JSON.
 */
public class GetShareUrlRequest extends BaseAppRequest {
    public GetShareUrlRequest(int dataType, String headImageUrl, String userName, String shareDate, int userCreatedDays,
                              String deviceName, List<DeviceInfo> deviceInfoList, Object data) {
        setmMethod(METHOD_POST);
        Gson gson = new Gson();
        addIntValue("dataType", dataType);
        addValue("headImg", headImageUrl);
        addValue("userName", userName);
        addValue("shareDate", shareDate);
        addIntValue("userCreatedDays", userCreatedDays);
        addValue("deviceName", deviceName);
        addValue("devices", gson.toJson(deviceInfoList));
        addValue("data", data == null ? null : gson.toJson(data));
    }
}
