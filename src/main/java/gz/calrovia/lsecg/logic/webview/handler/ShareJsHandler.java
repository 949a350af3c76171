/*
 * Lets a web page ask the app to share a link, a remote image or a screenshot of the page itself.
 * Each bridge call opens the same share dialog. The dialog's QQ, WeChat and WeChat Moments buttons
 * pass the numbers 1, 2 and 3 to share(). share() first gets a bitmap, either by loading an image
 * or by capturing the web view. It then sends the content through WeChatShare, QqHelper or
 * ShareManager. The page's success callback is sent as soon as the dialog opens, so it does not
 * report whether the share went through.
 */
package gz.calrovia.lsecg.logic.webview.handler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.calrovia.foundation.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.share.manager.ShareManager;
import gz.calrovia.lsecg.logic.webview.base.BaseLSBridgeJs;
import gz.calrovia.lsecg.logic.webview.delegate.BaseJsDelegate;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsUrlContent;
import gz.calrovia.lsecg.logic.webview.js.ShareJavaScriptLocalObj;
import gz.calrovia.lsecg.logic.webview.jsbridge.CallBackFunction;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.QqHelper;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.WeChatShare;
import gz.calrovia.lsecg.utils.dialog.DialogFactory;

/**
 * 分享到QQ/微信
 *
 * @see ShareJsHandler#SHARE_URL
 * @see ShareJsHandler#SHARE_IMAGE
 * @see ShareJsHandler#SHARE_SCREENSHOT
 */
public class ShareJsHandler extends BaseLSBridgeJs {

    public final static String SHARE_URL = "shareUrl";
    public final static String SHARE_IMAGE = "shareImage";
    public final static String SHARE_SCREENSHOT = "shareScreenshot";
    /**
     * This single instance is the fallback QQ listener, used whenever the web view's context is
     * not itself an IUiListener.
     */
    private ShaderUiListener mShaderUiListener = new ShaderUiListener();

    public ShareJsHandler(LSWebView webView, BaseJsDelegate delegate) {
        super(webView, delegate);
    }

    @Override
    public void handler(String handlerName, String data, CallBackFunction callBackFunction) {
        boolean flag = false;
        if (handlerName.equals(SHARE_URL)) {
            flag = handlerShareUrl(data, callBackFunction);
        } else if (handlerName.equals(SHARE_IMAGE)) {
            flag = handlerShareImage(data, callBackFunction);
        } else if (handlerName.equals(SHARE_SCREENSHOT)) {
            flag = handlerShareScreenshot(data, callBackFunction);
        }
        // A true flag only means the dialog was shown. Code 1 is sent before the user picks a
        // target or cancels.
        if (flag) {
            callBackFunction(callBackFunction, 1, "");
        }
    }

    private boolean handlerShareUrl(String data, CallBackFunction callBackFunction) {

        final JsUrlContent jsUrlContent = JSON.parseObject(data, JsUrlContent.class);

        // If isInvalidObj rejects the parsed object, false is returned and no code 1 reply is
        // sent.
        if (isInvalidObj(jsUrlContent, callBackFunction)) return false;

        showShareDialog(SHARE_URL, jsUrlContent);

        return true;
    }

    private void showShareDialog(final String contentType, final Object obj) {

        // Cancel does nothing, so the page hears nothing more after its earlier success reply.
        DialogFactory.getInstance().showShareDialog(mLSWebView.getContext(), new DialogFactory.ShareDialogListener() {
            @Override
            public void onShareWechatClick() {
                share(2, contentType, obj);
            }

            @Override
            public void onShareWechatMomentsClick() {
                share(3, contentType, obj);
            }

            @Override
            public void onShareQQClick() {
                share(1, contentType, obj);
            }

            @Override
            public void onShareCancel() {

            }
        });
    }

    /**
     * contentType decides what obj holds: a JsUrlContent for SHARE_URL, the raw image URL string
     * for SHARE_IMAGE, and null for SHARE_SCREENSHOT.
     */
    private void share(final int shareType, String contentType, Object obj) {
        if (contentType.equals(SHARE_URL)) {
            final JsUrlContent jsUrlContent = (JsUrlContent) obj;
            // For link shares the image is only an optional thumbnail. Every outcome still shares,
            // and only a completed load sets the bitmap on jsUrlContent.
            startLoadImage(jsUrlContent.getImgUrl(), new ILoadImageDelegate() {
                @Override
                public void onUrlDefined() {
                    shareJsUrlContent(shareType, jsUrlContent);
                }

                @Override
                public void onLoadingFailed() {
                    shareJsUrlContent(shareType, jsUrlContent);
                }

                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    jsUrlContent.setBitmap(loadedImage);
                    shareJsUrlContent(shareType, jsUrlContent);
                }

                @Override
                public void onLoadingCancelled() {
                    shareJsUrlContent(shareType, jsUrlContent);
                }
            });
        } else if (contentType.equals(SHARE_SCREENSHOT)) {

            DialogManager.getInstance().showLoadingDialog(mLSWebView.getContext());
            // The capture runs 200 ms later on the web view's queue. The loading dialog is
            // dismissed before the null check, so it closes whether or not the capture worked.
            mLSWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    View v = mLSWebView.getWebViewEngine().getView();
                    // The engine view may be a platform WebView or an X5 WebView. Any other view
                    // leaves bitmap null and ends in the failure toast.
                    if (v instanceof WebView) {
                        bitmap = ShareManager.captureWebView((WebView) v);
                    } else if (v instanceof com.tencent.smtt.sdk.WebView) {
                        bitmap = ShareManager.captureX5WebView((com.tencent.smtt.sdk.WebView) v);
                    }
                    DialogManager.getInstance().dismissAll();
                    if (bitmap == null) {
                        ToastUtils.showToast(AppContext.getContext().getString(R.string.share_failed_image));
                    } else {
                        shareBitmap(shareType, bitmap);
                    }
                }
            }, 200);
        } else if (contentType.equals(SHARE_IMAGE)) {
            // An image share cannot go ahead without the bitmap. Every outcome except a completed
            // load only shows the failure toast.
            startLoadImage((String) obj, new ILoadImageDelegate() {
                @Override
                public void onUrlDefined() {
                    ToastUtils.showToast(AppContext.getContext().getString(R.string.share_failed_image));
                }

                @Override
                public void onLoadingFailed() {
                    ToastUtils.showToast(AppContext.getContext().getString(R.string.share_failed_image));
                }

                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    shareBitmap(shareType, loadedImage);
                }

                @Override
                public void onLoadingCancelled() {
                    ToastUtils.showToast(AppContext.getContext().getString(R.string.share_failed_image));
                }
            });
        }
    }

    private void shareBitmap(int shareType, Bitmap mBitmap) {
        IUiListener listener;
        // This switch has only a default branch, so every share type goes to
        // ShareManager.shareBitmap, which receives the type itself. The context cast needs the web
        // view's context to be an Activity, or a ClassCastException follows.
        switch (shareType) {
            default:
                listener = mLSWebView.getContext() instanceof IUiListener ? (IUiListener) mLSWebView.getContext() : mShaderUiListener;
                ShareManager.shareBitmap((Activity) mLSWebView.getContext(), shareType, mBitmap, listener);
        }
    }

    private void shareJsUrlContent(int shareType, JsUrlContent jsUrlContent) {
        IUiListener listener;
        // 3 goes to the WeChat timeline, 2 to a WeChat webpage share and 1 to QQ. Any other value
        // shares nothing.
        switch (shareType) {
            case 3:
                WeChatShare.getInstance().shareWebpageToTimeline(jsUrlContent.getTitle(), jsUrlContent.getDesc(), jsUrlContent.getUrl(), jsUrlContent.getBitmap());
                break;
            case 2:
                WeChatShare.getInstance().shareWebpage(jsUrlContent.getTitle(), jsUrlContent.getDesc(), jsUrlContent.getUrl(), jsUrlContent.getBitmap());
                break;
            case 1:
                listener = mLSWebView.getContext() instanceof IUiListener ? (IUiListener) mLSWebView.getContext() : mShaderUiListener;
                // QQ gets a file path rather than the bitmap. The trailing boolean is true only
                // when a path is given. If saveViewBitmap returns an empty path, a toast is shown
                // and nothing is shared.
                if (jsUrlContent.getBitmap() != null) {
                    String filePath = LogicServices.getInstance().getShareManager().saveViewBitmap(jsUrlContent.getBitmap());
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils.showToastWithContext(CalroviaApplication.getInstance(), CalroviaApplication.getInstance().getString(R.string.share_failed_image));
                        return;
                    }
                    QqHelper.getInstance().shareWebToQq((Activity) mLSWebView.getContext(),
                            jsUrlContent.getTitle(),
                            jsUrlContent.getDesc(),
                            jsUrlContent.getUrl(), filePath, true, listener);
                } else {
                    QqHelper.getInstance().shareWebToQq((Activity) mLSWebView.getContext(),
                            jsUrlContent.getTitle(),
                            jsUrlContent.getDesc(),
                            jsUrlContent.getUrl(), null, false, listener);
                }
                break;
        }
    }

    private void startLoadImage(String imgUrl, final ILoadImageDelegate loadDelegate) {
        // Every branch calls one delegate method and then dismissAll, so the loading dialog is
        // always closed.
        DialogManager.getInstance().showLoadingDialog(mLSWebView.getContext());
        // Example: imgUrl null, or rejected by isH5Defined, calls onUrlDefined at once without
        // loading. A link share then goes out without a thumbnail, while an image share shows the
        // failure toast.
        if (imgUrl == null || !ShareJavaScriptLocalObj.isH5Defined(imgUrl)) {
            loadDelegate.onUrlDefined();
            DialogManager.getInstance().dismissAll();
        } else {
            ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadDelegate.onLoadingFailed();
                    DialogManager.getInstance().dismissAll();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadDelegate.onLoadingComplete(loadedImage);
                    DialogManager.getInstance().dismissAll();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadDelegate.onLoadingCancelled();
                    DialogManager.getInstance().dismissAll();
                }
            });
        }
    }

    private boolean handlerShareImage(String data, CallBackFunction callBackFunction) {
        // Here data is the image URL itself, not JSON. Only emptiness is checked now;
        // startLoadImage decides later whether the URL is usable.
        if (TextUtils.isEmpty(data)) {
            callBackParseError(callBackFunction);
            return false;
        }
        showShareDialog(SHARE_IMAGE, data);
        return true;
    }

    private boolean handlerShareScreenshot(String data, CallBackFunction callBackFunction) {
        // data is ignored, so a screenshot request always reaches the dialog and returns true.
        showShareDialog(SHARE_SCREENSHOT, null);
        return true;
    }

    @Override
    public void registerHandler(LSWebView webView) {
        // All three names point at this one instance, and handler() tells them apart by exact
        // string match.
        webView.registerHandler(SHARE_URL, this);
        webView.registerHandler(SHARE_IMAGE, this);
        webView.registerHandler(SHARE_SCREENSHOT, this);
    }

    /**
     * Only onComplete gives feedback; errors and cancels are silent.
     */
    public static class ShaderUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            ToastUtils.showSuccessToast(CalroviaApplication.getInstance().getString(R.string.share_success));
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * These are the outcomes startLoadImage passes on. onUrlDefined fires when the URL is null or
     * rejected by isH5Defined, not after a successful load.
     */
    public interface ILoadImageDelegate {
        void onUrlDefined();

        void onLoadingFailed();

        void onLoadingComplete(Bitmap loadedImage);

        void onLoadingCancelled();
    }
}
