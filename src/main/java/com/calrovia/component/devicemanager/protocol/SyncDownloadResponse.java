package com.calrovia.component.devicemanager.protocol;

import com.calrovia.component.devicemanager.net.DeviceResponse;

/**
 * Reply to {@link SyncDownloadRequest}: the device data changed on the server since its time.
 */
public class SyncDownloadResponse extends DeviceResponse {
}
