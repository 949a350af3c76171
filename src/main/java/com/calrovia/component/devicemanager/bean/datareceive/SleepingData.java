package com.calrovia.component.devicemanager.bean.datareceive;

/**
 * Raw sleep record of a band: the band's bytes as hex, dataLen entries, timeOffset in seconds between entries.
 */
public class SleepingData extends MeasureData {

    private int dataLen;
    private String hexData;
    private int timeOffset;

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public String getHexData() {
        return hexData;
    }

    public void setHexData(String hexData) {
        this.hexData = hexData;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }
}
