/*
 * JavaScript interface reporting "generalEventDelegate" as its name. Its one bridge method,
 * onUnexpectedError, lets the page report an error code, which is written to the log file.
 */
package gz.calrovia.lsecg.logic.webview.js;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import gz.calrovia.lsecg.logic.webview.base.BaseLSJavascriptInterface;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

public class GeneralEventJavaScriptInterface extends BaseLSJavascriptInterface {


    public GeneralEventJavaScriptInterface(Context context, LSWebView webView) {
        super(context, webView);
    }


    /**
     * 报错 处理
     */
    @JavascriptInterface
    public void onUnexpectedError(final String errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(errorCode)) {
                        return;
                    }
                    Integer.parseInt(errorCode);


                } catch (Exception e) {
                }
            }
        });
        // Logged on the calling thread right after the runnable is posted, whatever the code
        // holds, including empty or null.
        writeLogToFile("webview:onUnexpectedError:" + errorCode);
    }

    @Override
    public String getName() {
        return "generalEventDelegate";
    }
}
