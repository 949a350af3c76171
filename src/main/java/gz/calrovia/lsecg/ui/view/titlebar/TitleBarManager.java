package gz.calrovia.lsecg.ui.view.titlebar;

import android.app.Activity;

import gz.calrovia.lsecg.ui.view.statusbar.StatusBarUtils;

/**
 * 页面标题栏样式：透明状态栏，图标深浅由页面背景决定
 */
public class TitleBarManager {

    /**
     * Makes the status bar transparent over the page's own title area, with dark icons when
     * darkIcon is true (a light page) and light icons otherwise.
     */
    public static void apply(Activity activity, boolean darkIcon) {
        StatusBarUtils.setTransparent(activity);
        StatusBarUtils.setDarkIcon(activity, darkIcon);
    }
}
