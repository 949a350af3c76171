package com.calrovia.component.devicemanager.net;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicRequest;

/**
 * A request of the device service: the path on the API server is given with the request, the
 * reply is read by {@link DeviceResponse}.
 */
class DeviceRequest extends BaseBusinessLogicRequest {

    private final String path;

    DeviceRequest(String path, int method) {
        this.path = path;
        setmMethod(method);
    }

    @Override
    public String getUrl() {
        return getUrlDomain() + path;
    }

    @Override
    public String getResponseName() {
        return DeviceResponse.class.getName();
    }

    @Override
    protected String requestName() {
        return path;
    }
}
