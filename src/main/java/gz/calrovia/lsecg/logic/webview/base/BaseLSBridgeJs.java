package gz.calrovia.lsecg.logic.webview.base;

import com.alibaba.fastjson.JSONObject;

import gz.calrovia.lsecg.logic.webview.delegate.BaseJsDelegate;
import gz.calrovia.lsecg.logic.webview.jsbridge.CallBackFunction;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

/**
 * A group of bridge handlers: the page calls a handler by name with JSON data, and gets back
 * {"code": code, "msg": msg} (1 = done, -1 = the data could not be read). The handlers register
 * themselves with the web view when the object is made.
 */
public abstract class BaseLSBridgeJs<T extends BaseJsDelegate> {
    public static final int CODE_SUCCEED = 1;
    public static final int CODE_PARSE_ERROR = -1;

    protected LSWebView mLSWebView;
    private T mDelegate;

    public BaseLSBridgeJs(LSWebView webView, T delegate) {
        this.mLSWebView = webView;
        this.mDelegate = delegate;
        if (webView != null) {
            registerHandler(webView);
        }
    }

    public T getDelegate() {
        return mDelegate;
    }

    /**
     * Runs on the UI thread for each page call of a handler name this object registered.
     */
    public abstract void handler(String handlerName, String data, CallBackFunction callBackFunction);

    public abstract void registerHandler(LSWebView webView);

    protected void callBackFunction(CallBackFunction callBackFunction, int code, String msg) {
        if (callBackFunction == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        callBackFunction.onCallBack(result);
    }

    protected void callBackSucceed(CallBackFunction callBackFunction) {
        callBackFunction(callBackFunction, CODE_SUCCEED, "");
    }

    protected void callBackParseError(CallBackFunction callBackFunction) {
        callBackFunction(callBackFunction, CODE_PARSE_ERROR, "invalid params");
    }

    /**
     * @return true (and the page told of a parse error) when the data is missing or invalid
     */
    protected boolean isInvalidObj(JsEntity entity, CallBackFunction callBackFunction) {
        if (entity == null || entity.isInvalid()) {
            callBackParseError(callBackFunction);
            return true;
        }
        return false;
    }
}
