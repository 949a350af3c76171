package gz.calrovia.lsecg.logic.webview.jsbridge;

/**
 * The answer to one bridge message: native code calls it with the data to send back to the page
 * (or the page's answer arrives through it when native code called the page).
 */
public interface CallBackFunction {
    void onCallBack(Object data);
}
