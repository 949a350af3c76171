/*
 * Keeps a sampling interval and a list of calorie values on top of the common MeasureData fields.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

import java.util.List;

/**
 * Calories burnt during a run, one value per interval seconds.
 */
public class RunningCalorieData extends MeasureData {

    private int interval;
    /**
     * Summing the list gives the total, so 1.5, 2.0 and 2.5 at interval 60 make 6.0 over 180
     * seconds.
     */
    private List<Double> calories;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public List<Double> getCalories() {
        return calories;
    }

    public void setCalories(List<Double> calories) {
        this.calories = calories;
    }
}
