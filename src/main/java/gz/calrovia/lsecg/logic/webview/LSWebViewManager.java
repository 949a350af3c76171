package gz.calrovia.lsecg.logic.webview;

import android.content.Context;

import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.commonlogic.protocolmanager.LogUtils;
import com.calrovia.logger.Logger;
import com.tencent.smtt.sdk.QbSdk;

import gz.calrovia.lsecg.ui.view.webview.LSWebView;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide side of the web pages: which engine new LSWebViews use, and the login cookies
 * they carry.
 */
public class LSWebViewManager {
    private static final String TAG = "LSWebViewManager";

    /**
     * Set once the X5 core reports that its views can run; until then (and when it cannot load)
     * pages use the system WebView.
     */
    private static volatile boolean x5Enabled = false;

    /**
     * Loads the X5 core that is on the phone, in the background. No core is downloaded.
     */
    public static void init(Context context) {
        try {
            QbSdk.preInit(context.getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                }

                @Override
                public void onViewInitFinished(boolean isX5Core) {
                    Logger.log(TAG, "X5 view init finished, x5 core: " + isX5Core);
                    x5Enabled = isX5Core;
                }
            });
        } catch (Throwable e) {
            Logger.log(TAG, "X5 init failed: " + e);
            x5Enabled = false;
        }
    }

    public static boolean isX5Enabled() {
        return x5Enabled;
    }

    /**
     * Prepares the web view for loading (clients, JavaScript) and gives it the cookies the app's
     * server set at login: on the shared cookie domain and on the web server's own address.
     */
    public static void setCookie(LSWebView webView) {
        if (webView == null) {
            return;
        }
        webView.syncCookiesForHost();
        String baseUrl = ServerConfig.getBaseUrl();
        List<String> cookies = new ArrayList<>();
        try {
            for (HttpCookie cookie : LogUtils.getInstance().getCookieStore().get(new URI(baseUrl))) {
                cookies.add(cookie.getName() + "=" + cookie.getValue() + "; Path="
                        + (cookie.getPath() == null ? "/" : cookie.getPath()));
            }
        } catch (Exception e) {
            Logger.log(TAG, "cookies of " + baseUrl + " not readable: " + e);
            return;
        }
        if (!cookies.isEmpty()) {
            webView.setCookies(baseUrl, cookies);
        }
    }
}
