package com.calrovia.component.devicemanager.net;

import com.calrovia.component.devicemanager.net.bean.BindRespondData;

/**
 * Server answer to binding a device by its code.
 */
public interface BindResponseCallback {

    void onSuccess(BindRespondData data);

    void onError(String msg, int code);
}
