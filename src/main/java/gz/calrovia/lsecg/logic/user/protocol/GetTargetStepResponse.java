/*
 * Reads the user's daily step target from the reply's data.
 */
package gz.calrovia.lsecg.logic.user.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;

import org.json.JSONObject;

public class GetTargetStepResponse extends BaseBusinessLogicResponse {
    public int targetStep;

    @Override
    protected void parseJsonData(JSONObject jsonObject) throws ProtocolException {
        // A reply without the key fails with ProtocolException rather than leaving targetStep at
        // 0.
        if (jsonObject == null || !jsonObject.has("targetStep")) {
            throw new ProtocolException("reply without targetStep");
        }
        // A key that is present but not numeric still reads as 0 through optInt.
        targetStep = jsonObject.optInt("targetStep");
    }
}
