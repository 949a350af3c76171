package com.calrovia.component.devicemanager.data.weight.observer;

/**
 * Told when a new weighing from a scale has been stored.
 */
public interface WeightDataUpdateObserver {

    void onWeightDataUpdate();
}
