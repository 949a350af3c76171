/*
 * Stores the screen direction code as one integer; values other than 0 and 1 are kept too.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Screen direction: 0 horizontal, 1 vertical.
 */
public class ScreenDirectionCfg {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
