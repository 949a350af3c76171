/*
 * Bundles a goal kind, its target amount as a float and an on/off flag; each setter stores its
 * value as given, and type codes outside those listed are kept too.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Goal encouragement: type 1 steps, 2 calories, 3 distance.
 */
public class EncourageCfg {

    private int type;
    private float value;
    private boolean open;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
