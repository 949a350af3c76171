package com.calrovia.component.devicemanager.database.entity;

import com.calrovia.component.devicemanager.bean.DeviceUserInfo;

/**
 * Steps counted by the phone over one period, waiting to be handed on; measureTime in seconds.
 */
public class StepData {

    private Long id;
    private long userId;
    private int step;
    private int distance;
    private double calories;
    private long measureTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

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

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    /** 用户身高体重未知时使用的默认值 */
    private static final int DEFAULT_HEIGHT_CM = 170;
    private static final double DEFAULT_WEIGHT_KG = 60;

    /**
     * Steps of a user measured now.
     */
    public static StepData newInstance(long userId, int step, int distance, double calories) {
        StepData data = new StepData();
        data.setUserId(userId);
        data.setStep(step);
        data.setDistance(distance);
        data.setCalories(calories);
        data.setMeasureTime(System.currentTimeMillis() / 1000);
        return data;
    }

    /**
     * Distance and calories of step steps walked in speedTimeMillis by the user. The stride grows
     * with the cadence (steps per 2 s), as a share of the body height: up to 2 steps height/5,
     * 3 height/4, 4 height/3, 5 height/2, 6 height/1.2, 8 height, above 1.2 x height. Calories are
     * 1.036 kcal per kg of body weight and km walked.
     */
    public static StepData newInstance(int step, DeviceUserInfo user, int speedTimeMillis) {
        int heightCm = user != null && user.getHeight() > 0 ? user.getHeight() : DEFAULT_HEIGHT_CM;
        double weightKg = user != null && user.getWeight() > 0 ? user.getWeight() : DEFAULT_WEIGHT_KG;
        double seconds = Math.max(speedTimeMillis / 1000.0, 1);
        double stepsPer2s = step * 2 / seconds;
        double factor;
        if (stepsPer2s <= 2) {
            factor = 1 / 5.0;
        } else if (stepsPer2s <= 3) {
            factor = 1 / 4.0;
        } else if (stepsPer2s <= 4) {
            factor = 1 / 3.0;
        } else if (stepsPer2s <= 5) {
            factor = 1 / 2.0;
        } else if (stepsPer2s <= 6) {
            factor = 1 / 1.2;
        } else if (stepsPer2s <= 8) {
            factor = 1;
        } else {
            factor = 1.2;
        }
        int distance = (int) Math.round(step * heightCm * factor / 100.0);
        double calories = weightKg * distance / 1000.0 * 1.036;
        return newInstance(user != null ? user.getUserId() : 0, step, distance, calories);
    }
}
