/*
 * Shared base for the WebView adapters. It holds the wrapped view, the WebViewCallback that
 * receives page events and the JavaScript bridge, and supplies behaviour both engine adapters
 * reuse. syncCookiesForHost reads the cookie store's entries for the configured server base URL
 * and passes them to saveCookies. saveCookies does nothing here; the subclasses override it to
 * write into their engine's cookie manager. showAlert and showConfirm raise DialogManager dialogs
 * on the top activity, and openInBrowser sends a URL to an external app.
 */
package gz.calrovia.lsecg.ui.view.webview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.view.View;

import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.commonlogic.protocolmanager.LogUtils;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.webview.jsbridge.WebViewJavascriptBridge;
import gz.calrovia.lsecg.ui.view.webview.WebSettingsCompat;
import gz.calrovia.lsecg.ui.view.webview.WebViewCallback;
import gz.calrovia.lsecg.ui.view.webview.WebViewControl;
import gz.calrovia.lsecg.utils.DialogManager;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public abstract class WebViewAdapter<T extends View> implements WebViewControl {
    protected T webView;

    protected WebViewCallback callback;

    /**
     * Stays null until setJavascriptBridge is called, and the adapters' page-finished handlers use
     * it without a null check.
     */
    protected WebViewJavascriptBridge javascriptBridge;

    public WebViewAdapter( T webView, WebViewCallback callback ) {
        this.webView = webView;
        this.callback = callback;
    }

    public WebViewAdapter setCallback( WebViewCallback callback ) {
        this.callback = callback;
        return this;
    }

    public WebViewAdapter setJavascriptBridge( WebViewJavascriptBridge bridge ) {
        this.javascriptBridge = bridge;
        return this;
    }

    public T getWebView() {
        return webView;
    }

    public void syncCookiesForHost() {
        String url = ServerConfig.getBaseUrl();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (Exception e) {
        }
        if (uri != null) {
            // cookie 共用
            String uriString = ".company.example/";
            List<HttpCookie> cookies = LogUtils.getInstance().getCookieStore().get(uri);
            saveCookies(uriString, cookies);
        }

    }

    protected void saveCookies( String url, List<HttpCookie> cookies ) {

    }

   /**
    * When there is no top activity, no dialog appears and onConfirm is never invoked.
    */
   public void showAlert(String info, View.OnClickListener onConfirm) {
       Activity activity= CalroviaApplication.getInstance().getTopActivity();
       if (activity!=null){
           DialogManager.getInstance().showHintDialog(activity,activity.getString(R.string.webview_info),info,activity.getString(R.string.allright),onConfirm,true);
       }
   }

    public void showConfirm(String info, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        Activity activity= CalroviaApplication.getInstance().getTopActivity();
        if (activity!=null){
            DialogManager.getInstance().showTwoButtonDialog(activity,activity.getString(R.string.webview_info),info,activity.getString(R.string.allright),onConfirm,activity.getString(R.string.cancel),onCancel,true);
        }
    }

    public abstract void addJavascriptInterface( Object object, String name );

    /**
     * A missing handler makes startActivity throw, and the catch drops it silently, so callers get
     * no signal that nothing opened.
     */
    public void openInBrowser( Context context, String url ) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public abstract WebSettingsCompat getWebApi();

    public void setBackgroundColor2( @ColorInt int color ) {
        getWebView().setBackgroundColor(color);
    }

    public abstract int getScrollOffset();

    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

    }

}
