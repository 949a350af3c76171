package com.calrovia.commonlogic.storage;

import com.calrovia.foundation.AppContext;

import java.io.File;

/**
 * Where the logic layer keeps its files.
 */
public class StorageConfig {
    /** The log folder in the app's files folder; made when missing. */
    public static String getLogDir() {
        File dir = new File(AppContext.getContext().getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
