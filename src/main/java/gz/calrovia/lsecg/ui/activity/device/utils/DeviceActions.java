package gz.calrovia.lsecg.ui.activity.device.utils;

/**
 * 设备广播的 action。连接状态变化的广播带 "DEVICE_CONNECT_STATE"（DeviceConnectState）和
 * "DEVICE_MAC" 两个 extra；三个名字是同一个 action。
 */
public final class DeviceActions {

    public static final String ACTION_CONNECT_STATE_CHANGED = "gz.calrovia.lsecg.action.DEVICE_CONNECT_STATE_CHANGED";

    public static final String ACTION_STATUS_CHANGED = ACTION_CONNECT_STATE_CHANGED;

    public static final String CONNECT_STATE_ACTION = ACTION_CONNECT_STATE_CHANGED;

    private DeviceActions() {
    }
}
