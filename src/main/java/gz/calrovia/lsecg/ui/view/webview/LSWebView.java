package gz.calrovia.lsecg.ui.view.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrovia.logger.Logger;

import gz.calrovia.lsecg.logic.webview.LSWebViewManager;
import gz.calrovia.lsecg.logic.webview.base.BaseLSBridgeJs;
import gz.calrovia.lsecg.logic.webview.jsbridge.CallBackFunction;
import gz.calrovia.lsecg.logic.webview.jsbridge.WebViewJavascriptBridge;
import gz.calrovia.lsecg.ui.view.webview.adapter.SystemWebViewAdapter;
import gz.calrovia.lsecg.ui.view.webview.adapter.WebViewAdapter;
import gz.calrovia.lsecg.ui.view.webview.adapter.X5WebViewAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The app's web view: it holds the X5 WebView when the X5 core is ready (LSWebViewManager), else
 * the system WebView, and runs it through the matching adapter. Pages reach native code through
 * the JS bridge it carries (registerHandler / callHandler) and through bound JS interfaces.
 */
public class LSWebView extends FrameLayout {
    private static final String TAG = "LSWebView";

    private WebViewAdapter<? extends View> adapter;
    private WebViewJavascriptBridge bridge;

    /**
     * The engine view behind this web view, for callers that work on it directly (screenshots).
     */
    public interface WebViewEngine {
        /**
         * @return the engine's own view: an android.webkit.WebView or a com.tencent.smtt.sdk.WebView
         */
        View getView();
    }

    public LSWebView(Context context) {
        super(context);
        init(context);
    }

    public LSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (LSWebViewManager.isX5Enabled()) {
            try {
                adapter = new X5WebViewAdapter(new com.tencent.smtt.sdk.WebView(context), null);
            } catch (Throwable e) {
                // The X5 engine could not start here; the system WebView takes its place.
                Logger.log(TAG, "X5 WebView unavailable, using the system WebView: " + e);
                adapter = null;
            }
        }
        if (adapter == null) {
            adapter = new SystemWebViewAdapter(new android.webkit.WebView(context), null);
        }
        addView(adapter.getWebView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bridge = new WebViewJavascriptBridge(this);
        adapter.setJavascriptBridge(bridge);
        adapter.addJavascriptInterface(bridge, WebViewJavascriptBridge.INTERFACE_NAME);
    }

    public void setWebViewCallback(WebViewCallback callback) {
        adapter.setCallback(callback);
    }

    public WebSettingsCompat getSettings() {
        return adapter.getWebApi();
    }

    public WebViewEngine getWebViewEngine() {
        return new WebViewEngine() {
            @Override
            public View getView() {
                return adapter.getWebView();
            }
        };
    }

    public void loadUrl(String url) {
        adapter.loadUrl(url, new HashMap<String, String>());
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        adapter.loadData(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Runs a script in the current page (on the UI thread).
     */
    public void evaluateJavascript(final String script) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script);
                }
            });
            return;
        }
        adapter.loadUrl("javascript:" + script, new HashMap<String, String>());
    }

    public void reload() {
        adapter.reload();
    }

    public boolean canGoBack() {
        return adapter.canGoBack();
    }

    public void goBack() {
        adapter.goBack();
    }

    public void destroy() {
        adapter.destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The page's scroll offset in pixels.
     */
    public int getViewScrollY() {
        return adapter.getScrollOffset();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (adapter != null) {
            adapter.setBackgroundColor2(color);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        adapter.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        View engine = adapter.getWebView();
        if (engine instanceof android.webkit.WebView) {
            ((android.webkit.WebView) engine).removeJavascriptInterface(name);
        } else if (engine instanceof com.tencent.smtt.sdk.WebView) {
            ((com.tencent.smtt.sdk.WebView) engine).removeJavascriptInterface(name);
        }
    }

    public void registerHandler(String handlerName, BaseLSBridgeJs handler) {
        bridge.registerHandler(handlerName, handler);
    }

    public void callHandler(String handlerName, Object data, CallBackFunction callback) {
        bridge.callHandler(handlerName, data, callback);
    }

    /**
     * Installs the engine's clients, enables JavaScript and copies the login cookies to the
     * shared cookie domain; runs before the first load.
     */
    public void syncCookiesForHost() {
        adapter.syncCookiesForHost();
    }

    public void setCookies(String url, List<String> cookies) {
        adapter.setCookies(url, cookies);
    }
}
