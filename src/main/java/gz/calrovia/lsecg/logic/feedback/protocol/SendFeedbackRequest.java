package gz.calrovia.lsecg.logic.feedback.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

import java.util.List;

import org.json.JSONArray;

/**
 * The user's feedback: text, the bug/suggestion flags (1 or 0), the uploaded log and picture URLs and
 * the phone and app versions.
 */
public class SendFeedbackRequest extends BaseAppRequest {
    public SendFeedbackRequest(int type, String content, int bugFlag, int feedbackFlag, String logUrl,
                               List<String> imageUrls, String deviceModel, String osVersion, String appVersion) {
        setmMethod(METHOD_POST);
        addIntValue("type", type);
        addValue("content", content);
        addIntValue("bug", bugFlag);
        addIntValue("suggestion", feedbackFlag);
        addValue("logUrl", logUrl);
        addValue("imageUrls", imageUrls == null ? "[]" : new JSONArray(imageUrls).toString());
        addValue("deviceModel", deviceModel);
        addValue("osVersion", osVersion);
        addValue("appVersion", appVersion);
    }
}
