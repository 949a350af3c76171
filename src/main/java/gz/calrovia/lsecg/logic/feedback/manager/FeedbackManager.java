/*
 * Passes the caller's listener to sendRequest as the request callback. The base manager hands that
 * callback back in the success or fail hook. There it is cast to OnFeedbackSendListener only for
 * SendFeedbackRequest replies.
 */
package gz.calrovia.lsecg.logic.feedback.manager;

import android.content.Intent;

import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;

import gz.calrovia.lsecg.logic.feedback.protocol.SendFeedbackRequest;

import java.util.List;

/**
 * Sends the user's feedback to the feedback service; the listener hears the result on the main
 * thread.
 */
public class FeedbackManager extends BaseAppLogicManager {

    public void send(int type, String content, int bugFlag, int feedbackFlag, String logUrl, List<String> imageUrls,
                     OnFeedbackSendListener listener, String deviceModel, String osVersion, String appVersion) {
        // The listener travels with the request as its LogicCallback, so no field holds it between
        // calls.
        sendRequest(new SendFeedbackRequest(type, content, bugFlag, feedbackFlag, logUrl, imageUrls,
                deviceModel, osVersion, appVersion), listener);
    }

    @Override
    protected void processSuccessResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // A null listener means nobody hears the result.
        if (response.getmRequest() instanceof SendFeedbackRequest && callback != null) {
            ((OnFeedbackSendListener) callback).onSendSuccess();
        }
    }

    @Override
    protected void processFailResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // Base handling runs first, then the listener gets the server's message and code.
        super.processFailResponse(response, callback, key, data);
        if (response.getmRequest() instanceof SendFeedbackRequest && callback != null) {
            ((OnFeedbackSendListener) callback).onSendFailed(response.getErrorMsg(), response.getErrorCode());
        }
    }
}
