package com.calrovia.component.devicemanager.bean;

/**
 * A band's request during pairing: mode 1 asks the user to confirm on the band, 2 to type the random code shown on it.
 */
public class LSEPairRespondData {

    private String macAddress;
    private int mode;
    private int codeLength;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    @Override
    public String toString() {
        return "LSEPairRespondData{macAddress=" + macAddress + ", mode=" + mode + ", codeLength=" + codeLength + "}";
    }
}
