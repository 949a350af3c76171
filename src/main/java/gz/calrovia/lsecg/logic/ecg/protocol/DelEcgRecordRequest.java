package gz.calrovia.lsecg.logic.ecg.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

/**
 * Deletes one of the user's ECG records on the server (POST {"id": ...}).
 */
public class DelEcgRecordRequest extends BaseAppRequest {
    private final String recordId;

    public DelEcgRecordRequest(String recordId) {
        this.recordId = recordId;
        setmMethod(METHOD_POST);
        addValue("id", recordId);
    }

    public String getRecordId() {
        return recordId;
    }
}
