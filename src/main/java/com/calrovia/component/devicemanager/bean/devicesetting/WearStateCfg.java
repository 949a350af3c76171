/*
 * Stores the wearing wrist as one integer code; any value is accepted unchecked.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Wearing wrist: 0 left, 1 right.
 */
public class WearStateCfg {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
