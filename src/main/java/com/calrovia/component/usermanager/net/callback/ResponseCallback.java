package com.calrovia.component.usermanager.net.callback;

import com.calrovia.component.usermanager.net.bean.RespondData;
import com.calrovia.component.usermanager.util.DebugLog;

/**
 * Receives a user-service reply on the main thread. The base implementation logs the reply.
 */
public abstract class ResponseCallback {
    public void onResponse(RespondData response) {
        DebugLog.log("response: " + response);
    }
}
