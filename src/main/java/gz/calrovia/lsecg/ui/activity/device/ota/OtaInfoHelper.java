/*
 * Reduces DeviceManager's upgrade and connection status for one device to a state code plus a
 * message ready to show.
 */
package gz.calrovia.lsecg.ui.activity.device.ota;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;

/**
 * 固件升级前的状态判断：1 该设备正在升级；2 设备未连接，不能升级（带提示语）；3 可以检查并升级。
 */
public class OtaInfoHelper {

    public static final int STATE_UPGRADING = 1;
    public static final int STATE_UNAVAILABLE = 2;
    public static final int STATE_READY = 3;

    public static class OtaUpgradeState {
        private final int state;
        private final String message;

        OtaUpgradeState(int state, String message) {
            this.state = state;
            this.message = message;
        }

        public int getState() {
            return state;
        }

        public String getMessage() {
            return message;
        }
    }

    public static OtaUpgradeState getUpgradeState(String deviceId) {
        DeviceManager manager = DeviceManager.getInstance();
        // Checked first, so a device that is upgrading reports STATE_UPGRADING even when it is not
        // connected.
        if (manager.getUpgradeStatus(deviceId) == DeviceUpgradeStatus.UPGRADING) {
            return new OtaUpgradeState(STATE_UPGRADING, CalroviaApplication.getInstance().getString(R.string.device_ota_upgrading));
        }
        // Any connection state other than CONNECTED_SUCCESS counts as unavailable.
        if (manager.getConnectState(deviceId) != DeviceConnectState.CONNECTED_SUCCESS) {
            return new OtaUpgradeState(STATE_UNAVAILABLE, CalroviaApplication.getInstance().getString(R.string.device_ota_not_connected));
        }
        // Ready carries an empty message rather than null, so callers can show or test it without
        // a null check.
        return new OtaUpgradeState(STATE_READY, "");
    }
}
