/*
 * Stand-in for the photo-picker module's CameraUtil (a local module that was never published). It
 * is a stand-in: with no camera here, the capture file it makes already holds the picture given to
 * the run (system property "selector.picture"), as the camera would have written it.
 */
package com.example.sanjay.selectorphotolibrary.utils;

import android.content.Context;
import android.os.Environment;

import com.example.sanjay.selectorphotolibrary.SelectedPhotoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Makes the file a camera capture is written to. */
public final class CameraUtil {

    private CameraUtil() {
    }

    /** A new, uniquely named JPEG file in the app's pictures folder; null if it can't be made. */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        try {
            File file = File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
            File given = SelectedPhotoActivity.givenPicture();
            if (given != null) {
                copy(given, file);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
