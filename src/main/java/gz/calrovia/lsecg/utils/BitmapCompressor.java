package gz.calrovia.lsecg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks a bitmap's JPEG size by lowering the quality.
 */
final class BitmapCompressor {
    private BitmapCompressor() {
    }

    /**
     * The bitmap re-encoded as JPEG at the highest quality (from 100 down by 10) whose size is at
     * most maxKb kilobytes, or at quality 10 when none is.
     *
     * @param recycleSource recycle the given bitmap afterwards
     */
    static Bitmap compress(Bitmap bitmap, int maxKb, boolean recycleSource) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024L && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        if (recycleSource) {
            bitmap.recycle();
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
