/*
 * Persists single Serializable objects in the app's private files directory, one file per key,
 * with the key as the file name. saveObject deletes and then rewrites the file, and loadObject
 * reads it back with an unchecked cast. All failures are printed and swallowed rather than thrown.
 */
package gz.calrovia.lsecg.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectStore {

    /**
     * 保存给定key的数据， 老数据会被清除
     * <p>
     * 以key 作为文件名称
     *
     * @param context
     * @param key
     * @param obj
     * @param <T>
     */
    public static <T extends Serializable> void saveObject(
            @NonNull Context context, String key, Object obj) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {

            // Removing the old file first means a failed write leaves no file behind, so a later
            // load returns null rather than the previous value.
            deleteObject(context, key);

            fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);


            oos.writeObject(obj);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamCloseUtil.closeQuietly(null, oos);
            StreamCloseUtil.closeQuietly(null, fos);
        }

    }

    /**
     * 根据key 删除相应的数据
     *
     * @param context
     * @param key
     * @param <T>
     * @return
     */
    public static <T extends Serializable> boolean deleteObject(@NonNull Context context, String key) {
        File file = new File(context.getFilesDir(), key);

        // Returns false when no file existed for the key.
        return file.delete();
    }

    /**
     * 根据 key 读取保存的数据
     *
     * @param context
     * @param key
     * @param <T>
     * @return
     */
    public static <T> T loadObject(@NonNull Context context, String key) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try {
            fis = context.openFileInput(key);
            ois = new ObjectInputStream(fis);

            // The cast to T is unchecked, so a stored object of another type surfaces as a
            // ClassCastException at the caller's assignment.
            obj = ois.readObject();

            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Closing the object stream also closes the file stream beneath it, so only one of
                // the two needs closing.
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignored) {
            }
            // Any failure, including a missing file, yields null.
            return (T) obj;
        }

        return (T) obj;
    }
}
