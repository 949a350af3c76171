package gz.calrovia.lsecg.ui.view.webview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * What a page in an LSWebView tells its host (an activity or a dialog). The engine adapters call
 * the engine-level methods (shouldOverrideUrlLoading, onShowCustomView...), which hand on to the
 * host-level ones that a host implements.
 */
public interface WebViewCallback {

    /**
     * @return true to keep the WebView from loading the URL itself
     */
    boolean shouldOverrideUrl(String url);

    /**
     * @return true when the host takes the URL as its own (custom) action instead of a page load
     */
    boolean shouldHandleCustomUrl(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onEvent(View view, Object data);

    void onPageFinished(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onPageAborted();

    void onLoadResource(String url);

    /**
     * @return true when the host stops the URL before any other check
     */
    default boolean shouldInterceptUrl(String url) {
        return false;
    }

    /**
     * The engine's question whether it may load a URL: an intercepted or custom URL is kept from
     * the WebView, otherwise the host's shouldOverrideUrl decides.
     */
    default boolean shouldOverrideUrlLoading(String url) {
        if (shouldInterceptUrl(url) || shouldHandleCustomUrl(url)) {
            return true;
        }
        return shouldOverrideUrl(url);
    }

    default void onReceivedTitle(String title) {
    }

    /**
     * @return true when the host handled the console message and the engine should not log it
     */
    default boolean onConsoleMessage(String message) {
        return false;
    }

    /**
     * The engine wants a full-screen view (a video); callback is the engine's
     * CustomViewCallback (system or X5) to tell when it is hidden again.
     */
    default void onShowCustomView(View view, Object callback) {
        showCustomView(view, callback);
    }

    default void onHideCustomView() {
        hideCustomView();
    }

    default void showCustomView(View view, Object callback) {
    }

    default void hideCustomView() {
    }
}
