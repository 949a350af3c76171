/*
 * Sends a JSON POST to a URL on a background thread and delivers the parsed RespondData to the
 * callback on the main thread. post only schedules execute on a background executor and then posts
 * the result back; execute writes the body, picks the error or normal stream by status, reads it
 * fully with read, and parses it with fastjson. Every path through execute returns a RespondData,
 * so the callback always gets an object, never an exception.
 */
package com.calrovia.component.usermanager.net;

import com.alibaba.fastjson.JSON;
import com.calrovia.component.usermanager.net.bean.RespondData;
import com.calrovia.component.usermanager.net.callback.ResponseCallback;
import com.calrovia.component.usermanager.util.DebugLog;
import com.calrovia.foundation.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the user service on the background thread and hands the parsed reply envelope to
 * the callback on the main thread. A transport error arrives as a RespondData with the HTTP status
 * (or -1 without one) and the error's name.
 */
public class HttpRequester {
    /**
     * Used for both the connect and the read timeout, so each phase may take up to 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    public static void post(final String url, final String body, final ResponseCallback callback) {
        DebugLog.log("post " + url);
        AppContext.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread; the result is held in a final local so the
                // main-thread Runnable can hand it on.
                final RespondData data = execute(url, body);
                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(data);
                    }
                });
            }
        });
    }

    private static RespondData execute(String url, String body) {
        // Stays -1 when failure happens before getResponseCode returns, such as a connect timeout.
        int status = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // A null body is sent as an empty body, encoded as UTF-8 to match the Content-Type
            // header.
            out.write((body == null ? "" : body).getBytes("UTF-8"));
            out.close();
            status = conn.getResponseCode();
            // For a status of 400 or above HttpURLConnection serves the body through the error
            // stream, and getInputStream would throw.
            String json = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            conn.disconnect();
            // A body that is not valid JSON throws a RuntimeException from fastjson, which ends up
            // as a "bad response" result.
            RespondData data = JSON.parseObject(json, RespondData.class);
            return data != null ? data : new RespondData(status, "empty response");
        } catch (IOException e) {
            return new RespondData(status, e.getClass().getSimpleName());
        } catch (RuntimeException e) {
            return new RespondData(status, "bad response");
        } finally {
            // Disconnecting in finally also covers the paths that leave by an exception.
            if (conn != null) conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null; the empty string then parses to no object, which gives
        // the "empty response" result.
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // in.read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // Bytes are decoded only after all of them are collected, so a multi-byte UTF-8 character
        // split across two 4096-byte reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
