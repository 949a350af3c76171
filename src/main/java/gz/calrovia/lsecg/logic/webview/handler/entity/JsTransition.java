package gz.calrovia.lsecg.logic.webview.handler.entity;

import gz.calrovia.lsecg.logic.webview.base.JsEntity;

/**
 * A navigation bar colour that follows the page's scroll: from the bar's colour when the
 * transition is set (startColor) to finalColor over scrollDistance dp; past half way the status
 * bar icons take the dark style.
 */
public class JsTransition extends JsEntity {
    private JsColor finalColor;
    private int scrollDistance;
    private boolean dark;
    private int startColor;

    @Override
    public boolean isInvalid() {
        return finalColor == null || scrollDistance <= 0;
    }

    public JsColor getFinalColor() {
        return finalColor;
    }

    public void setFinalColor(JsColor finalColor) {
        this.finalColor = finalColor;
    }

    public int getScrollDistance() {
        return scrollDistance;
    }

    public void setScrollDistance(int scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    public boolean isDark() {
        return dark;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }
}
