/*
 * Small view helpers share no state: RecyclerView lookups, detaching a view, status-bar layout
 * adjustment, and user-agent tagging. The four RecyclerView lookups scan attached children in
 * child order and stop at the first one whose on-screen extent covers the RecyclerView's centre
 * line. The two "First" lookups test the horizontal centre, and the two "Last" lookups test the
 * vertical centre. The view lookups return null when nothing matches, while the position lookups
 * return the child count instead.
 */
package gz.calrovia.lsecg.ui.view.wheel;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.component.devicemanager.util.AppInfo;

import gz.calrovia.lsecg.ui.view.webview.LSWebView;
import gz.calrovia.lsecg.utils.ScreenUtils;

/**
 * 系统视图相关小工具
 */
public class ViewUtils {
    /**
     * This is a single shared instance, so changing its width or height affects every view that
     * was given it.
     */
    public static final ViewGroup.LayoutParams MATCH_PARENT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public static final ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    /**
     * 查找覆盖 RecyclerView 水平中心的第一个子 View
     *
     * @param recyclerView
     * @return 找不到时返回 null
     */
    public static View findFirstVisibleChild(RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++){
                View firstVisibleView = recyclerView.getChildAt(i);
                // Only the first match is returned. With the RecyclerView at x=0 and width 300,
                // the centre is 150, so a child at x=100 with width 60 (covering 100..160)
                // matches. Both edges are inclusive, so when one child ends at 150 and the next
                // starts there, the earlier child wins.
                if (isChildCenteredHorizontally(recyclerView, firstVisibleView)) {
                    return firstVisibleView;
                }
            }
        }
        return null;
    }

    public static int findFirstVisiblePosition(RecyclerView recyclerView) {

        int count = recyclerView.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View firstVisibleView = recyclerView.getChildAt(i);
                if (isChildCenteredHorizontally(recyclerView, firstVisibleView)) {
                    return recyclerView.getChildAdapterPosition(firstVisibleView);
                }
            }
        }
        // If no child covers the centre, this returns the child count rather than an adapter
        // position, for example 5 with five children attached, or 0 with none.
        return count;
    }
    public static View findLastVisibleChild(RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View firstVisibleView = recyclerView.getChildAt(i);
                // This uses the same first-match scan as the horizontal lookup, but tests whether
                // the child's vertical span covers the RecyclerView's centre Y.
                if (isChildCenteredVertically(recyclerView, firstVisibleView)) {
                    return firstVisibleView;
                }
            }
        }
        return null;
    }
    public static int findLastVisiblePosition(RecyclerView recyclerView) {

        int count = recyclerView.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View lastVisibleView = recyclerView.getChildAt(i);
                if (isChildCenteredVertically(recyclerView, lastVisibleView)) {
                    return recyclerView.getChildAdapterPosition(lastVisibleView);
                }
            }
        }
        // If no child covers the vertical centre, this returns the child count rather than an
        // adapter position.
        return count;
    }

    public static boolean isChildCenteredHorizontally(RecyclerView recyclerView, View child) {
        int count = recyclerView.getChildCount();

        int[] recyclerViewLoaction = new int[2];
        int[] childLocation = new int[2];
        recyclerView.getLocationOnScreen(recyclerViewLoaction);
        // The half-width uses integer division, so a width of 301 puts the centre 150 pixels from
        // the left edge.
        int recyclerView_centerX = recyclerViewLoaction[0] + recyclerView.getWidth() / 2;
        // With no children attached, this returns false without reading the child's location.
        if (count > 0) {
            child.getLocationOnScreen(childLocation);

            //判断 child 的水平范围是否覆盖 RecyclerView 的中心 X
            if (childLocation[0] <= recyclerView_centerX && childLocation[0] + child.getWidth() >= recyclerView_centerX) {
                return true;
            }

        }
        return false;
    }

    public static boolean isChildCenteredVertically(RecyclerView recyclerView, View child) {
        int count = recyclerView.getChildCount();

        int[] recyclerViewLoaction = new int[2];
        int[] childLocation = new int[2];
        recyclerView.getLocationOnScreen(recyclerViewLoaction);
        int recyclerView_centerY = recyclerViewLoaction[1] + recyclerView.getHeight() / 2;
        // With no children attached, this returns false, matching the horizontal test.
        if (count > 0) {
            child.getLocationOnScreen(childLocation);
            //判断 child 的垂直范围是否覆盖 RecyclerView 的中心 Y
            if (childLocation[1] <= recyclerView_centerY && childLocation[1] + child.getHeight() >= recyclerView_centerY) {
                return true;
            }

        }
        return false;
    }

    /**
     * 在其父视图中移除自身
     *
     */
    public static void removeFromParent(View view)
    {
        if (view == null)
        {
            return;
        }
        ViewParent parent = view.getParent();
        // A parent that is not a ViewGroup is left untouched, and the view stays attached.
        if (parent != null)
        {
            if (parent instanceof android.view.ViewGroup)
            {
                ((android.view.ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * 应用透明状态栏自适应
     */
    public static void applyTransparentStatusBar(Activity activity, View fitsWindowsView) {
        if (activity == null || fitsWindowsView == null) {
            return;
        }

        // KITKAT is API 19. Below it, neither the window nor the view is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4才适用
            // 设置状态栏透明
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Adding and then clearing the navigation flag leaves it cleared, so only the
            // translucent status flag stays in effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 设置视图为自适应
            ViewGroup.MarginLayoutParams surgeryHeight;
            // The cast throws ClassCastException if the view's layout params are not
            // MarginLayoutParams.
            surgeryHeight = (ViewGroup.MarginLayoutParams) fitsWindowsView.getLayoutParams();
            // A negative height means MATCH_PARENT or WRAP_CONTENT, so the view must have a fixed
            // height.
            if (surgeryHeight.height < 0) {
                throw new IllegalArgumentException("view layout_height must be more than zero");
            }
            // The view grows by the status bar height, and its top padding is set to the same
            // amount, so its content sits below the bar. For example, a 48 px view with a 24 px
            // bar becomes 72 px with 24 px of top padding. Its left, right and bottom padding are
            // reset to 0.
            surgeryHeight.height += ScreenUtils.getStatusBarHeight((Context) activity);
            //动态设置布局文件view距离顶部的高度，避免view被状态栏遮挡
            fitsWindowsView.setPadding(0, ScreenUtils.getStatusBarHeight((Context) activity), 0, 0);
            fitsWindowsView.setLayoutParams(surgeryHeight);
        }
    }

    public static void setWebViewUserAgent(Context context, LSWebView webView) {
        if (context == null || webView == null ) {
            return;
        }

        WebSettings settings = webView.getSettings();
        if(settings == null) {
            return;
        }
        String userAgent = settings.getUserAgentString();

        // A null agent becomes empty so that the concatenation below does not produce "null".
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "";
        }
        String appFullName = AppConfig.getAppName();
        if (TextUtils.isEmpty(appFullName)) {
            // Without an app name, the agent is left unchanged.
            return;
        }
        // Each call appends the suffix to the current agent, so calling this twice on the same
        // WebView adds it twice.
        userAgent += (" lxyd-" + appFullName + "/" + AppInfo.getVersionName());
        Log.i("ALEX", "ViewUtils setWebViewUserAgent ua = "+userAgent);
        settings.setUserAgentString(userAgent);
    }
}
