package gz.calrovia.lsecg.utils;

import android.widget.PopupWindow;

/**
 * Popup window helpers.
 */
public final class PopupUtil {
    private PopupUtil() {
    }

    /** Dismisses the popup when it is showing; null is ignored. */
    public static void dismissPopupWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
