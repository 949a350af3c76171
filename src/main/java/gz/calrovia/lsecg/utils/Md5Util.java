/*
 * Computes a file's MD5 by streaming the file through a MessageDigest in 8 KB chunks and
 * hex-encoding the 16-byte result. A missing path, a directory, a read error or a missing
 * algorithm all return null instead of throwing.
 */
package gz.calrovia.lsecg.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of files, as lower-case hex.
 */
public final class Md5Util {
    private Md5Util() {
    }

    /** The file's MD5 in 32 lower-case hex digits, or null when it cannot be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff
                // and not as a sign-extended value. %02x pads 0x0a to 0a, which keeps the result
                // at 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            // Runs on success and on failure; in is still null if opening the file threw.
            StreamCloseUtil.closeQuietly(in);
        }
    }
}
