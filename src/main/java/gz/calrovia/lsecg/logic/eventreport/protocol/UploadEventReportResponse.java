/*
 * Reads the registration id from the event upload's reply. The field stays null when the data or
 * its key is missing, and EventReportManager then keeps the old id.
 */
package gz.calrovia.lsecg.logic.eventreport.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;

import org.json.JSONObject;

public class UploadEventReportResponse extends BaseBusinessLogicResponse {
    public String registrationId;

    @Override
    protected void parseJsonData(JSONObject jsonObject) throws ProtocolException {
        if (jsonObject != null) {
            registrationId = jsonObject.optString("registrationId", null);
        }
    }
}
