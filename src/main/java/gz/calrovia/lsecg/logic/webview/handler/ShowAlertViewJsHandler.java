/*
 * Serves three JavaScript bridge actions on one web view: showing a native alert, showing a tips
 * dialog, and closing that tips dialog. handler routes each action name to its method and sends
 * the success callback only when that method returns true. The alert path keeps the parsed request
 * in mJsAlertData until the first button click or dismissal. At that point callBack reports the
 * chosen button index to the page's named handler and clears the field. The tips path keeps at
 * most one WebViewDialog in mWebViewDialog, which a later show or close replaces or dismisses.
 */
package gz.calrovia.lsecg.logic.webview.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import gz.calrovia.lsecg.logic.webview.base.BaseLSBridgeJs;
import gz.calrovia.lsecg.logic.webview.delegate.BaseJsDelegate;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsAlertData;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsTipsData;
import gz.calrovia.lsecg.logic.webview.jsbridge.CallBackFunction;
import gz.calrovia.lsecg.ui.view.dialog.WebViewDialog;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;
import gz.calrovia.lsecg.utils.DialogManager;

public class ShowAlertViewJsHandler extends BaseLSBridgeJs {
    public static final String SHOW_ALERT_VIEW = "ShowAlertView";
    public static final String SHOW_TIPS_VIEW = "ShowTipsView";
    public static final String CLOSE_CURRENT_TIPS_VIEW = "closeCurrentTipsView";

    /**
     * Reports index -1 when the alert is dismissed without a button. If a button click has already
     * called callBack, mJsAlertData is null by then and this sends nothing.
     */
    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            callBack(-1);
        }
    };

    /**
     * The left button reports index 0 and the right button index 1; each dismisses the current
     * dialog before reporting.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogManager.getInstance().dismissCurrentDialog();
            callBack(0);
        }
    };
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogManager.getInstance().dismissCurrentDialog();
            callBack(1);
        }
    };

    private JsAlertData mJsAlertData;
    private WebViewDialog mWebViewDialog;

    public ShowAlertViewJsHandler(LSWebView view, BaseJsDelegate delegate) {
        super(view, delegate);
    }

    @Override
    public void handler(String action, String params, CallBackFunction function) {
        boolean success = false;
        if (action.equals(SHOW_ALERT_VIEW)) {
            success = handlerShowAlertView(params, function);
        } else if (action.equals(SHOW_TIPS_VIEW)) {
            success = handlerShowTipsView(params, function);
        } else if (action.equals(CLOSE_CURRENT_TIPS_VIEW)) {
            success = handlerCloseCurrentTipsView(params, function);
        }
        // An unknown action, or a parameter object rejected by isInvalidObj, leaves success false,
        // so no success callback is sent from here.
        if (success) {
            callBackSucceed(function);
        }
    }

    /**
     * Returns true even when no tips dialog is tracked, so closing twice still reports success.
     */
    private boolean handlerCloseCurrentTipsView(String params, CallBackFunction function) {
        if (mWebViewDialog != null) {
            DialogManager.dismissDialog(mWebViewDialog);
            mWebViewDialog = null;
        }
        return true;
    }

    private boolean handlerShowTipsView(String params, CallBackFunction function) {
        JsTipsData jsTipsData = JSON.parseObject(params, JsTipsData.class);
        if (isInvalidObj(jsTipsData, function)) {
            return false;
        }
        // A previous tips dialog is dismissed before a new one is made, so only the newest is
        // tracked and can be closed.
        if (mWebViewDialog != null) {
            DialogManager.dismissDialog(mWebViewDialog);
            mWebViewDialog = null;
        }
        mWebViewDialog = new WebViewDialog(mLSWebView.getContext(), jsTipsData);
        mWebViewDialog.show();

        // 设置覆盖色
        View target = ((Activity)mLSWebView.getContext()).findViewById(android.R.id.content);
        // The blur target is the activity's content view, found through a cast of the web view's
        // context to Activity, which throws ClassCastException for any other context.
        mWebViewDialog.setBlurTarget(target);
        // The overlay color is set only when the request carries one; otherwise no overlay color
        // is set here.
        if (jsTipsData.getColor() != null) {
            mWebViewDialog.setOverlayColor(jsTipsData.getColor().toColor());
        }

        return true;
    }

    private boolean handlerShowAlertView(String params, CallBackFunction function) {
        // Kept in a field because the click and dismiss listeners read it later; a new alert
        // replaces any earlier request still held here.
        mJsAlertData = JSON.parseObject(params, JsAlertData.class);
        if (isInvalidObj(mJsAlertData, function)) {
            return false;
        }

        String title = mJsAlertData.getTitle();
        String message = mJsAlertData.getMessage();
        String cancle = mJsAlertData.getCancleButtonTitle();
        String done = mJsAlertData.getConfirmButtonTitle();
        Context context = mLSWebView.getContext();
        // Two-button alerts with a title put the confirm text on the right button (index 1) and
        // cancel on the left (index 0); without a title the reversed confirm dialog is used. A
        // single-button alert labels its button with the cancel title, or with the confirm title
        // when that is empty (cancel "" and confirm "OK" gives "OK"), and a tap reports index 0.
        if (mJsAlertData.isTwoButton()) {
            if (mJsAlertData.isTitle()) {
                DialogManager.getInstance().showTwoButtonDialog(context, title, message, done, rightClickListener, cancle, leftClickListener, !mJsAlertData.isTapButtonToDismissOnly());
            } else {
                DialogManager.getInstance().showConfirmDialogReversed(context, message, cancle, done, leftClickListener, rightClickListener);
            }
        } else {
            DialogManager.getInstance().showHintDialog(context, title, message, TextUtils.isEmpty(cancle) ? done : cancle, leftClickListener, !mJsAlertData.isTapButtonToDismissOnly());
        }
        // Attaches the dismiss listener to whatever dialog DialogManager now holds. If that is
        // null or the call throws, the exception is swallowed and the alert still reports success,
        // just without a -1 callback on dismissal.
        Dialog dialog = DialogManager.getInstance().getDialog();
        try {
            dialog.setOnDismissListener(mOnDismissListener);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Sends alertViewId and selectedButtonIndex to the page handler named in the request, e.g.
     * {alertViewId: "a1", selectedButtonIndex: 1} for the right button. It then clears
     * mJsAlertData, so each alert reports at most one selection; the page's reply is ignored.
     */
    private void callBack(int index) {
        if (mJsAlertData != null) {
            JSONObject object = new JSONObject();
            object.put("alertViewId", mJsAlertData.getId());
            object.put("selectedButtonIndex", index);
            mLSWebView.callHandler(mJsAlertData.getCallBackHandlerName(), object, new CallBackFunction() {
                @Override
                public void onCallBack(Object o) {

                }
            });
            mJsAlertData = null;
        }
    }


    /**
     * All three action names route to this one instance, which is why handler must compare the
     * action string.
     */
    @Override
    public void registerHandler(LSWebView webView) {
        webView.registerHandler(SHOW_ALERT_VIEW, this);
        webView.registerHandler(SHOW_TIPS_VIEW, this);
        webView.registerHandler(CLOSE_CURRENT_TIPS_VIEW, this);
    }
}
