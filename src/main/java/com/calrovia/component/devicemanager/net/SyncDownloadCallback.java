package com.calrovia.component.devicemanager.net;

import com.calrovia.component.devicemanager.net.bean.SyncFromServerData;

/**
 * Device data changed on the server since a time.
 */
public interface SyncDownloadCallback {

    void onSuccess(SyncFromServerData data);

    void onFail(String message, int code);
}
