package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Heart rate detection: 0 closed, 1 intelligent, 2 open.
 */
public class HeartrateSwitchCfg {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
