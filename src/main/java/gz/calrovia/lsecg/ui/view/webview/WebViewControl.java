package gz.calrovia.lsecg.ui.view.webview;

import java.util.List;
import java.util.Map;

/**
 * The page operations an LSWebView hands to the engine that runs it (system or X5).
 */
public interface WebViewControl {

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    /**
     * Writes raw cookie strings ("name=value; Path=/") for the URL into the engine's cookie store.
     */
    void setCookies(String url, List<String> cookies);

    boolean canGoBack();

    void goBack();

    void onResume();

    void onPause();

    void destroy();

    void reload();

    void loadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
}
