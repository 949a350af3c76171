/*
 * Runs a loop between the camera and zxing. Each preview frame goes straight to a handler on its
 * own decode thread, is decoded there with BitmapDecoder, and the outcome is posted back to this
 * main-thread handler. A found text stops the loop and goes to DeviceScanActivity.handleResult
 * once. A miss waits 300 ms, then requests the next frame. The running flag, read on both threads,
 * ends the loop after a result or quit().
 */
package gz.calrovia.lsecg.ui.activity.device.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import gz.calrovia.lsecg.ui.activity.device.DeviceScanActivity;
import gz.calrovia.lsecg.ui.activity.device.camera.CameraManager;

/**
 * 扫码页的解码循环：相机预览帧在后台线程交给 zxing 识别，识别到就回到主线程交给
 * DeviceScanActivity.handleResult 并停止；识别不到隔一会儿取下一帧，直到 quit。
 */
public final class CaptureActivityHandler extends Handler {

    private static final int MSG_DECODE_SUCCEEDED = 1;
    private static final int MSG_DECODE_FAILED = 2;
    private static final int MSG_DECODE = 3;
    /**
     * Pause after a failed frame before the next one is requested, so decoding does not run back
     * to back.
     */
    private static final long FRAME_INTERVAL_MS = 300;

    private final DeviceScanActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private volatile boolean running = true;

    public CaptureActivityHandler(DeviceScanActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_DECODE && running) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // The loop starts as soon as the handler is built. The camera must already be open, or
        // CameraManager drops the request and no frame arrives.
        requestFrame();
    }

    private void requestFrame() {
        CameraManager camera = CameraManager.get();
        if (running && camera != null) {
            camera.requestPreviewFrame(decodeHandler, MSG_DECODE);
        }
    }

    private void decode(byte[] frame, int width, int height) {
        // The request code passed here only tags log lines inside BitmapDecoder.
        String text = new BitmapDecoder(MSG_DECODE_SUCCEEDED).decodeFrame(frame, width, height);
        if (!TextUtils.isEmpty(text)) {
            obtainMessage(MSG_DECODE_SUCCEEDED, text).sendToTarget();
        } else {
            // Posted to the main thread with a delay; the next frame is requested from there.
            sendEmptyMessageDelayed(MSG_DECODE_FAILED, FRAME_INTERVAL_MS);
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Checked so that a result still queued after quit(), or a second success, is ignored.
        if (message.what == MSG_DECODE_SUCCEEDED && running) {
            running = false;
            // The decode thread is stopped before the activity sees the result, so no later frame
            // is decoded.
            decodeThread.quit();
            activity.handleResult((String) message.obj);
        } else if (message.what == MSG_DECODE_FAILED) {
            requestFrame();
        }
    }

    /** Stops decoding; no result is delivered after this. */
    public void quit() {
        running = false;
        decodeThread.quit();
        // Drops queued results and retry requests, so nothing reaches the activity or the camera
        // after quit.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }
}
