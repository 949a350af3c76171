package com.calrovia.component.devicemanager.net;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;

import org.json.JSONObject;

/**
 * Reply of the device service: keeps the "data" object as JSON text for DeviceNetManager to read
 * into its beans.
 */
public class DeviceResponse extends BaseBusinessLogicResponse {

    private String data;

    @Override
    protected void parseJsonData(JSONObject jsonObject) throws ProtocolException {
        data = jsonObject == null ? null : jsonObject.toString();
    }

    /** The reply's data object as JSON, null when the reply has none. */
    public String getData() {
        return data;
    }
}
