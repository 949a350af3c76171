package com.calrovia.commonlogic.file;

import android.content.Context;

import com.calrovia.foundation.AppContext;

import java.io.File;

/**
 * Folders of the logic layer's files by kind (e.g. "updateApkFile"), in the app's external files
 * folder, or its internal one when there is no external storage. The caller makes the folder.
 */
public class FilePathUtil {
    public static String getPath(String kind) {
        Context context = AppContext.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(root, kind).getAbsolutePath();
    }
}
