/*
 * Adds a sport code, step count, calories, distance and one heart rate to the inherited
 * MeasureData ids and time. All of them are mutable and unchecked.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

/**
 * Live data of an aerobic sport started on the band.
 */
public class AerobicData extends MeasureData {

    private int sportType;
    private int step;
    /**
     * The only fractional field here, while the others are whole ints.
     */
    private double calories;
    private int distance;
    /**
     * A single value, unlike the average and maximum pair kept by the finished-session beans.
     */
    private int heartRate;

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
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

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
