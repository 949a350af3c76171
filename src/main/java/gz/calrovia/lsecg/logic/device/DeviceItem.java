package gz.calrovia.lsecg.logic.device;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.component.devicemanager.database.entity.Device;

/**
 * One pedometer row of the mine screen: the device, its connection state and its power state.
 * Sorting puts the active device first, then connected ones; others keep their order.
 */
public class DeviceItem implements Comparable<DeviceItem> {
    private Device device;
    private DeviceConnectState connectState;
    /**
     * -1 unknown (no indicator), 0 on battery, 1 charging.
     */
    private int powerState = -1;
    private boolean selected;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public DeviceConnectState getConnectState() {
        return connectState;
    }

    public void setConnectState(DeviceConnectState connectState) {
        this.connectState = connectState;
    }

    public int getPowerState() {
        return powerState;
    }

    /**
     * The voltage state the band reports is the power state shown.
     */
    public void setVoltageState(int state) {
        this.powerState = state;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int compareTo(DeviceItem other) {
        return rank() - other.rank();
    }

    private int rank() {
        if (device != null && device.isActive()) {
            return 0;
        }
        return connectState == DeviceConnectState.CONNECTED_SUCCESS ? 1 : 2;
    }
}
