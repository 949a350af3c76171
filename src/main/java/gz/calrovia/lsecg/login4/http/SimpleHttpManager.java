/*
 * Sends GET and POST requests built as SimpleRequest and turns replies into HttpCallback results.
 * Each post or get variant only builds the request, fixing the method, common-parameter use and
 * raw-data flag, then hands it to the inherited sendRequest. On a reply, the success override
 * parses the SimpleResponse body into the request's BaseBean class, while the failure override
 * forwards the error code and message. Both end in dispatchResult, which logs and then calls the
 * callback.
 */
package gz.calrovia.lsecg.login4.http;

import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseRequest;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.logger.Logger;

import gz.calrovia.lsecg.logic.LogicServices;

import java.io.Serializable;
import java.util.Map;

public class SimpleHttpManager extends BaseAppLogicManager {


    /**
     * The shared instance comes from the LogicServices registry, not from a static field here.
     */
    public static SimpleHttpManager getInstance() {
        return LogicServices.getInstance().getService(SimpleHttpManager.class);
    }


    /**
     * POST with common parameters; urlParam is an a=b&c=d string that SimpleRequest splits into
     * URL params.
     */
    public void postData(String url, String urlParam, ArrayMap<String, Serializable> dataDict, Class<? extends BaseBean> clazz, HttpCallback callback) {
        SimpleRequest request = new SimpleRequest(true, url, urlParam, dataDict, clazz);
        sendRequest(request, callback);
    }

    public void postData(String url, ArrayMap<String, Serializable> dataDict, Class<? extends BaseBean> clazz, HttpCallback callback) {
        SimpleRequest request = new SimpleRequest(true, url, null, dataDict, clazz);
        sendRequest(request, callback);
    }


    /**
     * Same as postData but without common parameters: nothing from addCommonParameter, such as
     * screen size, access token or clientId, is added.
     */
    public void postDataSimple(String url, String urlParam, ArrayMap<String, Serializable> dataDict, Class<? extends BaseBean> clazz, HttpCallback callback) {
        SimpleRequest request = new SimpleRequest(true, false, url, urlParam, dataDict, clazz);
        sendRequest(request, callback);
    }

    public void getData(String url, ArrayMap<String, Serializable> dataDict, Class<? extends BaseBean> clazz, HttpCallback callback) {
        getData(url, null, dataDict, clazz, callback);
    }

    public void getData(String url, String urlParam, ArrayMap<String, Serializable> dataDict, Class<? extends BaseBean> clazz, HttpCallback callback) {
        SimpleRequest request = new SimpleRequest(false, url, urlParam, dataDict, clazz);
        sendRequest(request, callback);
    }

    /**
     * needRaw makes the success path copy the root JSON text into BaseBean.rawData.
     */
    public void getData(String url, String urlParam, ArrayMap<String, Serializable> dataDict, boolean needRaw, Class<? extends BaseBean> clazz, HttpCallback callback) {
        SimpleRequest request = new SimpleRequest(false, url, urlParam, dataDict, clazz).setNeedRaw(needRaw);
        sendRequest(request, callback);
    }


    @Override
    protected void processSuccessResponse(BaseResponse response, LogicCallback logicCallbackListener, String moduleName, Intent data) {
        // The base handling runs first; the guard then drops replies with no request, and no
        // callback fires for them.
        super.processSuccessResponse(response, logicCallbackListener, moduleName, data);
        if (response == null || response.getmRequest() == null) {
            return;
        }

        String url = response.getmRequest() != null ? response.getmRequest().getUrl() : null;
        String formatUrlParams = response.getmRequest() != null ? response.getmRequest().formatUrlParams() : null;
        Map<String,Object> dataDict = response.getmRequest() != null ? response.getmRequest().getmDataDict() : null;

        BaseRequest request = response.getmRequest();
        if (request instanceof SimpleRequest && response instanceof SimpleResponse) {

            SimpleResponse simpleResponse = (SimpleResponse) response;
            String responseData = simpleResponse.getResponseData();

            SimpleRequest simpleRequest = (SimpleRequest) request;
            BaseBean baseBean = null;
            // With no body, no parse class, or a failed parse, an empty BaseBean is used instead,
            // so onSuccess never gets null from here.
            if (responseData != null && simpleRequest.getParseClazz() != null) {
                baseBean = BaseBean.parseData(responseData, simpleRequest.getParseClazz());
            }

            if (baseBean == null) {
                baseBean = new BaseBean();
            }

            if (simpleRequest.needRawData) {
                baseBean.rawData = simpleResponse.getRootJSON() != null ? simpleResponse.getRootJSON().toString() : null;
            }

            dispatchResult(response.getmRet(), response.getmMsg(), url, formatUrlParams, dataDict, baseBean, true, logicCallbackListener);

        } else {
            // A reply that is not a SimpleRequest and SimpleResponse pair goes to onFailure with
            // the reply's ret code and message, even on this success path.
            dispatchResult(response.getmRet(), response.getmMsg(), url, formatUrlParams, dataDict, null, false, logicCallbackListener);
        }
    }

    @Override
    protected void processFailResponse(BaseResponse response, LogicCallback logicCallbackListener, String moduleName, Intent data) {
        // Uses the response's error code and message rather than ret and msg.
        super.processFailResponse(response, logicCallbackListener, moduleName, data);
        if (response == null || response.getmRequest() == null) {
            return;
        }

        String url = response.getmRequest() != null ? response.getmRequest().getUrl() : null;
        String formatUrlParams = response.getmRequest() != null ? response.getmRequest().formatUrlParams() : null;
        Map<String,Object> dataDict = response.getmRequest() != null ? response.getmRequest().getmDataDict() : null;
        dispatchResult(response.getErrorCode(), response.getErrorMsg(), url, formatUrlParams, dataDict, null, false, logicCallbackListener);

    }

    /**
     * Logs the outcome with url plus formatted params; only an HttpCallback listener is notified,
     * and other LogicCallback types get just the log.
     */
    private static void dispatchResult(int code, String msg, String url, String formatUrlParams, Map<String,Object> dataDict, BaseBean response, boolean isSuccess, LogicCallback logicCallbackListener) {
        Logger.printDetailf(url, isSuccess + " " + code + " " + msg, url + formatUrlParams, dataDict, response);

        if ((logicCallbackListener instanceof HttpCallback)) {
            HttpCallback callback = (HttpCallback) logicCallbackListener;
            if (isSuccess) {
                callback.onSuccess(code, msg, response);
            } else {
                callback.onFailure(code, msg);
            }
        }
    }

}
