package com.calrovia.businesslogic.lsreport.module;

/**
 * One event a web page asks to report: its id and its data (a JSON object as text).
 */
public class EventReport {
    private String eventID;
    private String data;

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
