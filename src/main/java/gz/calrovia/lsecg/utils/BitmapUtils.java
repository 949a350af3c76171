/*
 * Bitmap helpers for resizing, saving to JPEG and drawing a View into a new bitmap. The square
 * scalers stretch to at most 100 pixels a side, and createThumbnail passes that result on to
 * BitmapCompressor. saveJpeg and compressImageFile write files and recycle the bitmaps they hold.
 * The capture methods return null instead of throwing when the view is absent, unmeasured or
 * cannot be drawn.
 */
package gz.calrovia.lsecg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 有关位图的 方法
 */
public class BitmapUtils {
    /**
     * 缩放至默认 100*100px 图片
     *
     * @param b
     * @return
     */
    public static Bitmap scaleToDefaultSquare(Bitmap b) {
        return scaleToSquare(b, 100);
    }

    /**
     * 缩放成 给定边长的 正方形bitmap，边长最大100
     *
     * @param b
     * @param width 边长
     * @return
     */
    public static Bitmap scaleToSquare(Bitmap b, int width) {
        // The side is clamped to 100, so a request of 150 yields 100x100 and a request of 60
        // yields 60x60. Aspect ratio is not kept, so a 200x100 source is stretched to a square.
        int a = 100;
        if (width > 100) a = 100;
        else a = width;

        return Bitmap.createScaledBitmap(b, a, a, true);
    }

    /**
     * 按比例进行缩放
     *
     * @param b
     * @param scale 比例
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap b, float scale) {
        // 创建操作图片是用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放比
        matrix.postScale(scale, scale);
        // The matrix scales around the origin, so a 400x300 source with scale 0.5 becomes 200x150;
        // filtering is on for smoother edges.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }

    /**
     * 获取 缩略图 100× 100px
     *
     * @param image
     * @param reCycle
     * @return
     */
    public static Bitmap createThumbnail(Bitmap image, int reCycle) {
        // The input is first forced to a 100x100 square before it is handed on with the reCycle
        // value.
        Bitmap b = scaleToDefaultSquare(image);
        // 在缩小bitmap
        return BitmapCompressor.compress(b, reCycle, false);
    }


    /**
     * 将bitmap 保存成JPEG 格式图片
     * @param paramBitmap
     * @param path         要保存的绝对路径
     */
    public static void saveJpeg(Bitmap paramBitmap, String path) {
        if (paramBitmap != null) {
            FileOutputStream fos = null;
            try {
                // If the path cannot be opened, the catch rethrows the error as a
                // RuntimeException, but the finally block still closes the stream and recycles the
                // bitmap first.
                fos = new FileOutputStream(path);
                paramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                StreamCloseUtil.closeQuietly(null, fos);
                // The caller's bitmap is recycled whether or not writing succeeded, so it must not
                // be drawn or reused after this call.
                if (paramBitmap != null)
                    paramBitmap.recycle();
            }
        }

    }




    /**
     * 按给定尺寸等比缩放图片，并保存为JPEG
     *
     * @param photoPath
     * @param savePath
     * @param heightInPixels
     * @param widthInPixels
     */
    public static void compressImageFile(String photoPath, String savePath,
                                         int heightInPixels, int widthInPixels) {
        // maxPixels receives the smaller of the two target sides and minPixels the larger; they
        // are matched against the image's shorter and longer sides.
        int maxPixels = Math.min(heightInPixels, widthInPixels);
        int minPixels = Math.max(heightInPixels, widthInPixels);
        Bitmap bitmapTemp = null;
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            bitmapTemp = BitmapFactory.decodeFile(photoPath);
            // The factor fits both sides inside the target box. For a 4000x3000 photo and a
            // 600x800 target, 600/3000 = 0.2 and 800/4000 = 0.2, giving 800x600. A source smaller
            // than the target gets a factor above 1 and is enlarged. A failed decode throws here
            // and is caught.
            float f = Math.min(maxPixels * 1.0F / Math.min(
                    bitmapTemp.getWidth(), bitmapTemp.getHeight()), minPixels * 1.0F
                    / Math.max(bitmapTemp.getWidth(), bitmapTemp.getHeight()));
            Matrix mtx = new Matrix();
            mtx.postScale(f, f);
            bitmap = Bitmap.createBitmap(bitmapTemp, 0, 0,
                    bitmapTemp.getWidth(), bitmapTemp.getHeight(), mtx, false);
            mtx = null;
            File localFile = new File(savePath);
            fos = new FileOutputStream(localFile);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When the factor is 1, createBitmap can hand back the decoded source itself; the
            // isRecycled check keeps that shared bitmap from being recycled twice.
            if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
                bitmapTemp.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * 对一个view进行截屏
     * @param view
     * @return
     */
    public static Bitmap captureView(final View view) {
        if (view == null)
            return null;
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = null;
        // A view that has not been laid out reports a size of 0, which createBitmap would reject,
        // so null is returned.
        if (0 == w || 0 == h) {
            return null;
        }
        try {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            view.draw(c);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return bmp;
    }

    /**
     * 对一个view进行裁剪截屏
     *
     * @param view
     * @param cropW 去掉的宽度
     * @param cropH 去掉的高度
     * @return
     */
    public static Bitmap captureViewCropped(final View view, int cropW, int cropH) {
        if (view == null)
            return null;
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = null;
        if (0 == w || 0 == h) {
            return null;
        }
        try {
            // The result is the view minus cropW pixels on the left and cropH pixels at the top. A
            // crop as large as the view leaves a non-positive size, so createBitmap throws and
            // null is returned.
            w-=cropW;
            h-=cropH;
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // Shifting the canvas up and left by the crop amounts pushes the view's top-left strip
            // outside the bitmap.
            c.translate(-cropW, -cropH);
            view.draw(c);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return bmp;
    }

}
