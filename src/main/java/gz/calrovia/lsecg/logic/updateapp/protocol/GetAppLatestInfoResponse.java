/*
 * Turns the reply's versionInfo object into an AppUpdateInfo with Gson.
 */
package gz.calrovia.lsecg.logic.updateapp.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;
import com.google.gson.Gson;

import gz.calrovia.lsecg.logic.updateapp.module.AppUpdateInfo;

import org.json.JSONObject;

/**
 * appUpdateInfo stays null when the server offers no newer version.
 */
public class GetAppLatestInfoResponse extends BaseBusinessLogicResponse {
    public AppUpdateInfo appUpdateInfo;

    @Override
    protected void parseJsonData(JSONObject jsonObject) throws ProtocolException {
        // A null body, or a reply without a versionInfo object, leaves appUpdateInfo null instead
        // of failing the parse.
        JSONObject versionInfo = jsonObject == null ? null : jsonObject.optJSONObject("versionInfo");
        if (versionInfo != null) {
            // Gson fills the fields whose JSON names match; any field the reply leaves out keeps
            // its default, 0 or null.
            appUpdateInfo = new Gson().fromJson(versionInfo.toString(), AppUpdateInfo.class);
        }
    }
}
