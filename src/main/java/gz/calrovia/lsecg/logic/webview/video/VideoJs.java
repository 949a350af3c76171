/*
 * Exposes a fullscreen call to page JavaScript and forwards it to the IVideoJsDelegate held by the
 * base class; getName supplies the bridge's name.
 */
package gz.calrovia.lsecg.logic.webview.video;

import android.content.Context;
import android.webkit.JavascriptInterface;

import gz.calrovia.lsecg.logic.webview.base.BaseLSJavascriptInterface;
import gz.calrovia.lsecg.logic.webview.delegate.IVideoJsDelegate;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

public class VideoJs extends BaseLSJavascriptInterface<IVideoJsDelegate> {

    public VideoJs(Context context, LSWebView webView) {
        super(context, webView);
    }

    @JavascriptInterface
    public void fullscreen() {
        // Bridge calls arrive off the main thread, so the delegate runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDelegate.onFullscreen();
            }
        });

    }

    @Override
    public String getName() {
        return "videoJs";
    }
}
