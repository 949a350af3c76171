package gz.calrovia.lsecg.logic.webview.delegate;

import android.support.annotation.ColorInt;

import gz.calrovia.lsecg.logic.webview.handler.entity.JsButton;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsMenu;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsTitle;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsTransition;

import java.util.List;

/**
 * Carries out the navigation bar requests of the bridge's NavigationBarJsHandler. Each handler
 * returns true when it carried the request out; the page is then told it succeeded.
 */
public interface INavigationBarDelegate extends BaseJsDelegate {
    boolean handlerSetTitle(JsTitle jsTitle);

    boolean handlerSetNavigationBarColor(@ColorInt int color);

    boolean handlerSetWebViewTopPadding(float topPadding);

    boolean handlerSetNavigationBarTintColorType(boolean isDarkIcon);

    boolean handlerSetBarLineHidden(boolean barLineHidden);

    boolean handlerNavigationBarConfig(boolean enable);

    boolean handlerSetNavigationBarScrollingTransition(JsTransition jsTransition);

    boolean handlerSetNavigationBarButtons(List<JsButton> navigationButtons);

    boolean handlerShowNavigationBarMenu(JsMenu menu);

    boolean handlerPopViewController();

    boolean handlerPopToRootViewController();

    boolean handlerRegisterWebViewEventDelegate(String eventName);
}
