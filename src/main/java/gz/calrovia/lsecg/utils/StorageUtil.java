package gz.calrovia.lsecg.utils;

import java.io.File;

/**
 * Folders for exported and cropped files.
 */
public final class StorageUtil {
    private StorageUtil() {
    }

    /** The folder exported reports go to, created when missing. */
    public static File getExportDir() {
        File dir = new File(AssetFileUtil.getRootDir(), "export");
        dir.mkdirs();
        return dir;
    }

    public static String getCropFilePath() {
        return AssetFileUtil.getCropFilePath();
    }
}
