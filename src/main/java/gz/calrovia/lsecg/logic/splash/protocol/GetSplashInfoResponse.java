/*
 * Keeps the whole JSON object of a splash-info reply exactly as parsed and returns it on request.
 * It also offers a helper that turns any JSON object into its string form.
 */
package gz.calrovia.lsecg.logic.splash.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;

import org.json.JSONObject;

public class GetSplashInfoResponse extends BaseBusinessLogicResponse {

    private JSONObject splashInfo;

    @Override
    protected void parseJsonData(JSONObject jsonObject) throws ProtocolException {
        splashInfo = jsonObject;
    }

    public JSONObject getSplashResponse() {
        return splashInfo;
    }

    public String jsonToString(JSONObject data) {
        return data.toString();
    }

}
