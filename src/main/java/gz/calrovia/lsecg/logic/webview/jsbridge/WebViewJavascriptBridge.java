package gz.calrovia.lsecg.logic.webview.jsbridge;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrovia.logger.Logger;

import gz.calrovia.lsecg.logic.webview.base.BaseLSBridgeJs;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message bridge between a page and native handlers. The page side (SCRIPT, put into each
 * page when it finishes loading) offers window.WebViewJavascriptBridge.callHandler(name, data,
 * callback) and registerHandler(name, fn); its messages reach {@link #send(String)} through the
 * JS interface named {@link #INTERFACE_NAME}. Native messages go to the page as
 * WebViewJavascriptBridge._handleMessageFromNative('json').
 * <p>
 * A message is JSON: {"handlerName", "data", "callbackId"} for a call, or {"responseId",
 * "responseData"} for the answer to one.
 */
public class WebViewJavascriptBridge {
    private static final String TAG = "WebViewJavascriptBridge";
    public static final String INTERFACE_NAME = "LSBridgeNative";

    static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;"
            + "function send(m){window." + INTERFACE_NAME + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){h[name]=fn;},"
            + "callHandler:function(name,data,cb){var m={handlerName:name,data:data};"
            + "if(cb){var id='cb_'+(++n)+'_'+Date.now();c[id]=cb;m.callbackId=id;}send(m);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var f=c[m.responseId];if(f){delete c[m.responseId];f(m.responseData);}return;}"
            + "var id=m.callbackId,fn=h[m.handlerName];"
            + "var r=id?function(d){send({responseId:id,responseData:d});}:function(){};"
            + "if(fn)fn(m.data,r);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final LSWebView webView;
    private final Map<String, BaseLSBridgeJs> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    /**
     * Messages for the page before its first load finished (the page side is not there yet);
     * null once they were sent.
     */
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

    public WebViewJavascriptBridge(LSWebView webView) {
        this.webView = webView;
    }

    public void registerHandler(String handlerName, BaseLSBridgeJs handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the page's handler; callback (may be null) gets the page's answer.
     */
    public void callHandler(String handlerName, Object data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        if (data != null) {
            message.put("data", data);
        }
        if (callback != null) {
            String callbackId = "native_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
            responseCallbacks.put(callbackId, callback);
            message.put("callbackId", callbackId);
        }
        queueMessage(message);
    }

    /**
     * A page finished loading: it gets the page side of the bridge, then the messages that
     * waited for it.
     */
    public void onPageFinished(String url) {
        webView.evaluateJavascript(SCRIPT);
        if (startupMessages != null) {
            List<JSONObject> waiting = startupMessages;
            startupMessages = null;
            for (JSONObject message : waiting) {
                dispatchMessage(message);
            }
        }
    }

    /**
     * The page's messages; called on the WebView's JS thread, handled on the UI thread.
     */
    @JavascriptInterface
    public void send(final String message) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(message);
            }
        });
    }

    private void handleMessage(String json) {
        JSONObject message;
        try {
            message = JSON.parseObject(json);
        } catch (Exception e) {
            Logger.log(TAG, "unreadable message: " + json);
            return;
        }
        if (message == null) {
            return;
        }
        String responseId = message.getString("responseId");
        if (responseId != null) {
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(message.get("responseData"));
            }
            return;
        }
        final String callbackId = message.getString("callbackId");
        CallBackFunction responder = new CallBackFunction() {
            @Override
            public void onCallBack(Object data) {
                // A call the page made without a callback gets no answer.
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                response.put("responseId", callbackId);
                response.put("responseData", data);
                queueMessage(response);
            }
        };
        String handlerName = message.getString("handlerName");
        BaseLSBridgeJs handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) {
            Logger.log(TAG, "no handler for " + handlerName);
            return;
        }
        // Handlers read their data as a JSON text; a plain string is handed on as it is.
        Object data = message.get("data");
        String dataText = data == null ? null : (data instanceof String ? (String) data : JSON.toJSONString(data));
        handler.handler(handlerName, dataText, responder);
    }

    private void queueMessage(JSONObject message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        String json = message.toJSONString()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        webView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative('" + json + "');");
    }
}
