package com.calrovia.component.weightmanager;

/**
 * Keeps weight target data that reaches the app from outside the weight manager.
 */
public class WeightDataSync {
    /** Stores the user's target weight as the weight manager's target sync does. */
    public static void syncWeightData(long userId, double targetWeight) {
        WeightSyncPreferences.setTargetWeight(userId, targetWeight);
    }
}
