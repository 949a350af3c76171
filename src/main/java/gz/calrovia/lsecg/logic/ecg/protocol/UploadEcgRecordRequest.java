/*
 * Builds the JSON body for a POST that sends one ECG record to the server. The record is kept in a
 * list so the caller can match the reply to it through getEcgRecords. Its fields are copied into a
 * JSON object under "records".
 */
package gz.calrovia.lsecg.logic.ecg.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends ECG records (their summary, best strip and the address of the uploaded raw file) to the
 * server, as {"records": [...]} in a POST.
 */
public class UploadEcgRecordRequest extends BaseAppRequest {
    /**
     * Always holds exactly the one record given to the constructor.
     */
    private final List<EcgRecord> ecgRecords = new ArrayList<>();

    public UploadEcgRecordRequest(EcgRecord ecgRecord) {
        setmMethod(METHOD_POST);
        ecgRecords.add(ecgRecord);
        JSONArray array = new JSONArray();
        // The body is built once here. Later changes to the record are not sent.
        for (EcgRecord r : ecgRecords) {
            array.put(toJson(r));
        }
        // The array is put straight into the request's data dictionary, so "records" goes out as a
        // JSON array.
        getmDataDict().put("records", array);
    }

    public List<EcgRecord> getEcgRecords() {
        return ecgRecords;
    }

    /**
     * A getter that returns null drops its key, because JSONObject.put removes a name mapped to
     * null.
     */
    private static JSONObject toJson(EcgRecord r) {
        JSONObject o = new JSONObject();
        try {
            o.put("id", r.getId());
            o.put("userId", r.getUserId());
            o.put("deviceId", r.getDeviceId());
            o.put("measureTime", r.getMeasureTime());
            o.put("endTime", r.getEndTime());
            o.put("avgHeartRate", r.getAvgHeartRate());
            o.put("heartAge", r.getHeartAge());
            o.put("hrv", r.getHrv());
            o.put("rate", r.getRate());
            o.put("amount", r.getAmount());
            o.put("dataSource", r.getDataSource());
            o.put("diagnosis", r.getDiagnosis());
            o.put("ecgType", r.getEcgType());
            o.put("bitId", r.getBitId());
            o.put("rawDataUrl", r.getRawDataUrl());
            o.put("rawDataFileMd5", r.getRawDataFileMd5());
            o.put("bestEcgData", r.getBestEcgData());
            o.put("created", r.getCreated());
            o.put("deleted", r.isDeleted());
        } catch (JSONException e) {
            // The JSONException is checked, so it is rethrown unchecked. The constructor then
            // fails instead of sending a partial record.
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
