/*
 * Pairs an int page type with a shown flag, which is read through isState.
 */
package com.calrovia.component.devicemanager.bean;

/**
 * One page of the band screen and whether it is shown.
 */
public class SreenContentInfo {

    private int type;
    private boolean state;

    /**
     * Leaves type at 0 and state false, so the bean reads as page 0 and hidden until both setters
     * run.
     */
    public SreenContentInfo() {
    }

    public SreenContentInfo(int type, boolean state) {
        this.type = type;
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
