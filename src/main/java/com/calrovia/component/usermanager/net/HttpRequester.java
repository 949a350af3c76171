package com.calrovia.component.usermanager.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrovia.component.usermanager.net.bean.RespondData;
import com.calrovia.component.usermanager.net.callback.ResponseCallback;
import com.calrovia.component.usermanager.util.DebugLog;
import com.calrovia.foundation.AppContext;

import java.io.UnsupportedEncodingException;

/**
 * Posts JSON to the user service through Volley and hands the parsed reply envelope to the
 * callback on the main thread. A transport error arrives as a RespondData with the HTTP status
 * (or -1 without one) and the error's name.
 */
public class HttpRequester {
    private static RequestQueue queue;

    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(AppContext.getInstance().getApplicationContext());
        }
        return queue;
    }

    public static void post(final String url, final String body, final ResponseCallback callback) {
        DebugLog.log("post " + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                RespondData data;
                try {
                    data = JSON.parseObject(json, RespondData.class);
                } catch (Exception e) {
                    data = null;
                }
                if (data == null) {
                    data = new RespondData(-1, "bad response");
                }
                callback.onResponse(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                int code = response != null ? response.statusCode : -1;
                callback.onResponse(new RespondData(code, error.getClass().getSimpleName()));
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return body == null ? new byte[0] : body.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return new byte[0];
                }
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        getQueue().add(request);
    }
}
