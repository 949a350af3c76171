/*
 * Turns one page of the server's ECG history into EcgRecord objects. The cursors ts and firstTs
 * are kept so the caller can ask for the next page and tell when the oldest record is reached. A
 * missing number reads as 0, and a missing string reads as null.
 */
package gz.calrovia.lsecg.logic.ecg.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;

import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's page of ECG records: {"ts": the cursor to ask from next, "firstTs": the cursor of
 * the user's oldest record, "records": [...]}. The records are complete and uploaded already.
 */
public class SyncEcgRecordForServiceResponse extends BaseBusinessLogicResponse {
    /**
     * Is 0 when the reply has no data or no "ts".
     */
    private long ts;
    private long firstTs;
    private List<EcgRecord> ecgRecords;

    @Override
    protected void parseJsonData(JSONObject data) throws ProtocolException {
        // The list is created before the null check, so after parsing it is empty rather than null
        // when data is absent.
        ecgRecords = new ArrayList<>();
        if (data == null) {
            return;
        }
        ts = data.optLong("ts");
        firstTs = data.optLong("firstTs");
        JSONArray array = data.optJSONArray("records");
        // A missing "records" array gives an empty page.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // One entry that is not an object, or has no id, fails the whole page with a
            // ProtocolException. In that case the message shows "null" for the entry.
            if (o == null || o.optString("id", "").isEmpty()) {
                throw new ProtocolException("ECG record without id: " + o);
            }
            ecgRecords.add(toRecord(o));
        }
    }

    /**
     * Fields the server omits keep their defaults, such as 0 for heartAge.
     */
    private static EcgRecord toRecord(JSONObject o) {
        EcgRecord r = new EcgRecord();
        r.setId(o.optString("id"));
        r.setUserId(o.optLong("userId"));
        r.setDeviceId(o.optString("deviceId", null));
        r.setMeasureTime(o.optLong("measureTime"));
        r.setEndTime(o.optLong("endTime"));
        r.setAvgHeartRate(o.optInt("avgHeartRate"));
        r.setHeartAge(o.optInt("heartAge"));
        r.setHrv(o.optInt("hrv"));
        r.setRate(o.optInt("rate"));
        r.setAmount(o.optInt("amount"));
        // The analysed size is set to amount, so a server record counts as fully analysed. This
        // matches setComplete(true) below.
        r.setCurrentAnalyzeSize(o.optInt("amount"));
        r.setDataSource(o.optInt("dataSource"));
        r.setDiagnosis(o.optInt("diagnosis"));
        r.setEcgType(o.optInt("ecgType"));
        r.setBitId(o.optString("bitId", null));
        r.setRawDataUrl(o.optString("rawDataUrl", null));
        r.setRawDataFileMd5(o.optString("rawDataFileMd5", null));
        r.setBestEcgData(o.optString("bestEcgData", null));
        r.setCreated(o.optLong("created"));
        r.setUpdated(o.optLong("updated"));
        r.setDeleted(o.optBoolean("deleted"));
        // Both flags are forced on, since these records came from the server.
        r.setComplete(true);
        r.setIsUpload(true);
        return r;
    }

    public long getTs() {
        return ts;
    }

    public long getFirstTs() {
        return firstTs;
    }

    public List<EcgRecord> getEcgRecords() {
        return ecgRecords;
    }
}
