package gz.calrovia.lsecg.logic.webview.delegate;

/**
 * Receives the "videoJs" interface's request to switch between full screen and normal view.
 */
public interface IVideoJsDelegate extends BaseJsDelegate {
    void onFullscreen();
}
