package gz.calrovia.lsecg.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.calrovia.foundation.AppContext;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image loading over Universal Image Loader (memory and disk cache), set up by {@link #init}.
 */
public final class ImageUtil {
    private ImageUtil() {
    }

    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        }
    }

    private static ImageLoader loader() {
        init(AppContext.getContext());
        return ImageLoader.getInstance();
    }

    private static DisplayImageOptions placeholderOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes).build();
    }

    public static void displayImageSimple(String uri, ImageView view) {
        loader().displayImage(uri, view);
    }

    public static void displayImageWithPlaceholder(String uri, ImageView view, int placeholderRes) {
        loader().displayImage(uri, view, placeholderOptions(placeholderRes));
    }

    public static void displayImageWithListener(String uri, ImageView view, int placeholderRes,
                                                ImageLoadingListener listener) {
        loader().displayImage(uri, view, placeholderOptions(placeholderRes), listener);
    }

    public static void loadImage(String uri, ImageView view) {
        displayImageSimple(uri, view);
    }

    /** Loads the image without a view; the listener gets the bitmap. */
    public static void loadImage2(String uri, ImageLoadingListener listener) {
        loader().displayImage(uri, ownTarget(uri), listener);
    }

    /** Loads the image into the disk cache only. */
    public static void preloadImageToDisk(String uri) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        loader().displayImage(uri, ownTarget(uri), options, new SimpleImageLoadingListener());
    }

    /**
     * A view-less target of its own, screen-sized like the loader's own: its NonViewAware takes the
     * uri's hash as id, so two loads of one uri (the splash shown and the next list's preload) shared
     * it and the first to end cancelled the other.
     */
    private static NonViewAware ownTarget(String uri) {
        DisplayMetrics screen = AppContext.getContext().getResources().getDisplayMetrics();
        return new NonViewAware(uri, new ImageSize(screen.widthPixels, screen.heightPixels), ViewScaleType.CROP) {
            @Override
            public int getId() {
                return System.identityHashCode(this);
            }
        };
    }

    public static boolean isInDiskCache(String uri) {
        File file = DiskCacheUtils.findInCache(uri, loader().getDiskCache());
        return file != null && file.exists();
    }

    /** Keeps a drawn bitmap in the disk cache under the key, to be shown later by that key. */
    public static void saveBitmapToDiskCache(String key, Bitmap bitmap) {
        DiskCache cache = loader().getDiskCache();
        try {
            cache.save(key, bitmap);
        } catch (IOException ignored) {
            // shown again from the data next time
        }
    }

    /** The file path of a content or file uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // not a media uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** A bundled icon by name (mipmap, else drawable), or 0. */
    public static int getMoreIconResId(String name) {
        Context context = AppContext.getContext();
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** A long press on a web image saves it to the picture folder. */
    public static void handleImageLongClick(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        loader().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                File file = new File(AssetFileUtil.getPicDir(), System.currentTimeMillis() + ".jpg");
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    ToastUtils.show(file.getAbsolutePath());
                } catch (IOException e) {
                    ToastUtils.show(e.getMessage());
                } finally {
                    StreamCloseUtil.closeQuietly(out);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtils.show(String.valueOf(failReason.getType()));
            }
        });
    }
}
