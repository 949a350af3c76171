/*
 * Keeps a sampling interval and a list of heart rates, where sample i falls at measurementTime
 * plus i times interval.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

import java.util.List;

/**
 * Heart rates recorded during a sport, one per interval seconds.
 */
public class SportHeartRateData extends MeasureData {

    private int interval;
    /**
     * With measurementTime 500 and interval 30, the value at index 4 belongs to time 620.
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
