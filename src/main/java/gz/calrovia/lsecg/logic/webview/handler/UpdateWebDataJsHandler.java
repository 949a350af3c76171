/*
 * Pushes notice data from native code into the page, currently a red dot for the challenge entry.
 * showChallengeRedDot builds one item, and updateWebData wraps it in a one-element array. The
 * array is sent to the page's UpdateWebData handler, and the reply is ignored.
 */
package gz.calrovia.lsecg.logic.webview.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import gz.calrovia.lsecg.logic.webview.base.BaseLSBridgeJs;
import gz.calrovia.lsecg.logic.webview.delegate.BaseJsDelegate;
import gz.calrovia.lsecg.logic.webview.jsbridge.CallBackFunction;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用于设置需要提示用户的小红点
 */
public class UpdateWebDataJsHandler extends BaseLSBridgeJs {


    private static final String TYPE_NAME = "challenge";
    private static final int TYPE_RED_DOT = 1;

    public UpdateWebDataJsHandler(LSWebView webView, BaseJsDelegate baseJsDelegate) {
        super(webView, baseJsDelegate);
    }

    @Override
    public void handler(String action, String params, CallBackFunction function) {


    }

    /**
     * Called from native code; for true the page receives
     * [{"type":1,"data":{"name":"challenge","value":true}}].
     */
    public void showChallengeRedDot(boolean isShow) {
        updateWebData(1, TYPE_NAME, isShow);

    }


    /**
     *
     * @param type : 提示类型，目前只支持红点
     * @param name : 提示类型message
     * @param value : 是否显示红点
     */
    private void updateWebData(int type, String name, Object value) {
        JSONObject dataObj = new JSONObject();
        JSONObject paramObj = new JSONObject();
        try {
            dataObj.put("name", name).put("value", value);
            paramObj.put("type", type).put("data", dataObj);

            // The object is built with org.json and then reparsed by fastjson, which yields the
            // fastjson JSONArray that the other overload takes.
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(paramObj.toString()).append("]");

            updateWebData(JSON.parseArray(sb.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateWebData(JSONArray paramArr) {
        // A null array sends nothing to the page.
        if (paramArr == null) {
            return;
        }
        mLSWebView.callHandler("UpdateWebData", paramArr, new CallBackFunction() {
            @Override
            public void onCallBack(Object o) {

            }
        });
    }

    @Override
    public void registerHandler(LSWebView webView) {

    }
}
