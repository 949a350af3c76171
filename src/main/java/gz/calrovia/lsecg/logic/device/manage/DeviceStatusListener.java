/*
 * Callback that receives a DeviceStatus object through its single method.
 */
package gz.calrovia.lsecg.logic.device.manage;

import com.calrovia.component.devicemanager.database.entity.DeviceStatus;

public interface DeviceStatusListener {
    void onDeviceStatus(final DeviceStatus status);
}
