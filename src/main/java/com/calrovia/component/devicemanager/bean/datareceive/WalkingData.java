/*
 * Holds a step count with distance, calories and exercise time on top of MeasureData. Two
 * factories build it: one takes raw numbers, and the other takes a stored StepData row and passes
 * its fields on to the first.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

import com.calrovia.component.devicemanager.database.entity.StepData;

/**
 * Steps of a period: distance in metres, calories in kcal, exerciseTime in minutes.
 */
public class WalkingData extends MeasureData {

    private int step;
    private int distance;
    private double calories;
    /**
     * Neither factory sets this field, so objects built by them read 0 here.
     */
    private int exerciseTime;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public int getExerciseTime() {
        return exerciseTime;
    }

    public void setExerciseTime(int exerciseTime) {
        this.exerciseTime = exerciseTime;
    }

    /**
     * Sets only userId, step, distance, calories and measurementTime. deviceId and broadcastId
     * stay null and exerciseTime stays 0.
     */
    public static WalkingData newInstance(long userId, int step, int distance, double calories, long measurementTime) {
        WalkingData data = new WalkingData();
        data.setUserId(userId);
        data.setStep(step);
        data.setDistance(distance);
        data.setCalories(calories);
        data.setMeasurementTime(measurementTime);
        return data;
    }

    /**
     * Steps counted by the phone and stored as StepData.
     */
    public static WalkingData newInstance(StepData stepData) {
        // Passes the five StepData values in the order the other factory takes them. A null
        // stepData throws NullPointerException before any object is built.
        return newInstance(stepData.getUserId(), stepData.getStep(), stepData.getDistance(), stepData.getCalories(), stepData.getMeasureTime());
    }

    @Override
    public String toString() {
        // Leaves out broadcastId and exerciseTime.
        return "WalkingData{userId=" + getUserId() + ", deviceId=" + getDeviceId() + ", time=" + getMeasurementTime() + ", step=" + step + ", distance=" + distance + ", calories=" + calories + "}";
    }
}
