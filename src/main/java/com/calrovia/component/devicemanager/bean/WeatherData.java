/*
 * Bundles a city, an update time and a list of per-day WeatherFuture entries. The setter keeps the
 * list it is given, not a copy, so later changes to that list show here.
 */
package com.calrovia.component.devicemanager.bean;

import java.util.List;

/**
 * Weather forecast pushed to a band.
 */
public class WeatherData {

    private long updateTime;
    private String city;
    private List<WeatherFuture> weatherFutures;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<WeatherFuture> getWeatherFutures() {
        return weatherFutures;
    }

    public void setWeatherFutures(List<WeatherFuture> weatherFutures) {
        this.weatherFutures = weatherFutures;
    }

    /**
     * Alias of getWeatherFutures, since both return the same list field.
     */
    public List<WeatherFuture> getWeatherList() {
        return weatherFutures;
    }

    @Override
    public String toString() {
        // Prints days=0 when the list is null and its size otherwise, so a three-day list gives
        // days=3.
        return "WeatherData{updateTime=" + updateTime + ", city=" + city + ", days=" + (weatherFutures == null ? 0 : weatherFutures.size()) + "}";
    }
}
