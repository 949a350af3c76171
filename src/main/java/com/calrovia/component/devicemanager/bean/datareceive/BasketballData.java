/*
 * Stores one finished session on top of the common MeasureData fields. It adds an end time, step
 * count, calories, distance and average and maximum heart rate, all mutable and unchecked.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

/**
 * A basketball game recorded by the band, from measurementTime to endTime (seconds).
 */
public class BasketballData extends MeasureData {

    /**
     * Uses the same unit as the inherited measurementTime, so the length is endTime minus
     * measurementTime; 2000 to 4400 gives 2400 seconds.
     */
    private long endTime;
    private int step;
    private double calories;
    private int distance;
    private int avgHeartRate;
    /**
     * Nothing keeps it at or above avgHeartRate.
     */
    private int maxHeartRate;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }
}
