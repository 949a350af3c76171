package gz.calrovia.lsecg.ui.activity.device.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import gz.calrovia.lsecg.ui.activity.device.DeviceScanActivity;
import gz.calrovia.lsecg.ui.activity.device.camera.CameraManager;

/**
 * 扫码页的解码循环：在后台线程取相机预览帧交给 zxing 识别，识别到就回到主线程交给
 * DeviceScanActivity.handleResult 并停止；识别不到隔一会儿取下一帧，直到 quit。
 */
public final class CaptureActivityHandler extends Handler {

    private static final int MSG_DECODE_SUCCEEDED = 1;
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
        decodeHandler = new Handler(decodeThread.getLooper());
        decodeHandler.post(decodeTask);
    }

    private final Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            CameraManager camera = CameraManager.get();
            Bitmap frame = camera == null ? null : camera.requestPreviewFrame();
            String text = null;
            if (frame != null) {
                BitmapDecoder decoder = new BitmapDecoder(MSG_DECODE_SUCCEEDED);
                text = decoder.decodeRaw(frame);
                if (TextUtils.isEmpty(text)) {
                    text = decoder.decodeAlternate(frame);
                }
            }
            if (!TextUtils.isEmpty(text)) {
                Message.obtain(CaptureActivityHandler.this, MSG_DECODE_SUCCEEDED, text).sendToTarget();
            } else if (running) {
                decodeHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    @Override
    public void handleMessage(Message message) {
        if (message.what == MSG_DECODE_SUCCEEDED && running) {
            running = false;
            decodeThread.quit();
            activity.handleResult((String) message.obj);
        }
    }

    /** Stops decoding; no result is delivered after this. */
    public void quit() {
        running = false;
        decodeHandler.removeCallbacks(decodeTask);
        decodeThread.quit();
        removeMessages(MSG_DECODE_SUCCEEDED);
    }
}
