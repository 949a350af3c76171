package com.calrovia.component.devicemanager.bean.datareceive;

/**
 * Start and end of a band's history data upload.
 */
public class HistoryDataNotify extends MeasureData {

    private HistoryDataState state;

    public HistoryDataState getState() {
        return state;
    }

    public void setState(HistoryDataState state) {
        this.state = state;
    }

    public enum HistoryDataState {
        START,
        END
    }
}
