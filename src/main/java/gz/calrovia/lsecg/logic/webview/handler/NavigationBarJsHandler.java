/*
 * Routes each of the twelve registered bridge names to one INavigationBarDelegate method and
 * answers the page. handler calls handle, which parses the data for that name and returns the
 * delegate's result, and handler sends success only when that result is true. Parse errors are
 * sent inside handle, or by handler's catch when an exception escapes, so each request gets at
 * most one reply. clickButton and clickMenuItem carry native taps the other way, to the page.
 */
package gz.calrovia.lsecg.logic.webview.handler;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import gz.calrovia.lsecg.logic.webview.base.BaseLSBridgeJs;
import gz.calrovia.lsecg.logic.webview.delegate.INavigationBarDelegate;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsButton;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsColor;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsMenu;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsTitle;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsTransition;
import gz.calrovia.lsecg.logic.webview.jsbridge.CallBackFunction;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

import java.util.List;

/**
 * Bridge handlers through which a page drives the native navigation bar: title, colours, buttons,
 * menu, scroll transition, closing the page, and the event it wants before the page closes.
 * Button and menu taps go back to the page's handler named in the button or menu.
 */
public class NavigationBarJsHandler extends BaseLSBridgeJs<INavigationBarDelegate> {
    public static final String SET_TITLE = "setTitle";
    public static final String SET_NAVIGATION_BAR_COLOR = "setNavigationBarColor";
    public static final String SET_WEBVIEW_TOP_PADDING = "setWebViewTopPadding";
    public static final String SET_NAVIGATION_BAR_TINT_COLOR_TYPE = "setNavigationBarTintColorType";
    public static final String SET_NAVIGATION_BAR_LINE_HIDDEN = "setNavigationBarLineHidden";
    public static final String NAVIGATION_BAR_CONFIG = "navigationBarConfig";
    public static final String SET_NAVIGATION_BAR_SCROLLING_TRANSITION = "setNavigationBarScrollingTransition";
    public static final String SET_NAVIGATION_BAR_BUTTONS = "setNavigationBarButtons";
    public static final String SHOW_NAVIGATION_BAR_MENU = "showNavigationBarMenu";
    public static final String POP_VIEW_CONTROLLER = "popViewController";
    public static final String POP_TO_ROOT_VIEW_CONTROLLER = "popToRootViewController";
    public static final String REGISTER_WEBVIEW_EVENT_DELEGATE = "registerWebViewEventDelegate";

    /**
     * registerHandler registers exactly these names, so handle is only asked about them; a name
     * added here needs a branch in handle.
     */
    private static final String[] HANDLER_NAMES = {SET_TITLE, SET_NAVIGATION_BAR_COLOR, SET_WEBVIEW_TOP_PADDING,
            SET_NAVIGATION_BAR_TINT_COLOR_TYPE, SET_NAVIGATION_BAR_LINE_HIDDEN, NAVIGATION_BAR_CONFIG,
            SET_NAVIGATION_BAR_SCROLLING_TRANSITION, SET_NAVIGATION_BAR_BUTTONS, SHOW_NAVIGATION_BAR_MENU,
            POP_VIEW_CONTROLLER, POP_TO_ROOT_VIEW_CONTROLLER, REGISTER_WEBVIEW_EVENT_DELEGATE};

    public NavigationBarJsHandler(LSWebView webView, INavigationBarDelegate delegate) {
        super(webView, delegate);
    }

    @Override
    public void handler(String handlerName, String data, CallBackFunction callBackFunction) {
        INavigationBarDelegate delegate = getDelegate();
        // With no delegate the request is dropped and the page gets no reply at all.
        if (delegate == null) {
            return;
        }
        boolean flag;
        try {
            // The catch also covers exceptions thrown by the delegate, which the page then sees as
            // a parse error.
            flag = handle(delegate, handlerName, data, callBackFunction);
        } catch (Exception e) {
            // Data of the wrong shape (e.g. text where a number belongs).
            callBackParseError(callBackFunction);
            return;
        }
        // A false result sends nothing: either a parse error was already sent, or the delegate
        // declined and the page gets no reply.
        if (flag) {
            callBackSucceed(callBackFunction);
        }
    }

    private boolean handle(INavigationBarDelegate delegate, String handlerName, String data, CallBackFunction callBackFunction) {
        // The two pop requests ignore data entirely.
        if (handlerName.equals(POP_VIEW_CONTROLLER)) {
            return delegate.handlerPopViewController();
        }
        if (handlerName.equals(POP_TO_ROOT_VIEW_CONTROLLER)) {
            return delegate.handlerPopToRootViewController();
        }
        // Typed requests go through isInvalidObj, which sends the parse error itself and makes
        // this return false, so no success follows.
        if (handlerName.equals(SET_TITLE)) {
            JsTitle title = JSON.parseObject(data, JsTitle.class);
            return !isInvalidObj(title, callBackFunction) && delegate.handlerSetTitle(title);
        }
        if (handlerName.equals(SET_NAVIGATION_BAR_SCROLLING_TRANSITION)) {
            JsTransition transition = JSON.parseObject(data, JsTransition.class);
            return !isInvalidObj(transition, callBackFunction) && delegate.handlerSetNavigationBarScrollingTransition(transition);
        }
        if (handlerName.equals(SHOW_NAVIGATION_BAR_MENU)) {
            JsMenu menu = JSON.parseObject(data, JsMenu.class);
            return !isInvalidObj(menu, callBackFunction) && delegate.handlerShowNavigationBarMenu(menu);
        }
        if (handlerName.equals(SET_NAVIGATION_BAR_COLOR)) {
            JsColor color = JSON.parseObject(data, JsColor.class);
            // Only a null colour is refused here; an exception from toColor becomes a parse error
            // through handler's catch.
            if (color == null) {
                callBackParseError(callBackFunction);
                return false;
            }
            return delegate.handlerSetNavigationBarColor(color.toColor());
        }
        // The remaining handlers need a JSON object, and empty data is refused before any parsing.
        JSONObject params = TextUtils.isEmpty(data) ? null : JSON.parseObject(data);
        if (params == null) {
            callBackParseError(callBackFunction);
            return false;
        }
        // The get…Value calls return 0 or false for an absent key, so {} for
        // setNavigationBarLineHidden is read as hidden = false rather than as an error.
        if (handlerName.equals(SET_WEBVIEW_TOP_PADDING)) {
            return delegate.handlerSetWebViewTopPadding(params.getFloatValue("topPadding"));
        } else if (handlerName.equals(SET_NAVIGATION_BAR_TINT_COLOR_TYPE)) {
            return delegate.handlerSetNavigationBarTintColorType(params.getBooleanValue("isDarkIcon"));
        } else if (handlerName.equals(SET_NAVIGATION_BAR_LINE_HIDDEN)) {
            return delegate.handlerSetBarLineHidden(params.getBooleanValue("hidden"));
        } else if (handlerName.equals(NAVIGATION_BAR_CONFIG)) {
            return delegate.handlerNavigationBarConfig(params.getBooleanValue("enable"));
        } else if (handlerName.equals(SET_NAVIGATION_BAR_BUTTONS)) {
            // Without a buttons key the delegate receives null; {"buttons": null} throws here and
            // is answered as a parse error.
            List<JsButton> buttons = params.containsKey("buttons")
                    ? params.getJSONArray("buttons").toJavaList(JsButton.class) : null;
            return delegate.handlerSetNavigationBarButtons(buttons);
        } else if (handlerName.equals(REGISTER_WEBVIEW_EVENT_DELEGATE)) {
            // An absent eventName reaches the delegate as null.
            return delegate.handlerRegisterWebViewEventDelegate(params.getString("eventName"));
        }
        // Reached only for a name none of the branches matches, which leaves the page without a
        // reply.
        return false;
    }

    /**
     * Tells the page that its navigation bar button was tapped: {"buttonId": id}.
     */
    public void clickButton(JsButton button) {
        // A button with no callback handler name is ignored, and the page is not told of the tap.
        if (button == null || TextUtils.isEmpty(button.getCallBackHandlerName())) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("buttonId", button.getButtonId());
        mLSWebView.callHandler(button.getCallBackHandlerName(), data, null);
    }

    /**
     * Tells the page which row of its menu was chosen: {"menuId": id, "selectedIndex": position}.
     */
    public void clickMenuItem(JsMenu menu, int position) {
        // As with buttons, a menu without a callback handler name is ignored.
        if (menu == null || TextUtils.isEmpty(menu.getCallBackHandlerName())) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("menuId", menu.getId());
        data.put("selectedIndex", position);
        mLSWebView.callHandler(menu.getCallBackHandlerName(), data, null);
    }

    @Override
    public void registerHandler(LSWebView webView) {
        // A single object serves every name, and handler tells them apart by handlerName.
        for (String name : HANDLER_NAMES) {
            webView.registerHandler(name, this);
        }
    }
}
