package com.calrovia.component.devicemanager.data.sleep.observer;

/**
 * Told when new raw sleep data has been stored.
 */
public interface SleepDataUpdateObserver {

    void onSleepDataUpdated();
}
