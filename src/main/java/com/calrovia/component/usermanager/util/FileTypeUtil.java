package com.calrovia.component.usermanager.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds a file's type from its first bytes, for files whose name has no suffix.
 */
public class FileTypeUtil {

    private static final String[][] MAGIC = {
            {"FFD8FF", "jpg"},
            {"89504E47", "png"},
            {"47494638", "gif"},
            {"25504446", "pdf"},
            {"504B0304", "zip"},
            {"1F8B08", "gz"},
    };

    /** The suffix for the file's content, or "txt" when no known signature matches. */
    public static String getSuffix(String path) {
        byte[] head = new byte[4];
        int read;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            read = in.read(head);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < read; i++) {
            hex.append(String.format("%02X", head[i]));
        }
        for (String[] magic : MAGIC) {
            if (hex.toString().startsWith(magic[0])) {
                return magic[1];
            }
        }
        return "txt";
    }
}
