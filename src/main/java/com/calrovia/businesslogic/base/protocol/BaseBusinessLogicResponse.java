package com.calrovia.businesslogic.base.protocol;

import com.calrovia.commonlogic.exception.ProtocolException;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;

import org.json.JSONObject;

/**
 * A business reply: keeps the whole JSON and, when the result code is 200, hands its "data" object
 * (null when there is none) to {@link #parseJsonData(JSONObject)}.
 */
public abstract class BaseBusinessLogicResponse extends BaseResponse {
    private JSONObject rootJSON;

    @Override
    protected void parseJSON(JSONObject root) throws ProtocolException {
        super.parseJSON(root);
        rootJSON = root;
        if (isSucceed()) {
            parseJsonData(root.optJSONObject("data"));
        }
    }

    public JSONObject getRootJSON() {
        return rootJSON;
    }

    protected abstract void parseJsonData(JSONObject jsonObject) throws ProtocolException;
}
