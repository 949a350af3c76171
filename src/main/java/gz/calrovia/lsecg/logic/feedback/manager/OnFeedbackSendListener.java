/*
 * The result of FeedbackManager.send: success, or the server's error message and code.
 */
package gz.calrovia.lsecg.logic.feedback.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

public interface OnFeedbackSendListener extends LogicCallback {
    void onSendSuccess();

    void onSendFailed(String errMsg, int errCode);
}
