package gz.calrovia.lsecg.logic.eventreport.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

import org.json.JSONArray;

/**
 * Sends buffered events: "events" is a JSON array of {eventId, time, ...} objects (as text), and
 * "registrationId" the id the report service gave this user before, if any.
 */
public class UploadEventReportRequest extends BaseAppRequest {
    private final int eventCount;

    public UploadEventReportRequest(JSONArray events, String registrationId) {
        setmMethod(METHOD_POST);
        eventCount = events.length();
        addValue("events", events.toString());
        if (registrationId != null) {
            addValue("registrationId", registrationId);
        }
    }

    public int getEventCount() {
        return eventCount;
    }
}
