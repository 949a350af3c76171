/*
 * Does each upload and download on a TaskExecutor thread using HttpURLConnection. An upload posts
 * the file's raw bytes and reads a JSON reply of the form {code, msg, data}. A download streams
 * into savePath plus ".part" and renames that file to savePath only after the copy finishes. Local
 * faults such as a missing file, IO errors or bad JSON are reported with ERROR_LOCAL. Server
 * answers are reported with their own code.
 */
package gz.calrovia.lsecg.logic.file.manager;

import android.util.Log;

import com.calrovia.businesslogic.base.logicmanager.task.TaskExecutor;

import gz.calrovia.lsecg.logic.file.protocol.UploadFileRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads files to the file service and downloads files by URL, on the logic layer's threads. The
 * listeners are called on those threads.
 */
public class FileManager {
    private static final String TAG = "FileManager";
    /**
     * The same 30 s limit applies to connecting and to each read. A stalled read throws, and it is
     * reported as ERROR_LOCAL.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * Code for a local failure (missing file, no connection) rather than a server answer.
     */
    public static final int ERROR_LOCAL = -1;

    /**
     * Sends the file as the body of a POST; the reply's data names the file and its URL.
     */
    public void upload(final String filePath, final FileUploadListener listener) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadNow(filePath, listener);
            }
        });
    }

    private void uploadNow(String filePath, FileUploadListener listener) {
        File file = filePath == null ? null : new File(filePath);
        // A null path, a directory or a missing file fails at once on the worker thread, before
        // any connection is opened.
        if (file == null || !file.isFile()) {
            listener.onUploadFailed("no such file: " + filePath, ERROR_LOCAL);
            return;
        }
        UploadFileRequest request = new UploadFileRequest(file.getName());
        // The file name goes into the query string, since the body carries only the file's bytes.
        String url = request.getUrl() + request.formatUrlParams();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // This sets Content-Length ahead of time and streams without holding the file in
            // memory. The bytes written must equal file.length().
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out, -1, null);
            } finally {
                in.close();
                out.close();
            }
            int status = conn.getResponseCode();
            // On status 400 or above the body comes from the error stream. readText turns a null
            // stream into "".
            String body = readText(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            conn.disconnect();
            // An error status with an empty body reports the HTTP reason phrase and the status
            // code.
            if (status >= 400 && body.isEmpty()) {
                listener.onUploadFailed(conn.getResponseMessage(), status);
                return;
            }
            JSONObject root = new JSONObject(body);
            // When "code" is absent it defaults to the HTTP status. So a 200 reply with "data" and
            // no "code" succeeds, while {"code":500,"msg":"x"} gives onUploadFailed("x", 500). A
            // non-JSON body throws and ends as ERROR_LOCAL.
            int code = root.optInt("code", status);
            JSONObject data = root.optJSONObject("data");
            if (code != 200 || data == null) {
                listener.onUploadFailed(root.optString("msg"), code);
                return;
            }
            listener.onUploadSuccess(data.optString("fileName", file.getName()), data.optString("url"));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "upload of " + filePath + " failed: " + e);
            listener.onUploadFailed(String.valueOf(e.getMessage()), ERROR_LOCAL);
        }
    }

    /**
     * Saves what the URL answers to savePath. A failed download leaves no file behind.
     */
    public void downloadFile(final String fileUrl, final String savePath, final FileDownloadListener listener) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                downloadNow(fileUrl, savePath, listener);
            }
        });
    }

    private void downloadNow(String fileUrl, String savePath, FileDownloadListener listener) {
        // The start callback fires before any network work, so every failure follows a start.
        listener.onDownloadStart();
        File target = new File(savePath);
        // For example, "/x/ephemeris.lsf" is written as "/x/ephemeris.lsf.part" first.
        File part = new File(savePath + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            // Any status other than 200 fails with the URL as the message and the status as the
            // code. The error body is drained before disconnecting.
            if (status != HttpURLConnection.HTTP_OK) {
                readText(conn.getErrorStream());
                conn.disconnect();
                listener.onDownloadFailed(fileUrl, status);
                return;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                // The result of mkdirs is not checked. A failure shows up when the .part file
                // cannot be opened.
                parent.mkdirs();
            }
            // This is -1 when the server sends no length, and it is passed on as total.
            long total = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(part);
            } catch (IOException e) {
                in.close();
                conn.disconnect();
                // The stream and connection are closed here because the try below, which would
                // close them, has not begun yet.
                throw e;
            }
            try {
                copy(in, out, total, listener);
            } finally {
                in.close();
                out.close();
                conn.disconnect();
            }
            if (target.exists()) {
                // The old file is removed first, because File.renameTo is not guaranteed to
                // replace an existing target.
                target.delete();
            }
            // A failed rename becomes an IOException, so the catch below removes the .part file.
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + savePath);
            }
            listener.onDownloadSuccess(savePath);
        } catch (IOException e) {
            Log.w(TAG, "download of " + fileUrl + " failed: " + e);
            part.delete();
            listener.onDownloadFailed(fileUrl, ERROR_LOCAL);
        }
    }

    private static void copy(InputStream in, OutputStream out, long total, FileDownloadListener listener) throws IOException {
        byte[] buf = new byte[8192];
        long count = 0;
        // The loop stops at end of stream (-1). Progress is reported after each chunk, so a
        // 20000-byte body gives counts of 8192, 16384 and 20000.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            count += n;
            if (listener != null) {
                listener.onDownloading(count, total);
            }
        }
    }

    /**
     * Drains the stream fully and closes it, then decodes the bytes as UTF-8. A null stream yields
     * "".
     */
    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out, -1, null);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
