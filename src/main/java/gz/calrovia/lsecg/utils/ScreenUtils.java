/*
 * Converts dp to pixels, reports screen and status-bar sizes, and sizes views. The dp and
 * screen-size calls pass straight to DensityUtil and DpUtil, while toPixels, the status-bar and
 * the list helpers work from resources, window flags and measured views directly.
 */
package gz.calrovia.lsecg.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovia.common.display.DpUtil;

/**
 * Screen sizes, the status bar and small layout helpers.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /**
     * Returns the raw product without rounding: at density 1.5, 3 dp gives 4.5.
     */
    public static float toPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return DpUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DpUtil.getScreenHeight(context);
    }

    /** The status bar height from the system dimension, or 0 when unknown. */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the framework's resources; an id of 0 means the system has no
        // such dimension.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Where a dialog below the status bar starts. */
    public static int getTopOffset(Activity activity) {
        // A full-screen window has no status bar to keep clear, so nothing is offset.
        return isFullScreenMode(activity) ? 0 : getStatusBarHeight(activity);
    }

    public static boolean isFullScreenMode(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void setLeftDrawable(Context context, TextView view, int drawableRes) {
        Drawable d = context.getResources().getDrawable(drawableRes);
        // setCompoundDrawables draws nothing without bounds, so the drawable's own size is set
        // first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        view.setCompoundDrawables(d, null, null, null);
    }

    /** Sizes a list inside a scroll view to show all its rows. */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int total = 0;
        // Rows are measured against the list's current width, so the list must already be laid out
        // for wrapping text to take the height it will have on screen.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built afresh, with no recycled view passed in.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 50 px with a 2 px divider give 150 + 2 * 2
        // = 154. An empty adapter gives 0.
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
