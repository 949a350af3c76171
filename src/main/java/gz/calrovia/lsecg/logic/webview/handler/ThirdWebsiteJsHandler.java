/*
 * Bridge handler that hands a page-given URL to an ACTION_VIEW intent. A missing, empty or
 * unreadable url is answered with a parse error, no activity able to take it with code 0 and "no
 * browser", and otherwise with success.
 */
package gz.calrovia.lsecg.logic.webview.handler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import gz.calrovia.lsecg.logic.webview.base.BaseLSBridgeJs;
import gz.calrovia.lsecg.logic.webview.delegate.BaseJsDelegate;
import gz.calrovia.lsecg.logic.webview.jsbridge.CallBackFunction;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

/**
 * Lets a page open a third-party website ({"url": ...}) outside the app, in the phone's browser.
 */
public class ThirdWebsiteJsHandler extends BaseLSBridgeJs {
    public static final String OPEN_THIRD_WEBSITE = "openThirdWebsite";

    public ThirdWebsiteJsHandler(LSWebView webView, BaseJsDelegate delegate) {
        super(webView, delegate);
    }

    @Override
    public void handler(String handlerName, String data, CallBackFunction callBackFunction) {
        // Other names are ignored without a reply.
        if (!OPEN_THIRD_WEBSITE.equals(handlerName)) {
            return;
        }
        JSONObject params = null;
        try {
            // Parse failures are swallowed, so bad JSON ends in the same parse error as a missing
            // url.
            params = TextUtils.isEmpty(data) ? null : JSON.parseObject(data);
        } catch (Exception ignored) {
        }
        String url = params == null ? null : params.getString("url");
        if (TextUtils.isEmpty(url)) {
            callBackParseError(callBackFunction);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The flag lets startActivity work when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mLSWebView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Code 0 is neither CODE_SUCCEED nor CODE_PARSE_ERROR, so the page can tell this case
            // apart.
            callBackFunction(callBackFunction, 0, "no browser");
            return;
        }
        callBackSucceed(callBackFunction);
    }

    @Override
    public void registerHandler(LSWebView webView) {
        webView.registerHandler(OPEN_THIRD_WEBSITE, this);
    }
}
