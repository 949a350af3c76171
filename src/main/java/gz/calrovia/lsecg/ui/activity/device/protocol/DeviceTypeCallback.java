package gz.calrovia.lsecg.ui.activity.device.protocol;

import java.util.List;

/**
 * 设备类型列表的查询结果
 */
public interface DeviceTypeCallback {

    void onDeviceTypes(List<DeviceType> types);

    void onDeviceTypeError(String msg, int code);
}
