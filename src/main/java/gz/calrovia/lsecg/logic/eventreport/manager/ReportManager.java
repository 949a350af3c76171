package gz.calrovia.lsecg.logic.eventreport.manager;

import gz.calrovia.lsecg.logic.LogicServices;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the steps of a firmware (OTA) upgrade as events "ota_<action>", with the versions before
 * and after the upgrade set beforehand.
 */
public class ReportManager {
    private String beforeHardVersion;
    private String alterHardVersion;

    public void setBeforeHardVersion(String version) {
        beforeHardVersion = version;
    }

    public void setAlterHardVersion(String version) {
        alterHardVersion = version;
    }

    public void addOtaEvent(String action, String model, String version, String sn) {
        Map<String, Object> params = new HashMap<>();
        params.put("model", model);
        params.put("version", version);
        params.put("sn", sn);
        params.put("beforeVersion", beforeHardVersion);
        params.put("afterVersion", alterHardVersion);
        LogicServices.getInstance().getEventReportManager().addCommonEventReport("ota_" + action, params);
    }
}
