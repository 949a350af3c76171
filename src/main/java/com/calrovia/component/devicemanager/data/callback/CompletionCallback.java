package com.calrovia.component.devicemanager.data.callback;

/**
 * Told when a data task has finished.
 */
public interface CompletionCallback {

    void onComplete();
}
