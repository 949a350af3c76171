package gz.calrovia.lsecg.logic.webview.handler.entity;

import android.text.TextUtils;

import gz.calrovia.lsecg.logic.webview.base.JsEntity;

/**
 * A native alert a page asks for. With both button titles it has two buttons (cancel = index 0,
 * confirm = 1), else one (index 0). The pressed index (or -1 when it closes otherwise) goes to
 * the page's handler callBackHandlerName with the alert's id.
 */
public class JsAlertData extends JsEntity {
    private String id;
    private String title;
    private String message;
    private String cancleButtonTitle;
    private String confirmButtonTitle;
    /**
     * When true, only a button closes the alert (not a tap outside or back).
     */
    private boolean tapButtonToDismissOnly;
    private String callBackHandlerName;

    @Override
    public boolean isInvalid() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(message);
    }

    public boolean isTwoButton() {
        return !TextUtils.isEmpty(cancleButtonTitle) && !TextUtils.isEmpty(confirmButtonTitle);
    }

    public boolean isTitle() {
        return !TextUtils.isEmpty(title);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCancleButtonTitle() {
        return cancleButtonTitle;
    }

    public void setCancleButtonTitle(String cancleButtonTitle) {
        this.cancleButtonTitle = cancleButtonTitle;
    }

    public String getConfirmButtonTitle() {
        return confirmButtonTitle;
    }

    public void setConfirmButtonTitle(String confirmButtonTitle) {
        this.confirmButtonTitle = confirmButtonTitle;
    }

    public boolean isTapButtonToDismissOnly() {
        return tapButtonToDismissOnly;
    }

    public void setTapButtonToDismissOnly(boolean tapButtonToDismissOnly) {
        this.tapButtonToDismissOnly = tapButtonToDismissOnly;
    }

    public String getCallBackHandlerName() {
        return callBackHandlerName;
    }

    public void setCallBackHandlerName(String callBackHandlerName) {
        this.callBackHandlerName = callBackHandlerName;
    }
}
