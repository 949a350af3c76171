package gz.calrovia.lsecg.logic.webview.delegate;

import gz.calrovia.lsecg.logic.webview.js.NavigationBarJavaScriptInterface;

/**
 * Receives the navigation bar requests of the "navigationBarControl" JS interface, on the UI
 * thread.
 */
public interface ITitleJavaScriptInterDelegate extends BaseJsDelegate {
    void onJsTitleTextChange(String title);

    void onJsRightTextChange(String text);

    void onJsRightImageChange(String url);

    void onJsShowMenuListenre(NavigationBarJavaScriptInterface.MenuItems items);
}
