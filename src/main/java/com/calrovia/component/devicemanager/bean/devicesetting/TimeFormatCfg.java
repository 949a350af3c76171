/*
 * Stores the time format code as one integer; the setter accepts any value.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Time format: 0 24-hour, 1 12-hour.
 */
public class TimeFormatCfg {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
