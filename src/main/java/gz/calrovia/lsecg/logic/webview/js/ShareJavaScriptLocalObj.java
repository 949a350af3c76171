package gz.calrovia.lsecg.logic.webview.js;

import android.text.TextUtils;

/**
 * Helpers for what a page hands over for sharing.
 */
public class ShareJavaScriptLocalObj {

    /**
     * A value the page's script really set: not empty, and not the text a script variable that
     * is undefined or null turns into.
     */
    public static boolean isH5Defined(String value) {
        return !TextUtils.isEmpty(value) && !"undefined".equals(value) && !"null".equals(value);
    }
}
