package gz.calrovia.lsecg.logic.feedback.manager;

public interface OnFeedbackSendListener {
    void onSendSuccess();

    void onSendFailed(String errMsg, int errCode);
}
