/*
 * Subclasses the base JavaScript interface without adding bridge methods, supplying only "control"
 * as the name getName reports.
 */
package gz.calrovia.lsecg.logic.webview.js;

import android.content.Context;

import gz.calrovia.lsecg.logic.webview.base.BaseLSJavascriptInterface;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

public class FagmentActivityJavaScript extends BaseLSJavascriptInterface {

    public FagmentActivityJavaScript(Context context, LSWebView webView) {
        super(context, webView);
    }

    @Override
    public String getName() {
        return "control";
    }


}
