/*
 * Reads the share page's URL from the reply to GetShareUrlRequest.
 */
package gz.calrovia.lsecg.logic.share.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;

import org.json.JSONObject;

public class GetShareUrlResponse extends BaseBusinessLogicResponse {
    public String shareUrl;

    @Override
    protected void parseJsonData(JSONObject jsonObject) throws ProtocolException {
        // A missing or empty shareUrl fails the parse with ProtocolException, so shareUrl is
        // non-empty whenever parsing succeeds.
        if (jsonObject == null || jsonObject.optString("shareUrl").isEmpty()) {
            throw new ProtocolException("reply without shareUrl");
        }
        shareUrl = jsonObject.optString("shareUrl");
    }
}
