/*
 * Stand-in for the photo-picker module's PhotoFileUtil (a local module that was never published).
 * It is a stand-in: only the member the app uses.
 */
package com.example.sanjay.selectorphotolibrary.utils;

import android.content.Context;

import java.io.File;

/** Makes the file a camera photo is written to. */
public final class PhotoFileUtil {

    private PhotoFileUtil() {
    }

    /** Same as {@link CameraUtil#createImageFile(Context)}. */
    public static File createPhotoFile(Context context) {
        return CameraUtil.createImageFile(context);
    }
}
