package gz.calrovia.lsecg.utils;

import android.content.Context;

import com.calrovia.foundation.AppContext;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's folders (under its external files folder, else its files folder) and small file
 * reads and writes.
 */
public final class AssetFileUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String LOG_ZIP = "ble_logs.zip";

    /** Told when zipBleLogs is done: the zip's path, or null when it failed. */
    public interface ZipLogCallback {
        void onZipFinished(boolean success, String path);
    }

    private AssetFileUtil() {
    }

    /** The app's root folder, ending with a separator. */
    public static String getRootDir() {
        Context context = AppContext.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath() + File.separator;
    }

    private static String subDir(String name) {
        String dir = getRootDir() + name + File.separator;
        ensureDir(dir);
        return dir;
    }

    public static String getDataDir() {
        return subDir("data");
    }

    public static String getPicDir() {
        return subDir("pic");
    }

    public static String getPicCacheDir() {
        return subDir("pic_cache");
    }

    /** The folder where the images to share are written, one file each, and cleaned up. */
    public static String getShareImagePath() {
        return subDir("share");
    }

    public static String getCropFilePath() {
        return getPicDir() + "crop.jpg";
    }

    /** Today as "yyyyMMdd", for one file a day. */
    public static String getDateTag() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** The extension after the last dot of the file name, lower case, or "". */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean ensureDir(String dir) {
        File f = new File(dir);
        return f.isDirectory() || f.mkdirs();
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        StreamCloseUtil.closeQuietly(closeable);
    }

    /** Keeps the JSON text in the app's private files under the name. */
    public static void saveJson(String name, Object json) {
        writeText(new File(AppContext.getContext().getFilesDir(), name), json == null ? null : json.toString());
    }

    /** Text kept by saveJson, or null when there is none. */
    public static String readString(String name, Context context) {
        return readText(new File(context.getFilesDir(), name));
    }

    /** The debug settings file "debug.cfg" in the root folder, or null when absent. */
    public static String readContent() {
        return readText(new File(getRootDir(), "debug.cfg"));
    }

    /** The bundled asset copied to the data folder (once), so that it can be read as a file. */
    public static String getAssetFilePath(String assetName) {
        File out = new File(getDataDir(), assetName);
        if (!out.isFile()) {
            InputStream in = null;
            OutputStream os = null;
            try {
                in = AppContext.getContext().getAssets().open(assetName);
                os = new FileOutputStream(out);
                copy(in, os);
            } catch (IOException e) {
                out.delete();
            } finally {
                StreamCloseUtil.closeQuietly(in, os);
            }
        }
        return out.getAbsolutePath();
    }

    /** Zips the log files of the root folder (on the background thread) for feedback. */
    public static void zipBleLogs(final ZipLogCallback callback) {
        AppContext.execute(new Runnable() {
            @Override
            public void run() {
                File zip = new File(getRootDir(), LOG_ZIP);
                ZipOutputStream out = null;
                boolean ok = true;
                try {
                    out = new ZipOutputStream(new FileOutputStream(zip));
                    addLogs(out, new File(getRootDir()), "");
                } catch (IOException e) {
                    ok = false;
                } finally {
                    StreamCloseUtil.closeQuietly(out);
                }
                callback.onZipFinished(ok, ok ? zip.getAbsolutePath() : null);
            }
        });
    }

    private static void addLogs(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                addLogs(out, f, prefix + f.getName() + "/");
            } else if (f.getName().endsWith(".log") || f.getName().endsWith(".txt")) {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                InputStream in = new FileInputStream(f);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void writeText(File file, String text) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (text != null) {
                out.write(text.getBytes(UTF8));
            }
        } catch (IOException ignored) {
            // the cache is only a copy
        } finally {
            StreamCloseUtil.closeQuietly(out);
        }
    }

    private static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            copy(in, bytes);
            return new String(bytes.toByteArray(), UTF8);
        } catch (IOException e) {
            return null;
        } finally {
            StreamCloseUtil.closeQuietly(in);
        }
    }
}
