/*
 * Keeps the reply's data object whole, for the caller to read each part from.
 */
package gz.calrovia.lsecg.logic.user.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;

import org.json.JSONObject;

/**
 * data: {"appConfig": {...}, "msgServerConfig": {...}, "abtest": {"location": {...}}}; each part may
 * be missing.
 */
public class GetAppConfigResponse extends BaseBusinessLogicResponse {
    public JSONObject data;

    @Override
    protected void parseJsonData(JSONObject jsonObject) throws ProtocolException {
        // A missing data object becomes an empty one, so data is not null after this runs.
        data = jsonObject == null ? new JSONObject() : jsonObject;
    }
}
