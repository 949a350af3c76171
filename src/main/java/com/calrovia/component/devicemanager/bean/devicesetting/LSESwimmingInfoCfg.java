/*
 * Stores a single pool length as an integer number of whole metres, with no range check.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Swimming pool length in metres.
 */
public class LSESwimmingInfoCfg {

    private int poolLength;

    public int getPoolLength() {
        return poolLength;
    }

    public void setPoolLength(int poolLength) {
        this.poolLength = poolLength;
    }
}
