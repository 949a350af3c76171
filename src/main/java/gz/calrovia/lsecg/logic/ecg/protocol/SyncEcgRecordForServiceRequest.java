package gz.calrovia.lsecg.logic.ecg.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

/**
 * Asks the server for the user's ECG records changed after (direction 1, "new") or before
 * (direction 0, "history") the cursor ts, in milliseconds. The reply is a
 * {@link SyncEcgRecordForServiceResponse}.
 */
public class SyncEcgRecordForServiceRequest extends BaseAppRequest {
    private final int direction;

    public SyncEcgRecordForServiceRequest(long ts, long userId, int direction) {
        this.direction = direction;
        addLongValue("ts", ts);
        addLongValue("userId", userId);
        addIntValue("direction", direction);
    }

    /** 1: records newer than ts; 0: records older than ts. */
    public int getDirection() {
        return direction;
    }
}
