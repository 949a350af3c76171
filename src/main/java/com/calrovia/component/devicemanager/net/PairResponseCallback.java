package com.calrovia.component.devicemanager.net;

import com.calrovia.component.devicemanager.net.bean.BindRespondData;

/**
 * Server answer to pairing a band with a user.
 */
public interface PairResponseCallback {

    void onSuccess(BindRespondData data);

    void onError(String msg, int code);
}
