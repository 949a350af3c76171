/*
 * Binds the platform android.webkit WebView to the app's WebViewCallback. An anonymous
 * WebViewClient and WebChromeClient forward page lifecycle, title, console, fullscreen and error
 * events to the callback, and JavaScript alert and confirm prompts are answered through
 * DialogManager dialogs. The constructor only builds these objects. syncCookiesForHost attaches
 * them, enables JavaScript and then copies the shared cookies, so it has to run before pages load
 * for any event to arrive. Downloads go to an external app through openInBrowser. File picking is
 * a two-step exchange: startFileChooser stores the page's ValueCallback and launches an activity
 * with request code 333, and onActivityResult delivers the picked URIs and clears that callback.
 */
package gz.calrovia.lsecg.ui.view.webview.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrovia.logger.Logger;
import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.view.webview.WebViewCallback;
import gz.calrovia.lsecg.ui.view.webview.WebSettingsCompat;
import gz.calrovia.lsecg.ui.view.webview.settings.SystemWebSettings;
import gz.calrovia.lsecg.utils.DialogManager;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

public class SystemWebViewAdapter extends WebViewAdapter<WebView> {
    private DownloadListener downloadListener;

    private WebChromeClient chromeClient;

    /**
     * Wraps the WebView's own WebSettings, and getWebApi hands it out as the engine-neutral
     * WebSettingsCompat.
     */
    private SystemWebSettings settings;

    /**
     * Built as a field initialiser, so it exists before the constructor body runs. It reads
     * callback and javascriptBridge when each event fires, so later setCallback or
     * setJavascriptBridge calls take effect without reattaching the client.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            Logger.log("chromium", "shouldOverrideUrlLoading:" + url);
            // Empty, null and ordinary URLs all go to the callback. When the callback returns
            // true, the WebView does not load the URL itself.
            if (TextUtils.isEmpty(url)) {

                return callback.shouldOverrideUrlLoading(url);
            }

            return callback.shouldOverrideUrlLoading(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest( WebView view, WebResourceRequest request ) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onLoadResource( WebView view, String url ) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon ) {
            callback.onPageStarted(url, favicon);
        }

        @Override
        public void onPageCommitVisible( WebView view, String url ) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished( WebView view, String url ) {
            // javascriptBridge starts as null and is set only by setJavascriptBridge, which must
            // run before the first page finishes or this call fails. The bridge is told before the
            // callback.
            javascriptBridge.onPageFinished(url);
            callback.onPageFinished(url);
        }

        @Override
        public void onReceivedHttpError( WebView view, WebResourceRequest request, WebResourceResponse errorResponse ) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // super runs first, then the callback receives the legacy error code, description and
            // URL. HTTP errors, handled above, keep the default behaviour and are not forwarded.
            callback.onReceivedError(errorCode, description, failingUrl);
        }


    };

    /**
     * Ties the startActivityForResult call in startFileChooser to the branch in onActivityResult.
     * Results carrying any other request code are ignored by this class.
     */
    private final int fileChooserRequestCode = 333;
    /**
     * Pending page callback for the file chooser. It is non-null only between startFileChooser and
     * the matching result, and it is reset after delivery so each callback is answered once.
     */
    private ValueCallback<Uri[]> fileCallback;

    public SystemWebViewAdapter( WebView webView, WebViewCallback callback ) {
        super(webView, callback);
        chromeClient = new WebChromeClient() {
            @Override
            public void onShowCustomView( View view, CustomViewCallback callback ) {
                super.onShowCustomView(view, callback);
                // The qualified SystemWebViewAdapter.this is needed because the parameter named
                // callback shadows the adapter's field.
                SystemWebViewAdapter.this.callback.onShowCustomView(view, callback);
            }

            @Override
            public void onProgressChanged( WebView view, int newProgress ) {
                super.onProgressChanged(view, newProgress);
                Logger.log("chromium", "onProgressChanged:" + newProgress);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                SystemWebViewAdapter.this.callback.onHideCustomView();
            }

            @Override
            public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams ) {
                // A false return, meaning the chooser activity could not be started, tells the
                // WebView that the app did not take the request.
                return startFileChooser(filePathCallback, fileChooserParams);
            }

            @Override
            public void onReceivedTitle( WebView view, String title ) {
                super.onReceivedTitle(view, title);
                // A null title is dropped, so the callback only ever receives a real string.
                if (title == null) {
                    return;
                }
                SystemWebViewAdapter.this.callback.onReceivedTitle(title);
            }

            @Override
            public boolean onConsoleMessage( ConsoleMessage consoleMessage ) {
                if (consoleMessage == null) {
                    // A null message counts as handled and never reaches the callback.
                    return true;
                }
                // Only the message text is forwarded; the level, source and line number are
                // dropped.
                return SystemWebViewAdapter.this.callback.onConsoleMessage(consoleMessage.message());
            }

            // Every path ends in result.confirm(): the OK button, a cancelled dialog, or any
            // exception while building the dialog. Returning true tells the WebView that the app
            // handles the prompt, so the page's script waits until confirm is called.
            @Override
            public boolean onJsAlert( WebView view, String url, String message, final JsResult result ) {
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
                } catch (Exception ex) {
                    result.confirm();
                }
                return true;
            }

            // The page's confirm() gets true only from an explicit OK. The cancel button, a
            // cancelled dialog or a failure while building the dialog all call result.cancel().
            @Override
            public boolean onJsConfirm( WebView view, String url, String message, final JsResult result ) {
                try {
                    showConfirm(message, new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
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
                    // Registered after showConfirm so that it attaches to the dialog DialogManager
                    // now holds. Back or a tap outside counts as a No.
                    DialogManager.getInstance().getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel( DialogInterface dialog ) {
                            result.cancel();
                        }
                    });
                } catch (Exception e) {
                    result.cancel();
                }
                return true;
            }

        };

        // Download URLs are never fetched in-app; each one is handed to an ACTION_VIEW intent, and
        // a missing handler is silently ignored.
        downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart( String url, String userAgent, String contentDisposition,
                                         String mimetype, long contentLength ) {
                openInBrowser(getWebView().getContext(), url);
            }
        };
        // Built last. It wraps the WebView's WebSettings and receives this adapter as well.
        settings = new SystemWebSettings(this, webView.getSettings());
    }

    @Override
    public WebSettingsCompat getWebApi() {
        return settings;
    }

    @Override
    public int getScrollOffset() {
        // Returns the vertical scroll of the WebView, in pixels, from View.getScrollY.
        return webView.getScrollY();
    }


    /**
     * Besides copying cookies, this is the attach step: the WebViewClient, WebChromeClient and
     * download listener are installed and JavaScript is enabled before the base class copies the
     * cookie store. Calling it again reinstalls the same objects.
     */
    @Override
    public void syncCookiesForHost() {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        super.syncCookiesForHost();
    }

    @Override
    protected void saveCookies( String url, List<HttpCookie> cookies ) {
        // Writes the toString() of each non-null HttpCookie into CookieManager under url, then
        // persists the cookies with CookieSyncManager.sync before API 21 and CookieManager.flush
        // from 21 on. A null list, or a null Application from AppContext, returns before anything
        // is written. An empty list still reaches the persist step.
        super.saveCookies(url, cookies);
        if (cookies == null) {
            return;
        }
        Application application = AppContext.getApplication();
        if (application == null) {
            return;
        }
        // Before API 21, createInstance has to precede the CookieSyncManager.getInstance().sync()
        // call further down.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(application);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        int cookieSize = cookies.size();
        for (int i = 0; i < cookieSize; i++) {
            HttpCookie httpCookie = cookies.get(i);
            if (httpCookie != null) {
                // A plain cookie named sid with value abc is stored as the string sid=abc.
                cookieManager.setCookie(url, httpCookie.toString());
            }
        }

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface( Object object, String name ) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void loadUrl( String url, Map<String, String> additionalHttpHeaders ) {
        this.webView.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void setCookies( String url, List<String> cookies ) {
        // Follows the same write-and-persist path as saveCookies, but for ready-made cookie
        // strings. The list must be non-null, and each entry is passed to setCookie unchanged.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(webView.getContext());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        int cookieSize = cookies.size();
        for (int i = 0; i < cookieSize; i++) {
            String httpCookie = cookies.get(i);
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
    public void loadData( String baseUrl, String data, String mimeType, String encoding,
                          String historyUrl ) {
        // Uses loadDataWithBaseURL, so relative links in data resolve against baseUrl and
        // historyUrl becomes the entry in the back history.
        this.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Acts only on request code 333, and only while a page callback is pending. From API 21,
     * FileChooserParams.parseResult turns the result into a URI array, which can be null. Below
     * 21, a one-element array is built by hand. Exceptions during delivery are ignored, and the
     * callback is cleared either way, so the next chooser starts fresh.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileChooserRequestCode) {
            if (fileCallback == null) {
                return;
            }
            int currentVersion = Build.VERSION.SDK_INT;
            try {
                if (currentVersion >= 21) {
                    Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    fileCallback.onReceiveValue(uris);
                } else {
                    // A cancelled pick has a result other than RESULT_OK, so the page receives a
                    // one-element array holding null rather than a null array.
                    Uri uri = (resultCode != Activity.RESULT_OK || data == null) ? null : data.getData();
                    fileCallback.onReceiveValue(new Uri[]{uri});
                }
            } catch (Exception ignored) {
            }
            fileCallback = null;
        }
    }

    /**
     * From API 21, the intent comes from the page's FileChooserParams, and the callback is stored
     * before launching so that onActivityResult can find it. The other branch opens a generic
     * ACTION_GET_CONTENT for any type. Any exception, including the one thrown when getTopActivity
     * returns null, makes this return false.
     */
    protected boolean startFileChooser( ValueCallback<Uri[]> fileChooserCallback, WebChromeClient.FileChooserParams fileChooserParams ) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Intent intent = fileChooserParams.createIntent();
                this.fileCallback = fileChooserCallback;
                CalroviaApplication.getInstance().getTopActivity().startActivityForResult(intent, fileChooserRequestCode);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                CalroviaApplication.getInstance().getTopActivity().startActivityForResult(intent, fileChooserRequestCode);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

}
