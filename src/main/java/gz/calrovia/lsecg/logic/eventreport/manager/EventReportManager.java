package gz.calrovia.lsecg.logic.eventreport.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.foundation.AppContext;
import com.calrovia.utils.PreferenceHelper;

import gz.calrovia.lsecg.logic.eventreport.protocol.UploadEventReportRequest;
import gz.calrovia.lsecg.logic.eventreport.protocol.UploadEventReportResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the app's usage events in memory and uploads them in batches to the report service. An
 * event is {eventId, time (epoch ms), [userId], [model, osVersion], [category, label, value], extras...}.
 * Events stay buffered until an upload of them succeeds.
 */
public class EventReportManager extends BaseAppLogicManager {
    private static final String TAG = "EventReportManager";
    private static final String KEY_REGISTRATION_ID = "event_report_registration_";

    private final List<JSONObject> mEvents = new ArrayList<>();
    private final Map<String, Long> mBeginTimes = new HashMap<>();
    /**
     * Events sent and not yet answered; they go back to the buffer when the upload fails.
     */
    private final List<JSONObject> mSending = new ArrayList<>();

    /**
     * Forgets the registration id the report service gave the user (on logout).
     */
    public static void cleanRegistrationId(long userId) {
        PreferenceHelper.remove(AppContext.getContext(), KEY_REGISTRATION_ID + userId);
    }

    public void addCommonEventReport(String eventId) {
        addCommonEventReport(eventId, null);
    }

    public void addCommonEventReport(String eventId, Map<String, Object> params) {
        add(eventId, true, false, params, null, null, null);
    }

    /**
     * withUser adds the login user's id, withDevice the phone's model and OS version.
     */
    public void addCommonEventReport(Context context, boolean withUser, boolean withDevice, String eventId,
                                     Map<String, Object> extras, String category, String label, String value) {
        add(eventId, withUser, withDevice, extras, category, label, value);
    }

    public void addBeginTimeEvent(String eventId, long time) {
        synchronized (mBeginTimes) {
            mBeginTimes.put(eventId, time);
        }
    }

    /**
     * Adds the event with the time since its begin event as "duration" (ms). Without a begin
     * event, or with an end before the begin, nothing is added.
     */
    public void addEndTimeEvent(String eventId, long time) {
        Long begin;
        synchronized (mBeginTimes) {
            begin = mBeginTimes.remove(eventId);
        }
        if (begin == null || time < begin) {
            return;
        }
        Map<String, Object> extras = new HashMap<>();
        extras.put("duration", time - begin);
        add(eventId, true, false, extras, null, null, null);
    }

    /**
     * Uploads at most maxCount of the buffered events; nothing is sent while an upload is
     * under way or the buffer is empty.
     */
    public void uploadReport(int maxCount) {
        JSONArray batch = new JSONArray();
        synchronized (mEvents) {
            if (!mSending.isEmpty() || mEvents.isEmpty() || maxCount <= 0) {
                return;
            }
            while (!mEvents.isEmpty() && mSending.size() < maxCount) {
                JSONObject event = mEvents.remove(0);
                mSending.add(event);
                batch.put(event);
            }
        }
        sendRequest(new UploadEventReportRequest(batch, PreferenceHelper.getString(AppContext.getContext(), registrationKey(), null)));
    }

    private void add(String eventId, boolean withUser, boolean withDevice, Map<String, Object> extras,
                     String category, String label, String value) {
        if (eventId == null || eventId.isEmpty()) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId);
            event.put("time", System.currentTimeMillis());
            if (withUser) {
                event.put("userId", LSAccountManager.getInstance().getUserIdWithLong());
            }
            if (withDevice) {
                event.put("model", AppContext.getModel());
                event.put("osVersion", AppContext.getOsVersion());
            }
            if (category != null) {
                event.put("category", category);
            }
            if (label != null) {
                event.put("label", label);
            }
            if (value != null) {
                event.put("value", value);
            }
            if (extras != null) {
                for (Map.Entry<String, Object> e : extras.entrySet()) {
                    event.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : JSONObject.wrap(e.getValue()));
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "event " + eventId + " dropped: " + e);
            return;
        }
        synchronized (mEvents) {
            mEvents.add(event);
        }
    }

    private static String registrationKey() {
        return KEY_REGISTRATION_ID + LSAccountManager.getInstance().getUserIdWithLong();
    }

    @Override
    protected void processSuccessResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        if (!(response.getmRequest() instanceof UploadEventReportRequest)) {
            return;
        }
        synchronized (mEvents) {
            mSending.clear();
        }
        String registrationId = ((UploadEventReportResponse) response).registrationId;
        if (registrationId != null) {
            PreferenceHelper.putString(AppContext.getContext(), registrationKey(), registrationId);
        }
    }

    @Override
    protected void processFailResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        super.processFailResponse(response, callback, key, data);
        if (!(response.getmRequest() instanceof UploadEventReportRequest)) {
            return;
        }
        synchronized (mEvents) {
            mEvents.addAll(0, mSending);
            mSending.clear();
        }
    }
}
