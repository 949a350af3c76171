package com.calrovia.businesslogic.base.logicmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrovia.businesslogic.base.logicmanager.task.TaskExecutor;
import com.calrovia.commonlogic.exception.ProtocolException;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.logicmanager.RequestFailType;
import com.calrovia.commonlogic.protocolmanager.BaseRequest;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.commonlogic.protocolmanager.RequestProtocol;
import com.calrovia.foundation.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the logic managers: sends their protocol requests over HTTP on a background thread and hands
 * each reply, on the main thread, to {@link #processSuccessResponse} (result code 200) or
 * {@link #processFailResponse} with the listener, key and intent given to sendRequest. A 401 (HTTP
 * status or result code) also broadcasts {@link #INTENT_TOKENERROR} with extra "LSRET" = 401.
 */
public abstract class BaseAppLogicManager {
    public static final String INTENT_TOKENERROR = "com.calrovia.businesslogic.INTENT_TOKENERROR";
    public static final int CODE_TOKEN_ERROR = 401;

    private static final String TAG = "BaseAppLogicManager";
    private static final int TIMEOUT_MS = 20000;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The main thread, where managers hand results and notices to their callers and observers. */
    protected final Handler mLogicManagerHandler = mainHandler;
    private final Map<String, List<Object>> observers = new HashMap<>();

    protected void sendRequest(BaseRequest request) {
        sendRequest(request, null, null, null);
    }

    protected void sendRequest(BaseRequest request, LogicCallback callback) {
        sendRequest(request, callback, null, null);
    }

    protected void sendRequest(BaseRequest request, LogicCallback callback, String key) {
        sendRequest(request, callback, key, null);
    }

    protected void sendRequest(final BaseRequest request, final LogicCallback callback, final String key, final Intent data) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final BaseResponse response = newResponse(request);
                response.setmRequest(request);
                final RequestFailType failType = execute(request, response);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(response, failType, callback, key, data);
                    }
                });
            }
        });
    }

    private void dispatch(BaseResponse response, RequestFailType failType, LogicCallback callback, String key, Intent data) {
        if (failType == null) {
            processSuccessResponse(response, callback, key, data);
            return;
        }
        if (failType == RequestFailType.TOKEN_ERROR) {
            Context context = AppContext.getContext();
            Intent intent = new Intent(INTENT_TOKENERROR);
            intent.putExtra("LSRET", CODE_TOKEN_ERROR);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        processFailResponse(response, callback, key, data);
        processFailResponse(response.getmRequest(), failType, response.getErrorMsg(), data);
    }

    /** Sends the request and reads the reply into the response; returns null on success. */
    private static RequestFailType execute(BaseRequest request, BaseResponse response) {
        String url = request.getUrl() + request.formatUrlParams();
        int status;
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (request.getmMethod() == BaseRequest.METHOD_POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(request.getBody().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            status = conn.getResponseCode();
            body = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
        } catch (IOException e) {
            Log.w(TAG, url + " failed: " + e);
            response.setError(-1, e.getMessage(), e);
            return RequestFailType.NETWORK_ERROR;
        } finally {
            if (conn != null) conn.disconnect();
        }
        try {
            response.parse(body);
        } catch (ProtocolException e) {
            response.setError(status >= 400 ? status : -1, e.getMessage(), e);
            if (status == CODE_TOKEN_ERROR) return RequestFailType.TOKEN_ERROR;
            return status >= 400 ? RequestFailType.SERVER_ERROR : RequestFailType.PARSE_ERROR;
        }
        if (status == CODE_TOKEN_ERROR || response.getmRet() == CODE_TOKEN_ERROR) {
            response.setError(CODE_TOKEN_ERROR, response.getmMsg(), null);
            return RequestFailType.TOKEN_ERROR;
        }
        if (status >= 300 || !response.isSucceed()) {
            response.setError(response.getmRet(), response.getmMsg(), null);
            return RequestFailType.SERVER_ERROR;
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static BaseResponse newResponse(BaseRequest request) {
        try {
            return (BaseResponse) Class.forName(request.getResponseName()).newInstance();
        } catch (Exception e) {
            return new BaseResponse();
        }
    }

    /** The reply had result code 200. Runs on the main thread. */
    protected void processSuccessResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
    }

    /** The request failed (see the response's error code and message). Runs on the main thread. */
    protected void processFailResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        Log.w(TAG, "request failed: " + response.getErrorCode() + " " + response.getErrorMsg());
    }

    /** Called after the other processFailResponse with why the request failed. */
    protected void processFailResponse(RequestProtocol protocol, RequestFailType failType, String errorMessage, Intent data) {
    }

    /** Adds the observer under the key (once). */
    protected void addObserver(String key, Object observer) {
        synchronized (observers) {
            List<Object> list = observers.get(key);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(key, list);
            }
            if (observer != null && !list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    protected void removeObserver(String key, Object observer) {
        synchronized (observers) {
            List<Object> list = observers.get(key);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    /** A copy of the observers under the key (empty when none), safe to walk while they change. */
    @SuppressWarnings("unchecked")
    protected <T> List<T> getObservers(String key) {
        synchronized (observers) {
            List<Object> list = observers.get(key);
            return list == null ? new ArrayList<T>() : (List<T>) new ArrayList<>(list);
        }
    }

    public void executeReadDbTask(Runnable task) {
        TaskExecutor.getInstance().executeDbTask(task, 0);
    }

    public void executeWriteDbTask(Runnable task) {
        TaskExecutor.getInstance().executeDbTask(task, 0);
    }

    public void executeReadDbTaskDelay(Runnable task, long delayMillis) {
        TaskExecutor.getInstance().executeDbTask(task, delayMillis);
    }

    public void executeWriteDbTaskDelay(Runnable task, long delayMillis) {
        TaskExecutor.getInstance().executeDbTask(task, delayMillis);
    }
}
