/*
 * Turns a bitmap or an NV21 camera frame into a luminance source and binarizes it with either
 * zxing's local-threshold or global-histogram binarizer. It then runs MultiFormatReader, limited
 * to QR, Code 128 and EAN-13, with UTF-8 text. Camera frames try the local threshold first, then
 * fall back to the global one with TRY_HARDER; bitmaps use one path per method. Every path returns
 * the code's text or null, and misses are logged with the request code.
 */
package gz.calrovia.lsecg.ui.activity.device.decode;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 从图片中识别二维码/条码。decodeRaw 用局部阈值直接识别；decodeAlternate 用全局直方图阈值并尽力识别，
 * 适合对比度低的照片。识别不到返回 null。
 */
public class BitmapDecoder {

    private static final String TAG = "BitmapDecoder";

    /** Tags the log lines of this decoder's requests. */
    private final int requestCode;

    public BitmapDecoder(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * A null bitmap returns null without decoding.
     */
    public String decodeRaw(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RGBLuminanceSource source = toSource(bitmap);
        return decode(new HybridBinarizer(source), false);
    }

    public String decodeAlternate(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RGBLuminanceSource source = toSource(bitmap);
        return decode(new GlobalHistogramBinarizer(source), true);
    }

    /** A camera preview frame (NV21, width x height): local thresholds first, then the global one. */
    public String decodeFrame(byte[] yuv, int width, int height) {
        // Uses the whole frame, unmirrored; only the luminance plane at the start of the NV21 data
        // is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        String text = decode(new HybridBinarizer(source), false);
        // The second, harder decode runs only when the first found nothing.
        return text != null ? text : decode(new GlobalHistogramBinarizer(source), true);
    }

    private static RGBLuminanceSource toSource(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1080 x 1920 bitmap needs 2,073,600 ints, about 8 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }

    private String decode(Binarizer binarizer, boolean tryHarder) {
        // Hints and the reader are built fresh for every decode, so calls share no state.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // Codes in any other barcode format are not looked for and give null.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13));
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(binarizer), hints);
            return result.getText();
        } catch (NotFoundException e) {
            Log.d(TAG, "request " + requestCode + ": no code found");
            return null;
        }
    }
}
