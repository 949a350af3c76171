package com.calrovia.common.log;

import java.io.File;

/**
 * The folder of the network log files under the app's root folder.
 */
public final class LogDirHelper {
    private LogDirHelper() {
    }

    /** rootDir + "log/", created when missing. */
    public static String getLogDir(String rootDir) {
        String dir = rootDir + (rootDir.endsWith(File.separator) ? "" : File.separator) + "log" + File.separator;
        new File(dir).mkdirs();
        return dir;
    }
}
