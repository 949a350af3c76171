/*
 * Dialog with the Theme_dialog style whose window size and gravity are set in the constructor,
 * from pixel sizes or LayoutParams constants. The public two-size constructor also makes the
 * window background transparent, and on Lollipop and later the status bar too. The factories turn
 * screen fractions into those sizes, and createBottomDialog uses the private constructor to pin a
 * full-width window to the bottom. showCancelable and dismissSafely make the dialog cancelable
 * before showing or dismissing it.
 */
package gz.calrovia.lsecg.ui.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import gz.calrovia.lsecg.R;

public class SizedDialog extends Dialog {

    /**
     * width and height are window pixels or LayoutParams.MATCH_PARENT or WRAP_CONTENT. The content
     * view is set before the window attributes change, and the window is centered.
     */
    public SizedDialog(Context context, int width, int height, int layout) {
        super(context, R.style.Theme_dialog);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        Resources resources = context.getResources();
        @SuppressLint("VisibleForTests") DisplayMetrics outMetrics = resources.getDisplayMetrics();
        /**
         * 注意此处的LayoutParams.width和height是指的布局的宽度和高度
         *
         */
        params.width = width;
        params.height = height;
        // 设置窗口的显示位置
        params.gravity = Gravity.CENTER;
        // 将属性设置给窗体
        window.setAttributes(params);
    }

    /**
     * 按指定宽高和显示位置创建弹窗
     *
     * @param context
     * @param width 弹窗宽度
     */
    private SizedDialog(Context context, int width, int height, int layout, int center) {
        // Unlike the public sized constructor, this one leaves the window background and status
        // bar as the theme sets them and takes the gravity from the caller.
        super(context, R.style.Theme_dialog);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        // 设置窗口的显示位置
        params.gravity = center;
        // 将属性设置给窗体
        window.setAttributes(params);
    }


    /**
     * Fills the whole screen and centers the window, so no display metrics are needed for the
     * size.
     */
    public SizedDialog(Context context, int layout) {
        super(context, R.style.Theme_dialog);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        @SuppressLint("VisibleForTests") DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        /**
         * 注意此处的LayoutParams.width和height是指的布局的宽度和高度
         *
         */
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置窗口的显示位置
        params.gravity = Gravity.CENTER;
        // 将属性设置给窗体
        window.setAttributes(params);
    }

    /**
     * 弹窗宽占屏幕 0.85，高占屏幕 0.55
     *
     * @param context
     * @return
     */
    public static SizedDialog createHalfHeight(Context context, int layout) {
        Resources resources = context.getResources();
        @SuppressLint("VisibleForTests") DisplayMetrics outMetrics = resources.getDisplayMetrics();
        // Example on a 1080x1920 screen: 1080*0.85 gives 918 px wide and 1920*0.55 gives 1056 px
        // tall; the casts truncate any fraction.
        int width = (int) ((double) outMetrics.widthPixels * 0.85);
        int height = (int) ((double) outMetrics.heightPixels * 0.55);
        return new SizedDialog(context, width, height, layout);
    }

    public static SizedDialog createWidthDialog(Context context, int layout) {
        Resources resources = context.getResources();
        @SuppressLint("VisibleForTests") DisplayMetrics outMetrics = resources.getDisplayMetrics();
        int width = (int) ((double) outMetrics.widthPixels * 0.85);
        // Uses the same 0.85 width as createHalfHeight, but the height wraps the content.
        return new SizedDialog(context, width, WindowManager.LayoutParams.WRAP_CONTENT, layout);
    }

    public static SizedDialog createBottomDialog(Context context, int layout) {
        Resources resources = context.getResources();
        @SuppressLint("VisibleForTests") DisplayMetrics outMetrics = resources.getDisplayMetrics();
        // Takes the full screen width in pixels, with WRAP_CONTENT height and bottom gravity.
        int width = outMetrics.widthPixels;
        return new SizedDialog(context, width, WindowManager.LayoutParams.WRAP_CONTENT, layout, Gravity.BOTTOM);
    }

    public void showCancelable() {
        this.setCancelable(true);
        show();
    }

    /**
     * Does nothing when the dialog is not showing. Otherwise it makes the dialog cancelable and
     * dismisses it, ignoring any exception dismiss throws.
     */
    public void dismissSafely() {
        if (this.isShowing()) {
            try {
                this.setCancelable(true);
                this.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
