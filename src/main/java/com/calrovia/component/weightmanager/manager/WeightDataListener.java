package com.calrovia.component.weightmanager.manager;

/**
 * Receives the user's weight target data: target weight, starting weight, goal and update time.
 */
public interface WeightDataListener {
    void onWeightDataReceived(double targetWeight, double originWeight, int goal, long updateTime);
}
