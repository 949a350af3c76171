/*
 * Full-screen transparent dialog that shows a web page from JsTipsData in an LSWebView, with an
 * optional blur layer, a loading bar and an error panel with a reload button. The constructor sets
 * up the window, then initWebView binds the views. setupWebSettings then configures the WebView,
 * installs a callback and starts loading, so creating the dialog already loads the page. The
 * network check, the error callback, page finish and reload all share loadFailed to decide when
 * the error panel stays up. The page closes the dialog by navigating to a URL that contains the
 * close token.
 */
package gz.calrovia.lsecg.ui.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovia.commonlogic.protocolmanager.LogUtils;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.webview.LSWebViewManager;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsTipsData;
import gz.calrovia.lsecg.ui.view.chart.BlurringView;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;
import gz.calrovia.lsecg.ui.view.webview.WebSettingsCompat;
import gz.calrovia.lsecg.ui.view.webview.WebViewCallback;
import gz.calrovia.lsecg.ui.view.wheel.ViewUtils;
import gz.calrovia.lsecg.utils.NetworkUtils;

public class WebViewDialog extends Dialog {

    private LSWebView webView;

    private BlurringView blurView;

    /**
     * Set by a failed load or a missing network and cleared only by onReloadClick. While it is
     * true, onPageFinished keeps the error panel up.
     */
    private boolean loadFailed = false;

    private View errorLayout;

    /**
     * WebView加载进度条
     */
    private ProgressBar progressBar;
    private JsTipsData tipsData;

    private TextView reloadView;

    /**
     * data must not be null, because loadUrl reads its content URL during construction.
     */
    public WebViewDialog(Context context, JsTipsData data) {
        super(context, R.style.Transparent2);
        setContentView(R.layout.dialog_webview);
        Window window = getWindow();
        // Window size and flags are applied only when the dialog has a window; the window is
        // stretched to MATCH_PARENT and marked fullscreen.
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            @SuppressLint("VisibleForTests") DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // 设置窗口的显示位置
            params.gravity = Gravity.CENTER;
            // 将属性设置给窗体
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        this.tipsData = data;
        initWebView();
    }

    /**
     * Does nothing when the layout has no blurringView.
     */
    public void setBlurTarget(View target) {
        if (blurView == null) return;
        blurView.setBlurredView(target);
    }

    public void setOverlayColor(@ColorInt int overlayColor) {
        blurView.setOverlayColor(overlayColor);
    }

    /**
     * Order matters: views must be bound before setupWebSettings, because it may call
     * setErrorVisible and starts the load whose callbacks touch progressBar and errorLayout.
     */
    private  void initWebView(){
        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(0);
        initViews();
        setupWebSettings();
    }

    private void initViews() {
        blurView = (BlurringView) findViewById(R.id.blurringView);
        progressBar = (ProgressBar)findViewById(R.id.pb_loading_web);
        reloadView = (TextView) findViewById(R.id.tv_reload);
        errorLayout = (View) findViewById(R.id.awv_error_ll);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick(v);
            }
        });

    }

    private void loadUrl() {
        LogUtils.info("webview load url:" + tipsData.getContentUrl());
        webView.loadUrl(tipsData.getContentUrl());
    }

    /**
     * Clears the failure state and the error panel before reloading. The network check comes after
     * reload, so with no network the error panel comes back and loadFailed stays true.
     */
    @SuppressLint("NewApi")
    public void onReloadClick(View view) {
        loadFailed  = false;
        setErrorVisible(false);
        webView.reload();
        if (!NetworkUtils.isNetworkAvailable()) {
            setErrorVisible(true);
            loadFailed = true;
        }
    }


    /**
     * 配置WebView带参数的访问接口WebView设置
     */
    private void setupWebSettings() {
        ViewUtils.setWebViewUserAgent(getContext(), webView);
        WebSettingsCompat settings = webView.getSettings();
        // With no settings, the method returns before the callback is set and before loadUrl, so
        // the page is never loaded.
        if (settings == null) {
            return;
        }
        settings.setSaveFormData(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDatabaseEnabled(true);

        settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setGeolocationEnabled(true);
        //设置开启DomStorage
        settings.setDomStorageEnabled(true);
        LSWebViewManager.setCookie(webView);
        webView.setWebViewCallback(new WebViewCallback() {
            @Override
            public boolean shouldOverrideUrl(String url) {
                if(TextUtils.isEmpty(url)){
                    return true;
                }
                if(tipsData !=null){
                    String token = tipsData.getCloseRequestToken();
                    token = TextUtils.isEmpty(token) ? "DefaultCloseRequestToken" : token;
                    if(url.contains(token)){
                      //关闭dialog
                        dismiss();
                    }
                }else{
                    dismiss();
                }
                return true;
            }

            @Override
            public boolean shouldHandleCustomUrl(String url) {
                return false;
            }

            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEvent(View view, Object data) {

            }

            @Override
            public void onPageFinished(String url) {
                progressBar.setVisibility(View.GONE);
                if (!loadFailed){
                    setErrorVisible(false);
                }
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                loadFailed = true;
                setErrorVisible(true);
            }

            @Override
            public void onPageAborted() {

            }


            @Override
            public void onLoadResource(String url) {

            }
        });
        // The check runs before loadUrl, and the load still starts; loadFailed makes
        // onPageFinished keep the error panel visible.
        if (!NetworkUtils.isNetworkAvailable()) {
            setErrorVisible(true);
            loadFailed = true;
        }
        loadUrl();
    }

    /**
     * The WebView and the error layout are always toggled opposite each other, so exactly one of
     * them is visible.
     */
    private void setErrorVisible(boolean visible) {
        if (visible) {
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
        errorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
