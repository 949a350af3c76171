/*
 * Stand-in for the phone camera (a device that is not here). The QR scan screen opens the "camera"
 * through this class as it would the real one, but the frames it sees are the picture named by the
 * system property camera.picture (e.g. -Dcamera.picture=/path/qr.png), given to the run the way the
 * photo-picker stand-in takes -Dselector.picture. Without that property opening the camera fails
 * as on a phone with no camera. The frames are decoded by zxing like real preview frames.
 */
package gz.calrovia.lsecg.ui.activity.device.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * 扫码用的相机：打开、关闭与取预览帧。
 */
public final class CameraManager {

    /** The system property naming the picture the camera sees. */
    public static final String PICTURE_PROPERTY = "camera.picture";

    private static CameraManager cameraManager;

    private final Context context;
    private Bitmap frame;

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

    /** Opens the camera; throws when there is no picture for it to see. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (frame != null) {
            return;
        }
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no camera: set -D" + PICTURE_PROPERTY + "=PICTURE");
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("camera picture unreadable: " + path);
        }
        frame = bitmap;
    }

    public synchronized void closeDriver() {
        frame = null;
    }

    /**
     * The preview size in the sensor's landscape orientation: x is the long side. The picture is
     * seen upright, so x is its height and y its width.
     */
    public synchronized Point getResolution() {
        if (frame == null) {
            return new Point(0, 0);
        }
        return new Point(frame.getHeight(), frame.getWidth());
    }

    /** The current preview frame, or null when the camera is closed. */
    public synchronized Bitmap requestPreviewFrame() {
        return frame;
    }
}
