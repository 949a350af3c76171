/*
 * Builds a request from a caller-given URL suffix, form values and query string, optionally adding
 * common query parameters. The URL is the inherited domain plus the suffix, and the reply is read
 * as SimpleResponse and then parsed into the class getParseClazz returns.
 */
package gz.calrovia.lsecg.login4.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.calrovia.businesslogic.config.ClientConfig;
import com.calrovia.common.utils.ScreenUtils;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.foundation.AppContext;
import com.calrovia.logger.Logger;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Description：参数由外部传递
 */

public class SimpleRequest extends BaseAppRequest {

    /**
     * Read by addCommonParameter during construction; false drops every common parameter.
     */
    boolean useCommonParams = true;
    boolean needRawData = false;
    Class<? extends BaseBean> clazz;
    String urlSuffix;


    public SimpleRequest(boolean post, boolean useCommonParams,String urlSuffix, String urlParam, ArrayMap<String, Serializable> dataDict, Class<? extends BaseBean> clazz) {
        this.urlSuffix = urlSuffix;
        this.clazz = clazz;
        // useCommonParams must be set before addCommonParameter runs, since the override reads it.
        this.useCommonParams = useCommonParams;
        // Method code: 1 for POST, 0 for GET.
        setmMethod(post ? 1 : 0);

        addCommonParameter();

        if (dataDict != null && dataDict.size() > 0) {
            Set<Map.Entry<String, Serializable>> entries = dataDict.entrySet();
            for (Map.Entry<String, Serializable> entry : entries) {
                // Null values become empty strings; others are sent as their toString text.
                addValue(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : "");
            }
        }

        Logger.printDetailf("HttpUtils", post, useCommonParams,urlSuffix, urlParam, dataDict, clazz);
        // Only pairs splitting into exactly two parts are kept: "a=1&b=2" adds a→1 and b→2, while
        // "c", "d=1=2" and "e=" (split drops the trailing empty part) are skipped.
        if (!TextUtils.isEmpty(urlParam)) {
            String[] split = null;
            if (urlParam.contains("&")) {
                split = urlParam.split("&");
            } else {
                split = new String[]{urlParam};
            }
            if (split != null && split.length > 0) {
                for (String string : split) {
                    if (string.contains("=")) {
                        String[] params = string.split("=");
                        if (params != null && params.length == 2) {
                            addUrlParams(params[0], params[1]);
                        }
                    }
                }
            }
        }
    }

    public SimpleRequest(boolean post, String url, ArrayMap<String, Serializable> dataDict, Class<? extends BaseBean> clazz) {
        this(post, url, null, dataDict, clazz);
    }

    /**
     * Both shorter constructors turn common parameters on.
     */
    public SimpleRequest(boolean post, String url, String urlParam, ArrayMap<String, Serializable> dataDict, Class<? extends BaseBean> clazz) {
        this(post,true,url,urlParam,dataDict,clazz);
    }

    public SimpleRequest setNeedRaw(boolean needRaw) {
        this.needRawData = needRaw;
        return this;
    }



    @Override
    protected String requestName() {
        String simpleName = SimpleRequest.class.getSimpleName();
        // For suffix "/login" the name is "SimpleRequest_/login".
        return simpleName + "_" + urlSuffix;
    }

    @Override
    public String getResponseName() {
        return SimpleResponse.class.getName();
    }

    @Override
    public String getUrl() {
        String urlDomain = getUrlDomain();
        // Plain concatenation, so the suffix needs its own leading slash if the domain lacks a
        // trailing one.
        return urlDomain + urlSuffix;
    }

    public Class<? extends BaseBean> getParseClazz() {
        return clazz;
    }


    /**
     * Adds the base common parameters, screen width and height, and the access token and clientId
     * only when they are non-empty.
     */
    @Override
    protected void addCommonParameter() {
        if (useCommonParams) {
            super.addCommonParameter();

            addUrlParams("screenWidth", String.valueOf(ScreenUtils.getScreenWidth(AppContext.getInstance().getApplicationContext())));
            addUrlParams("screenHeight", String.valueOf(ScreenUtils.getScreenHeight(AppContext.getInstance().getApplicationContext())));

            if (!TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
                addUrlParams("accessToken", UserManager.getInstance().getAccessToken());
            }
            if (!TextUtils.isEmpty(ClientConfig.getInstance().getClientId())) {
                addUrlParams("clientId", ClientConfig.getInstance().getClientId());
            }
        }
    }
}
