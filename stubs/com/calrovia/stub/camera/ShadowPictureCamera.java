package com.calrovia.stub.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/**
 * Stand-in for the phone's camera hardware (android.hardware.Camera), which a JVM run under
 * Robolectric does not have. Registered as a Robolectric shadow (src/test/resources/robolectric.properties).
 * The camera sees the picture named by the system property camera.picture (e.g.
 * -Dcamera.picture=/path/qr.png), given to the run the way the photo-picker stand-in takes
 * -Dselector.picture: its preview size is the picture's size and each preview frame is the picture
 * as NV21 (its luminance, neutral colour). Without the property opening the camera fails, as on a
 * phone with no camera.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    /** The system property naming the picture the camera sees. */
    public static final String PICTURE_PROPERTY = "camera.picture";

    @RealObject
    private Camera camera;
    private byte[] frame;

    @Implementation
    protected static Camera open() {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap picture = path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(0);
        ShadowPictureCamera shadow = org.robolectric.shadow.api.Shadow.extract(camera);
        shadow.frame = toNv21(picture);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(picture.getWidth(), picture.getHeight());
        camera.setParameters(parameters);
        return camera;
    }

    /** The frame comes on the main looper, as to the thread that opened the camera. */
    @Implementation
    protected void setOneShotPreviewCallback(final Camera.PreviewCallback callback) {
        if (callback == null || !isPreviewing()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isPreviewing()) {
                    callback.onPreviewFrame(frame.clone(), camera);
                }
            }
        });
    }

    private static byte[] toNv21(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            nv21[i] = (byte) ((299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000);
        }
        java.util.Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
        return nv21;
    }
}
