/*
 * Adds two raw int codes, a mode and a sport type, to the common MeasureData fields. Nothing here
 * decodes either code.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

/**
 * Sport mode switched on the band.
 */
public class TrackMode extends MeasureData {

    private int mode;
    private int sportType;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }
}
