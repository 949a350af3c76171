/*
 * Keeps the reply's parsed JSON object as text so SimpleHttpManager can map it to the request's
 * bean class.
 */
package gz.calrovia.lsecg.login4.http;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;

import org.json.JSONObject;

public class SimpleResponse extends BaseBusinessLogicResponse {

    String json;

    @Override
    protected void parseJsonData(JSONObject jsonObject) throws ProtocolException {
        // A null object leaves json null, and SimpleHttpManager then skips parsing.
        if (jsonObject != null) {
            json = jsonObject.toString();
        }
    }

    public String getResponseData() {
        return json;
    }

}
