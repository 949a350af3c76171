package com.calrovia.commonlogic.protocolmanager;

import com.calrovia.commonlogic.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A protocol request: the method (0 GET, 1 POST), URL parameters and the data sent as a JSON body
 * (for GET, as further URL parameters). The URL is the server of the environment plus the path the
 * config file gives for {@link #requestName()}; the reply is read by the class {@link #getResponseName()}
 * names. Subclasses add their values in the constructor; {@link #addCommonParameter()} runs first.
 */
public abstract class BaseRequest implements RequestProtocol {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private int mMethod = METHOD_GET;
    private final Map<String, String> mUrlParams = new LinkedHashMap<>();
    private final Map<String, Object> mDataDict = new LinkedHashMap<>();

    protected BaseRequest() {
        addCommonParameter();
    }

    /** Adds the parameters every request of this kind carries. */
    protected void addCommonParameter() {
    }

    public void setmMethod(int method) {
        mMethod = method;
    }

    public int getmMethod() {
        return mMethod;
    }

    public void addUrlParams(String key, String value) {
        mUrlParams.put(key, value);
    }

    public void addValue(String key, String value) {
        mDataDict.put(key, value);
    }

    public void addIntValue(String key, int value) {
        mDataDict.put(key, value);
    }

    public void addLongValue(String key, long value) {
        mDataDict.put(key, value);
    }

    public Map<String, Object> getmDataDict() {
        return mDataDict;
    }

    /** The URL parameters as a query string ("?a=1&b=2"), or "" when there are none. */
    public String formatUrlParams() {
        Map<String, Object> all = new LinkedHashMap<String, Object>(mUrlParams);
        if (mMethod == METHOD_GET) {
            all.putAll(mDataDict);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : all.entrySet()) {
            sb.append(sb.length() == 0 ? '?' : '&').append(encode(e.getKey())).append('=')
                    .append(encode(e.getValue() == null ? "" : String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    /** The JSON body of a POST. */
    public String getBody() {
        JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : mDataDict.entrySet()) {
                body.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body.toString();
    }

    /** The request's name in the config file; also used in logs. */
    protected String requestName() {
        return getClass().getSimpleName();
    }

    /**
     * The class that reads the reply: the one the config file names for this request, else the class
     * of the same name with "Response" for "Request" in the request's package.
     */
    public String getResponseName() {
        String configured = ServerConfig.getResponseName(requestName());
        if (configured != null) {
            return configured;
        }
        String name = getClass().getName();
        return name.endsWith("Request") ? name.substring(0, name.length() - 7) + "Response" : name + "Response";
    }

    /** The server of the current environment. */
    public String getUrlDomain() {
        return ServerConfig.getEnvironment();
    }

    @Override
    public String getUrl() {
        return getUrlDomain() + ServerConfig.getRequestPath(requestName());
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
