/*
 * Stores one integer dial style code; no values are defined or checked here.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Dial style of the band.
 */
public class LSEDialModelCfg {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
