/*
 * Request that sends the user id as a long parameter and keeps it for reading back.
 */
package gz.calrovia.lsecg.logic.user.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

/**
 * Asks for the user's daily step target.
 */
public class GetTargetStepRequest extends BaseAppRequest {
    private final long userId;

    public GetTargetStepRequest(long userId) {
        this.userId = userId;
        addLongValue("userId", userId);
    }

    public long getUserId() {
        return userId;
    }
}
