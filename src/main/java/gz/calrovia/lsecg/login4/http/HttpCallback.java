package gz.calrovia.lsecg.login4.http;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

/**
 * Result of a {@link SimpleHttpManager} request: the reply's code and message with the parsed bean,
 * or a failure code and message. A failure goes to onFailure, which hands it to onFailed unless
 * overridden.
 */
public interface HttpCallback extends LogicCallback {
    void onSuccess(int code, String msg, BaseBean data);

    default void onFailure(int code, String msg) {
        onFailed(code, msg);
    }

    default void onFailed(int code, String msg) {
    }
}
