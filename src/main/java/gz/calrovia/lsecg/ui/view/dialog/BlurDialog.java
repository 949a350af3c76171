/*
 * Shows a dialog whose content is a blurred snapshot of the activity's screen. show opens the
 * dialog and starts a BlurTask. Its onPreExecute grabs the decor view's drawing cache on the main
 * thread, doInBackground shrinks it with BitmapUtils.createThumbnail, and onPostExecute puts the
 * result in blurView. dismiss turns the drawing cache off and recycles the bitmap. It locks on the
 * dialog, as doInBackground does, so recycling cannot interleave with the thumbnail step.
 */
package gz.calrovia.lsecg.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import gz.calrovia.lsecg.utils.BitmapUtils;

/**
 * 通用对话框
 */
public class BlurDialog extends Dialog {
    private Bitmap bitmap;
    private Activity activity;
    private ImageView blurView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        new BlurTask().execute();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        synchronized (BlurDialog.this) {
            activity.getWindow().getDecorView().setDrawingCacheEnabled(false);
            if (bitmap != null && !bitmap.isRecycled()) {
                if (blurView != null) {
                    // The image view is cleared before the recycle so it never draws a recycled
                    // bitmap.
                    blurView.setImageBitmap(null);
                }
                try {
                    bitmap.recycle();
                    bitmap = null;
                } catch (Exception e) {
                }

            }
        }

    }

    protected BlurDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The blurred capture of the activity's screen is the dialog's content.
        blurView = new ImageView(activity);
        setContentView(blurView);
    }


    private class BlurTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
            bitmap = activity.getWindow().getDecorView().getDrawingCache(); // 获取当前Screen的bitmap
        }

        @Override
        protected Object doInBackground(Object... params) {
            synchronized (BlurDialog.this) {
                // Covers a missing drawing cache or one already recycled by dismiss; resetting the
                // field makes onPostExecute skip it.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = null;
                    return null;
                }
                bitmap = BitmapUtils.createThumbnail(bitmap, 23);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = null;
                return;
            }
            blurView.setImageBitmap(bitmap);
        }
    }
}
