/*
 * Keeps a sampling interval and a list of heart rates, where sample i falls at measurementTime
 * plus i times interval.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

import java.util.List;

/**
 * Heart rates of a band, one per interval seconds from measurementTime.
 */
public class HeartRateData extends MeasureData {

    private int interval;
    /**
     * With measurementTime 1000 and interval 60, the value at index 2 belongs to time 1120.
     */
    private List<Integer> heartRates;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public List<Integer> getHeartRates() {
        return heartRates;
    }

    public void setHeartRates(List<Integer> heartRates) {
        this.heartRates = heartRates;
    }
}
