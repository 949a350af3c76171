package com.calrovia.commonlogic.protocolmanager;

import com.calrovia.commonlogic.exception.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a {@link BaseRequest}: the server's JSON {"code": 200, "msg": "...", "data": ...}.
 * mRet / mMsg are the reply's code and message; errorCode / errorMsg say why a request failed (the
 * reply's code and message, the HTTP status, or -1 with the transport's message), mError the cause.
 */
public class BaseResponse {
    public static final int CODE_SUCCESS = 200;

    private BaseRequest mRequest;
    private int mRet = -1;
    private String mMsg;
    private int errorCode;
    private String errorMsg;
    private Throwable mError;

    public BaseRequest getmRequest() {
        return mRequest;
    }

    public void setmRequest(BaseRequest request) {
        mRequest = request;
    }

    public int getmRet() {
        return mRet;
    }

    public String getmMsg() {
        return mMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Throwable getmError() {
        return mError;
    }

    public boolean isSucceed() {
        return mRet == CODE_SUCCESS;
    }

    public void setError(int code, String msg, Throwable cause) {
        errorCode = code;
        errorMsg = msg;
        mError = cause;
    }

    /** Reads the reply body. */
    public void parse(String body) throws ProtocolException {
        try {
            parseJSON(new JSONObject(body));
        } catch (JSONException e) {
            throw new ProtocolException("not a JSON object: " + body, e);
        }
    }

    protected void parseJSON(JSONObject root) throws ProtocolException {
        if (!root.has("code")) {
            throw new ProtocolException("reply without code: " + root);
        }
        mRet = root.optInt("code", -1);
        mMsg = root.optString("msg", "");
    }
}
