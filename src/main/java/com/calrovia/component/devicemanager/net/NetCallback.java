/*
 * Reports either success or a failure message with its code.
 */
package com.calrovia.component.devicemanager.net;

/**
 * Plain server answer.
 */
public interface NetCallback {

    void onSuccess();

    void onFailure(String msg, int code);
}
