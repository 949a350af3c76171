package gz.calrovia.lsecg.logic.file.manager;

import android.util.Log;

import gz.calrovia.lsecg.utils.AssetFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own log files in the root folder: one running log a day ("log/app_yyyyMMdd.log") and
 * one file per crash ("crash/crash_<time>.log"). Feedback zips them with the BLE logs.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Appends one time-stamped line to today's log.
     */
    public synchronized void writeLog(String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        write(new File(dir("log"), "app_" + AssetFileUtil.getDateTag() + ".log"), time + " " + msg + "\n", true);
    }

    /**
     * Keeps the crash report in a file of its own.
     */
    public synchronized void saveCrashLog(String content) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        write(new File(dir("crash"), "crash_" + time + ".log"), content, false);
    }

    /**
     * Appends one line to the log file named fileName + dateTag + suffix (e.g. the ECG log of a
     * user for the day) in the log folder.
     */
    public static synchronized void appendText(String text, String fileName, String dateTag, String suffix) {
        write(new File(dir("log"), fileName + dateTag + suffix), text + "\n", true);
    }

    private static File dir(String name) {
        String dir = AssetFileUtil.getRootDir() + name;
        AssetFileUtil.ensureDir(dir);
        return new File(dir);
    }

    private static void write(File file, String text, boolean append) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write((text == null ? "" : text).getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file + ": " + e);
        } finally {
            AssetFileUtil.closeQuietly(out);
        }
    }
}
