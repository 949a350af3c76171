package gz.calrovia.lsecg.logic.device;

import com.calrovia.component.devicemanager.manager.alive.KeepAliveManager;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;

import java.util.HashMap;
import java.util.Map;

/**
 * Told each time the keep-alive service runs: the device manager logs the app state and the run is
 * reported as an event.
 */
public class DeviceAliveListener implements KeepAliveManager.AliveListener {
    @Override
    public void onAlive(String source) {
        CalroviaApplication.notifyDeviceManager("keep alive " + source);
        Map<String, Object> params = new HashMap<>();
        params.put("source", source);
        LogicServices.getInstance().getEventReportManager().addCommonEventReport("process_device_alive", params);
    }
}
