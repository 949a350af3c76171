package gz.calrovia.lsecg.ui.activity.device.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的相机：打开、关闭与取预览帧。
 * Wraps the back camera (android.hardware.Camera): the preview runs on the scan screen's surface,
 * and the decoder asks for one preview frame (NV21) at a time.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point previewSize;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** Opens the camera and starts its preview on holder; throws when there is no camera. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("no back camera");
        }
        camera = opened;
        camera.setPreviewDisplay(holder);
        // the screen is portrait, the sensor landscape
        camera.setDisplayOrientation(90);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
        camera.startPreview();
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The preview size in the sensor's landscape orientation: x is the long side. */
    public synchronized Point getResolution() {
        return previewSize == null ? new Point(0, 0) : previewSize;
    }

    /**
     * Asks for the next preview frame: it arrives at handler as message what, with the NV21 data in
     * obj and the frame's width and height in arg1 and arg2. Nothing arrives when the camera is closed.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null) {
            return;
        }
        final Point size = previewSize;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
            }
        });
    }
}
