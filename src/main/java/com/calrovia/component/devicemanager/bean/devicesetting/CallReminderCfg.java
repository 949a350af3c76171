/*
 * Holds one on/off flag for incoming call reminders; a new instance starts switched off.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Incoming call reminder switch.
 */
public class CallReminderCfg {

    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
