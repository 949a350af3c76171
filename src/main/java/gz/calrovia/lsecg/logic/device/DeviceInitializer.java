package gz.calrovia.lsecg.logic.device;

import com.calrovia.component.usermanager.UserManager;

import gz.calrovia.lsecg.logic.LogicServices;

/**
 * Brings the login user's devices up to date with the server at start and after the account
 * settings change.
 */
public class DeviceInitializer {
    public static void init() {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        LogicServices.getInstance().getSportDeviceManager().syncDeviceinfo();
    }
}
