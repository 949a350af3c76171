package gz.calrovia.lsecg.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, ignoring nulls and errors on close.
 */
public final class StreamCloseUtil {
    private StreamCloseUtil() {
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                    // nothing more can be done on close
                }
            }
        }
    }

    public static void close(Closeable... closeables) {
        closeQuietly(closeables);
    }
}
