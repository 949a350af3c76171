/*
 * Callback for the outcome of loading one splash image as a bitmap.
 */
package gz.calrovia.lsecg.logic.splash.manager;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
    void onLoadFailed(int msg);

    void onLoadComplete(Bitmap loadedImage);
}
