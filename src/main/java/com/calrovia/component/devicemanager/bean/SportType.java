/*
 * Pairs an int sport code with a shown flag, which is read through isEnable.
 */
package com.calrovia.component.devicemanager.bean;

/**
 * A sport item of a band and whether it is shown.
 */
public class SportType {

    private int sportsType;
    private boolean enable;

    /**
     * Leaves sportsType at 0 and enable false, so the bean reads as code 0 and hidden until both
     * setters run.
     */
    public SportType() {
    }

    public SportType(int sportsType, boolean enable) {
        this.sportsType = sportsType;
        this.enable = enable;
    }

    public int getSportsType() {
        return sportsType;
    }

    public void setSportsType(int sportsType) {
        this.sportsType = sportsType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
