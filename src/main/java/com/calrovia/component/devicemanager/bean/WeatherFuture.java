/*
 * Holds one day's forecast as four int fields: a weather state code, two temperatures and aqi,
 * each set and read on its own with no range checks.
 */
package com.calrovia.component.devicemanager.bean;

/**
 * Weather of one day: temperature1 the minimum, temperature2 the maximum.
 */
public class WeatherFuture {

    /**
     * Kept as a raw int, and nothing here maps it to a meaning or checks its range.
     */
    private int weatherState;
    /**
     * No check keeps temperature1 at or below temperature2, so swapped values are stored as given.
     */
    private int temperature1;
    private int temperature2;
    private int aqi;

    public int getWeatherState() {
        return weatherState;
    }

    public void setWeatherState(int weatherState) {
        this.weatherState = weatherState;
    }

    public int getTemperature1() {
        return temperature1;
    }

    public void setTemperature1(int temperature1) {
        this.temperature1 = temperature1;
    }

    public int getTemperature2() {
        return temperature2;
    }

    public void setTemperature2(int temperature2) {
        this.temperature2 = temperature2;
    }

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }
}
