package com.calrovia.component.devicemanager.manager.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names a daily log file and, when the day's file changes, removes the files of the same
 * directory that are older than KEEP_DAYS.
 */
public class LogFileNamer {

    private static final int KEEP_DAYS = 7;

    private String currentPath;

    public String getFileName() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt";
    }

    public void updateFilePath(String path) {
        if (path == null || path.equals(currentPath)) {
            return;
        }
        currentPath = path;
        File dir = new File(path).getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - KEEP_DAYS * 24L * 3600 * 1000;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
