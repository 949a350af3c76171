/*
 * Adds a step count and a duration in minutes to the common MeasureData fields.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

/**
 * Brisk walking of a day: duration in minutes.
 */
public class HealthWalkingData extends MeasureData {

    private int step;
    /**
     * An int of minutes, so any part of a minute is lost.
     */
    private int duration;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
