/*
 * Does the same job as the platform adapter, but for the com.tencent.smtt WebView. Its clients
 * forward page, title, console, fullscreen and error events to WebViewCallback, answer JavaScript
 * alert and confirm through DialogManager dialogs, and send downloads to openInBrowser.
 * syncCookiesForHost attaches those clients, enables JavaScript, copies the base class's cookies,
 * and then asks UserManager to sync cookies for a URL kept in preferences. File picking uses two
 * request codes, each with its own pending callback that onActivityResult clears. loadUrl and
 * loadData also install a long-press listener that passes image URLs to ImageUtil.
 */
package gz.calrovia.lsecg.ui.view.webview.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.foundation.AppContext;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.view.webview.WebViewCallback;
import gz.calrovia.lsecg.ui.view.webview.WebSettingsCompat;
import gz.calrovia.lsecg.ui.view.webview.settings.X5WebSettings;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUtil;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

public class X5WebViewAdapter extends WebViewAdapter<WebView> {
    private DownloadListener downloadListener;

    private WebChromeClient chromeClient;
    /**
     * Pending single-URI callback from openFileChooser. It is set before the chooser launches and
     * cleared after the result for request code 222.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Pending URI-array callback from startFileChooser. It is cleared after the result for request
     * code 333.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Built as a field initialiser, so it exists before the constructor runs. It reads callback
     * and javascriptBridge only when an event fires.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading( WebView webView, String url ) {
            // Empty and non-empty URLs alike go to the callback, and a true return stops this view
            // from loading the URL.
            if (TextUtils.isEmpty(url)) {
                return callback.shouldOverrideUrlLoading(url);
            }

            return callback.shouldOverrideUrlLoading(url);

        }

        @Override
        public void onPageStarted( WebView webView, String url, Bitmap bitmap ) {
            callback.onPageStarted(url, bitmap);
        }

        @Override
        public void onPageFinished( WebView webView, String url ) {
            // setJavascriptBridge must have been called before any page finishes, because the
            // bridge is used here without a check. The bridge is told before the callback.
            javascriptBridge.onPageFinished(url);
            callback.onPageFinished(url);
        }

        // The WebViewCallback is never told about SSL errors. The handler's cancel is the only
        // action taken, and only when a handler is supplied.
        @Override
        public void onReceivedSslError( WebView webView, SslErrorHandler sslErrorHandler, SslError sslError ) {
            // reject pages whose certificate fails validation
            if (sslErrorHandler != null) {
                sslErrorHandler.cancel();
            }
        }

        @Override
        public void onReceivedHttpError( WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse ) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        public void onReceivedError( WebView webView, int errorCode, String description, String failingUrl ) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // super runs first, then the callback receives the legacy error code, description and
            // URL. HTTP errors, handled above, are not forwarded.
            callback.onReceivedError(errorCode, description, failingUrl);
        }
    };

    /**
     * Two distinct request codes let onActivityResult tell which of the two pending callbacks a
     * result belongs to.
     */
    private final int valueFileRequestCode = 222;
    private final int arrayFileRequestCode = 333;
    /**
     * Wraps the engine's WebSettings, and getWebApi hands it out as WebSettingsCompat.
     */
    private X5WebSettings settings;

    public X5WebViewAdapter( WebView webView, WebViewCallback callback ) {
        super(webView, callback);
        chromeClient = new WebChromeClient() {
            @Override
            public void onShowCustomView( View view, IX5WebChromeClient.CustomViewCallback customViewCallback ) {
                super.onShowCustomView(view, customViewCallback);
                X5WebViewAdapter.this.callback.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                X5WebViewAdapter.this.callback.onHideCustomView();
            }

            @Override
            public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams ) {
                // A false return, meaning the chooser could not be launched, tells the engine that
                // the app did not take the request.
                return startFileChooser(valueCallback, fileChooserParams);
            }

            @Override
            public void openFileChooser( ValueCallback<Uri> valueCallback, String acceptType, String capture ) {
                uploadCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                try {
                    CalroviaApplication.getInstance().getTopActivity().startActivityForResult(Intent.createChooser(i, capture), valueFileRequestCode);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onReceivedTitle( WebView webView, String title ) {
                super.onReceivedTitle(webView, title);
                // A null title is dropped, so the callback only receives real strings.
                if (title == null) {
                    return;
                }
                X5WebViewAdapter.this.callback.onReceivedTitle(title);
            }

            @Override
            public boolean onConsoleMessage( ConsoleMessage consoleMessage ) {
                if (consoleMessage == null) {
                    // A null message counts as handled without reaching the callback, and only the
                    // text of other messages is forwarded.
                    return true;
                }
                return X5WebViewAdapter.this.callback.onConsoleMessage(consoleMessage.message());
            }

            // Returns true on every path, so the page's script waits for result. The OK button, a
            // cancelled dialog and any exception while building the dialog all end in confirm().
            @Override
            public boolean onJsAlert( WebView webView, String url, String message, final JsResult result ) {
                try {
                    showAlert(message, new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            result.confirm();
                            DialogManager.getInstance().dismissCurrentDialog();
                        }
                    });
                    // Back or a tap outside also answers the page; with no dialog the catch does.
                    DialogManager.getInstance().getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel( DialogInterface dialog ) {
                            result.confirm();
                        }
                    });
                    return true;
                } catch (Exception ex) {
                    result.confirm();
                    return true;
                }

            }

            // OK confirms, and the cancel button or a cancelled dialog cancels. If building the
            // dialog throws, the engine's default onJsConfirm decides the answer instead.
            @Override
            public boolean onJsConfirm( WebView view, String url, String message, final JsResult result ) {
                try {
                    showConfirm(message, new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            result.confirm();
                            DialogManager.getInstance().dismissCurrentDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            result.cancel();
                            DialogManager.getInstance().dismissCurrentDialog();
                        }
                    });
                    // Attached after showConfirm to whichever dialog DialogManager now holds. Back
                    // or a tap outside counts as a No.
                    DialogManager.getInstance().getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel( DialogInterface dialog ) {
                            result.cancel();
                        }
                    });
                    return true;
                } catch (Exception e) {
                    return super.onJsConfirm(view, url, message, result);
                }
            }
        };

        downloadListener = new DownloadListener() {

            @Override
            public void onDownloadStart( String url, String userAgent, String contentDisposition,
                                         String mimetype, long contentLength ) {
                // Every download URL is handed to an ACTION_VIEW intent instead of being fetched
                // here.
                openInBrowser(getWebView().getContext(), url);
            }
        };
        settings = new X5WebSettings(this, webView.getSettings());
    }

    @Override
    public WebSettingsCompat getWebApi() {
        return settings;
    }

    @Override
    public int getScrollOffset() {
        // Reads the engine's own vertical web-content scroll through getWebScrollY rather than
        // View.getScrollY.
        return webView.getWebScrollY();
    }




    /**
     * The order is: settings and clients first, then the base-class copy of the cookie store
     * through saveCookies, then UserManager's cookie sync for the stored URL. The clients are
     * therefore in place before any cookie work happens.
     */
    @Override
    public void syncCookiesForHost() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        super.syncCookiesForHost();
        // Reads the URL saved under key_cookie_url, and uses the literal string "url" when no
        // value is stored.
        String urlStr = com.calrovia.foundation.preference.PreferenceStore.getInstance().getString("key_cookie_url", "url");
        CookieManager cookieManager = CookieManager.getInstance();
        UserManager.getInstance().syncX5WebViewCookie(AppContext.getApplication(), urlStr);
    }

    @Override
    protected void saveCookies( String url, List<HttpCookie> cookies ) {
        super.saveCookies(url, cookies);
        // A null or empty list returns before the cookie manager is touched at all.
        if (cookies == null || cookies.size() <= 0) {
            return;
        }
        try {
            // createInstance runs on every API level, because CookieSyncManager.getInstance() is
            // called below on both branches.
            CookieSyncManager.createInstance(AppContext.getApplication());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            int cookieSize = cookies.size();
            for (int i = 0; i < cookieSize; i++) {
                HttpCookie httpCookie = cookies.get(i);
                if (httpCookie != null) {
                    // A plain cookie named sid with value abc is written as sid=abc.
                    cookieManager.setCookie(url, httpCookie.toString());
                }
            }

            // Both branches run sync and then flush, so the API level makes no difference here.
            // Any exception in this block is printed and swallowed, which can leave only some of
            // the cookies written.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
                cookieManager.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadUrl( String url, Map<String, String> additionalHttpHeaders ) {
        this.webView.loadUrl(url, additionalHttpHeaders);
        // Each call replaces the view's long-press listener with a new one. An image, or an image
        // inside a link, passes the hit-test extra (the image URL) to ImageUtil. Every long press
        // is logged, and false is returned so the default long-press handling still runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick( View view ) {

                if (webView.getHitTestResult() != null && webView.getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    ImageUtil.handleImageLongClick(webView.getHitTestResult().getExtra());
                } else if (webView.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    ImageUtil.handleImageLongClick(webView.getHitTestResult().getExtra());
                }
                PLogUtil.e("2WebView.LongClick: " + webView.getHitTestResult().getExtra() + "  " + webView.getHitTestResult().getType());
                return false;
            }
        });
    }


    @Override
    public void setCookies( String url, List<String> cookies ) {
        // Before API 21, CookieSyncManager must exist for the later sync. The list must be
        // non-null, and each string is set under url unchanged.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(webView.getContext());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String httpCookie : cookies) {
            cookieManager.setCookie(url, httpCookie);
        }
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    @Override
    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    @Override
    public void goBack() {
        this.webView.goBack();
    }

    @Override
    public void onResume() {
        this.webView.onResume();
    }

    @Override
    public void onPause() {
        this.webView.onPause();
    }

    @Override
    public void destroy() {
        this.webView.destroy();
    }

    @Override
    public void reload() {
        this.webView.reload();
    }

    @Override
    public void loadData( String baseUrl, String data, String mimeType, String encoding, String historyUrl ) {
        // Relative links resolve against baseUrl, and historyUrl becomes the back-history entry.
        // The long-press listener installed next behaves the same as the one in loadUrl.
        this.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick( View view ) {

                if (webView.getHitTestResult() != null && webView.getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    ImageUtil.handleImageLongClick(webView.getHitTestResult().getExtra());
                } else if (webView.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    ImageUtil.handleImageLongClick(webView.getHitTestResult().getExtra());
                }
                PLogUtil.e("3WebView.LongClick: " + webView.getHitTestResult().getExtra() + "  " + webView.getHitTestResult().getType());
                return false;
            }
        });
    }

    @Override
    public void addJavascriptInterface( Object object, String name ) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by request code: 222 answers the single-URI callback and 333 the array
        // callback, while other codes pass through the switch untouched. Each case returns early
        // when its callback is not pending, and clears the callback after delivery.
        switch (requestCode) {
            case valueFileRequestCode:
                if (uploadCallback == null) {
                    return;
                }
                try {
                    // A cancel or missing data gives null.
                    uploadCallback.onReceiveValue((resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null);
                } catch (Exception ex) {

                }
                uploadCallback = null;
                break;
            case arrayFileRequestCode:
                if (fileCallback == null) {
                    return;
                }
                try {
                    // At most one URI is returned, wrapped in a one-element array. A cancel or an
                    // empty result gives an array holding null.
                    Uri dataUri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
                    Uri[] uris = new Uri[]{dataUri};
                    fileCallback.onReceiveValue(uris);
                } catch (Exception e) {
                    // If delivery throws, the page is sent null instead so that it is not left
                    // waiting, and a second failure is ignored.
                    try {
                        fileCallback.onReceiveValue(null);
                    } catch (Exception ex) {

                    }
                    e.printStackTrace();
                }
                fileCallback = null;
                break;
        }

    }

    /**
     * From API 21, the intent comes from the page's FileChooserParams, and the array callback is
     * stored before the launch so the request-333 result can answer it. The other branch opens a
     * generic ACTION_GET_CONTENT for any type. Any exception, including the one from a null top
     * activity, makes this return false.
     */
    protected boolean startFileChooser( ValueCallback<Uri[]> fileChooserCallback, WebChromeClient.FileChooserParams fileChooserParams ) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Intent intent = fileChooserParams.createIntent();
                this.fileCallback = fileChooserCallback;
                CalroviaApplication.getInstance().getTopActivity().startActivityForResult(intent, arrayFileRequestCode);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                CalroviaApplication.getInstance().getTopActivity().startActivityForResult(intent, arrayFileRequestCode);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
