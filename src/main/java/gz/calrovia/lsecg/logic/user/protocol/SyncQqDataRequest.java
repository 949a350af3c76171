package gz.calrovia.lsecg.logic.user.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

/**
 * Asks the server to sync the user's data to QQ health from the given source, as of time (epoch ms).
 */
public class SyncQqDataRequest extends BaseAppRequest {
    private final long time;

    public SyncQqDataRequest(String userId, String source, String type, long time) {
        this.time = time;
        setmMethod(METHOD_POST);
        addValue("userId", userId);
        addValue("source", source);
        addValue("type", type);
        addLongValue("time", time);
    }

    public long getTime() {
        return time;
    }
}
