package gz.calrovia.lsecg.logic.webview.handler.entity;

/**
 * A right-hand navigation bar button a page sets: a title, or an image URL that takes its place.
 * A tap is sent to the page's handler callBackHandlerName with the buttonId.
 */
public class JsButton {
    private String buttonId;
    private String title;
    private String imageUrl;
    private String callBackHandlerName;

    public String getButtonId() {
        return buttonId;
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCallBackHandlerName() {
        return callBackHandlerName;
    }

    public void setCallBackHandlerName(String callBackHandlerName) {
        this.callBackHandlerName = callBackHandlerName;
    }
}
