package gz.calrovia.lsecg.logic.webview.delegate;

/**
 * The host side (usually the web page's activity) that a JS interface or bridge handler hands the
 * page's requests to.
 */
public interface BaseJsDelegate {
}
