package gz.calrovia.lsecg.logic.webview.base;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.calrovia.logger.Logger;

import gz.calrovia.lsecg.logic.webview.delegate.BaseJsDelegate;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

import java.util.List;

/**
 * An object the page's script calls directly: its @JavascriptInterface methods are reachable as
 * window[getName()] while it is bound. Those calls arrive on the WebView's JS thread, so work for
 * the UI goes through runOnUiThread.
 */
public abstract class BaseLSJavascriptInterface<T extends BaseJsDelegate> {
    private static final String TAG = "LSJavascriptInterface";

    protected Context mContext;
    protected LSWebView mWebView;
    protected T mDelegate;

    public BaseLSJavascriptInterface(Context context, LSWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    public void setDelegate(T delegate) {
        this.mDelegate = delegate;
    }

    /**
     * The name the page reaches this object under.
     */
    public abstract String getName();

    public void bindWebView() {
        mWebView.addJavascriptInterface(this, getName());
    }

    public void unbindWebView() {
        mWebView.removeJavascriptInterface(getName());
    }

    protected void runOnUiThread(Runnable runnable) {
        mWebView.post(runnable);
    }

    protected void writeLogToFile(String msg) {
        Logger.log(TAG, msg);
    }

    /**
     * Calls the page's global function with the parameters as JSON values, e.g.
     * onButton("share").
     */
    protected void callJsMethod(String functionName, List<Object> params) {
        StringBuilder script = new StringBuilder(functionName).append('(');
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                if (i > 0) {
                    script.append(',');
                }
                script.append(JSON.toJSONString(params.get(i)));
            }
        }
        script.append(')');
        final String js = script.toString();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(js);
            }
        });
    }
}
