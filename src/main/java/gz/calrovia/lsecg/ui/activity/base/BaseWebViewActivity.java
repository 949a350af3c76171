/*
 * Shows a web page inside an activity whose toolbar, status bar and content margins the page's
 * scripts can change at run time. onCreate builds the header, resets the navigation bar, finds the
 * views and then sets up the web view with its script interfaces and handlers; initHeader must
 * come before resetNavigationBar, and initViews before initWebView, because each later step uses
 * views the earlier one found. Page scripts reach the handler methods to set title, colours, top
 * padding, right buttons, menus and a scroll-driven colour fade, while the web view callbacks
 * report page starts, finishes, errors and titles and switch the error view. The toolbar,
 * navigationButtons, headerHeight, navigationBarColor, statusBarDarkIcon and scrollTransition are
 * shared by these paths. Leaving the page goes through exitWebView, which may first ask the page
 * through a registered event and falls back to finishing after 500 ms.
 */
package gz.calrovia.lsecg.ui.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrovia.common.display.DpUtil;
import com.calrovia.logger.Logger;
import com.calrovia.businesslogic.lsreport.module.EventReport;
import com.calrovia.commonlogic.protocolmanager.LogUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.webview.LSWebViewManager;
import gz.calrovia.lsecg.logic.webview.base.BaseLSJavascriptInterface;
import gz.calrovia.lsecg.logic.webview.delegate.INavigationBarDelegate;
import gz.calrovia.lsecg.logic.webview.delegate.ITitleJavaScriptInterDelegate;
import gz.calrovia.lsecg.logic.webview.delegate.IVideoJsDelegate;
import gz.calrovia.lsecg.logic.webview.delegate.ReportEventDelegate;
import gz.calrovia.lsecg.logic.webview.handler.NavigationBarJsHandler;
import gz.calrovia.lsecg.logic.webview.handler.ReportEventHandler;
import gz.calrovia.lsecg.logic.webview.handler.ShareJsHandler;
import gz.calrovia.lsecg.logic.webview.handler.ShowAlertViewJsHandler;
import gz.calrovia.lsecg.logic.webview.handler.ThirdWebsiteJsHandler;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsButton;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsMenu;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsTitle;
import gz.calrovia.lsecg.logic.webview.handler.entity.JsTransition;
import gz.calrovia.lsecg.logic.webview.handler.entity.MenuItem;
import gz.calrovia.lsecg.logic.webview.js.GeneralEventJavaScriptInterface;
import gz.calrovia.lsecg.logic.webview.js.NavigationBarJavaScriptInterface;
import gz.calrovia.lsecg.logic.webview.jsbridge.CallBackFunction;
import gz.calrovia.lsecg.logic.webview.video.VideoJs;
import gz.calrovia.lsecg.ui.view.statusbar.StatusBarUtils;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;
import gz.calrovia.lsecg.ui.view.webview.WebViewCallback;
import gz.calrovia.lsecg.ui.view.webview.WebSettingsCompat;
import gz.calrovia.lsecg.ui.view.webview.toolbar.WebViewToolbar;
import gz.calrovia.lsecg.ui.view.wheel.ViewUtils;
import gz.calrovia.lsecg.utils.ActivityUtils;
import gz.calrovia.lsecg.utils.ColorUtils;
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.NetworkUtils;
import gz.calrovia.lsecg.utils.dialog.builder.ActionDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for web pages; it implements the script delegates and the web view callback so the
 * interfaces and handlers it creates report straight back to it, and subclasses decide what to
 * load through loadUrl.
 */
public abstract class BaseWebViewActivity extends BaseActivity
        implements ViewTreeObserver.OnGlobalLayoutListener, INavigationBarDelegate, ITitleJavaScriptInterDelegate
        , IVideoJsDelegate, ReportEventDelegate, WebViewCallback {

    /**
     * Found in initViews, so it stays null until onCreate has reached that step.
     */
    protected LSWebView webView;

    /**
     * Gates onReceivedTitle; even when true, the page's own title is used only after a script has
     * set one.
     */
    protected boolean updateTitleFromPage = true;
    private View errorLayout;
    private WebViewToolbar toolbar;

    private NavigationBarJavaScriptInterface navigationBarJs;
    private GeneralEventJavaScriptInterface generalEventJs;
    private VideoJs videoJs;
    /**
     * Every interface passed to registerJsInterface; onDestroy unbinds each one and clears the
     * list.
     */
    private ArrayList<BaseLSJavascriptInterface> jsInterfaces = new ArrayList<>();
    private NavigationBarJsHandler navigationBarHandler;
    private ShowAlertViewJsHandler alertViewHandler;
    private ReportEventHandler reportEventHandler;
    private View webViewLayout;
    private FrameLayout videoContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private IX5WebChromeClient.CustomViewCallback x5CustomViewCallback;
    private PopupWindow menuPopup;
    /**
     * Set by a load error or a missing network and cleared only by onNetworkErrorReload; while it
     * is true onPageFinished does not hide the error view.
     */
    private boolean networkErrorShown = false;
    /**
     * Last title set by a page script; onReceivedTitle updates the header only while this is
     * non-empty.
     */
    private String jsTitle;
    /**
     * Icon style the page asked for; updateScrollTransition goes back to it while the page is
     * scrolled less than half the transition distance.
     */
    private boolean statusBarDarkIcon = false;
    private ProgressBar loadingBar;
    /**
     * The first http(s) page to finish keeps the navigation bar as it is; each later one resets it
     * when navigationConfig is true.
     */
    private boolean firstPageLoad = true;
    /**
     * Title that resetNavigationBar puts back; a script title clears it, so later resets show an
     * empty title.
     */
    protected String defaultTitle = "";
    /**
     * Colour fade driven by scrolling; null means the toolbar colour does not follow scrolling.
     */
    private JsTransition scrollTransition;
    /**
     * Buttons set by the page; only index 0 (right slot) and index 1 (second right slot) are shown
     * or clicked.
     */
    private List<JsButton> navigationButtons;
    private FrameLayout rootContent;
    /**
     * Turned on by a task posted in onCreate, so global layout events before it are ignored.
     */
    private boolean layoutReady = false;
    /**
     * Soft key state last seen; onGlobalLayout changes the bottom margin only when this flips.
     */
    private boolean softKeysShown;
    /**
     * Toolbar height in pixels, 44 dp plus the status bar on API 19 and later; at density 3 with a
     * 72 px status bar that is 132 + 72 = 204.
     */
    private int headerHeight;
    private RelativeLayout contentLayout;
    /**
     * Layout params of contentLayout, taken once in onGlobalLayout and then changed in place.
     */
    ViewGroup.MarginLayoutParams contentLayoutParams;
    /**
     * Page handler that exitWebView calls before closing; null or empty means closing right away.
     */
    private String registeredEventName;

    /**
     * Current toolbar background; a new scroll transition uses it as its start colour.
     */
    private int navigationBarColor;
    /**
     * When false, later page loads keep whatever the page set on the navigation bar instead of
     * resetting it.
     */
    private boolean navigationConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already in place when the base class runs.
        isNeedBaseCommon = false;
        // The platform requires enableSlowWholeDocumentDraw before any WebView exists, so it runs
        // before setContentView inflates one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                WebView.enableSlowWholeDocumentDraw();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        navigationConfig = true;
        setContentView(R.layout.activity_web_view);
        // initHeader finds toolbar and contentLayout, which resetNavigationBar uses straight
        // after.
        initHeader();
        resetNavigationBar();
        ActivityUtils.setup(this);
        initViews();
        // Needs webView, which initViews assigned.
        initWebView();

        //获取view的事件通知
        rootContent = (FrameLayout) findViewById(android.R.id.content);
        // The posted task runs after the work already queued, so layout passes before it do not
        // count as soft key changes.
        rootContent.post(new Runnable() {
            @Override
            public void run() {
                layoutReady = true;
            }
        });
        // Removed again in onDestroy.
        rootContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void initHeader() {
        toolbar = (WebViewToolbar) findViewById(R.id.webViewToolbar);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        setHeaderBackground(ContextCompat.getColor(mContext, R.color.white));
        setHeader_LeftImage(R.mipmap.btn_close_blank);

        toolbar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button leaves the page through the exit handshake; it does not go back
                // in history.
                handleBackClick();
            }
        });
        toolbar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Script listeners are told first, then the first page-set button, if any, gets
                // its click.
                handleRightTextClick();
                //设置一个按钮需要执行对应的按钮点击
                if (navigationButtons == null || navigationButtons.size() < 1) return;
                navigationBarHandler.clickButton(navigationButtons.get(0));
            }
        });
        toolbar.setRight2ClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navigationButtons == null || navigationButtons.size() < 2) return;
                navigationBarHandler.clickButton(navigationButtons.get(1));
            }
        });
        // Base toolbar height before the status bar is added.
        headerHeight = DpUtil.dipToPx(mContext, 44.0F);

        // From API 19 the status bar is transparent, so the toolbar grows by the status bar height
        // to sit under it and headerHeight takes that full height.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTransparent(this);
            ViewGroup.MarginLayoutParams mMarginLayoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            mMarginLayoutParams.height = headerHeight + ScreenUtils.getStatusBarHeight((Context) this);
            toolbar.setStatusBarHeight(ScreenUtils.getStatusBarHeight((Context) this));
            toolbar.setLayoutParams(mMarginLayoutParams);
            headerHeight = mMarginLayoutParams.height;
        }
    }

    /**
     * Puts the toolbar back to its defaults: no buttons or transition, white background, dark
     * icons, default title, and content pushed down by the header height. Runs at creation and
     * after each later http(s) page finish while navigationConfig is true.
     */
    public void resetNavigationBar() {
        scrollTransition = null;
        navigationButtons = null;
        statusBarDarkIcon = false;
        StatusBarUtils.setDarkIcon(this, true);
        toolbar.reset();
        navigationBarColor = ContextCompat.getColor(mContext, R.color.white);
        headerHeight = DpUtil.dipToPx(mContext, 44.0F);
        if (Build.VERSION.SDK_INT >= 19) {
            headerHeight += ScreenUtils.getStatusBarHeight((Context) this);
        }
        ViewGroup.MarginLayoutParams mMarginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        // The content sits below the toolbar, so its top margin equals the full header height.
        mMarginLayoutParams.topMargin = headerHeight;
        contentLayout.setLayoutParams(mMarginLayoutParams);
        setHeader_Title(defaultTitle);
    }

    @Override
    public boolean handlerSetTitle(JsTitle jsTitle) {
        toolbar.setSubTitleTv(jsTitle.getSubTitle());
        toolbar.setTitleTv(jsTitle.getTitle());
        return true;
    }

    @Override
    public boolean handlerSetNavigationBarColor(@ColorInt int color) {
        setHeaderBackground(color);
        // Stored so a later scroll transition starts from this colour.
        navigationBarColor = color;
        return true;
    }

    /**
     * A padding of 5000 or more in either direction puts the content top margin back to the header
     * height on API 19+; any other value becomes the top margin in pixels as given. For example 0
     * lets content run under the toolbar and -6000 restores the normal margin. Below API 19 the
     * small-value case returns false and changes nothing.
     */
    @Override
    public boolean handlerSetWebViewTopPadding(float topPadding) {
        if (Math.abs(topPadding) >= 5000) {
            if (Build.VERSION.SDK_INT >= 19) {
                headerHeight = DpUtil.dipToPx(mContext, 44.0F);
                if (Build.VERSION.SDK_INT >= 19) {
                    headerHeight += ScreenUtils.getStatusBarHeight((Context) this);
                }
                ViewGroup.MarginLayoutParams mMarginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                mMarginLayoutParams.topMargin = headerHeight;
                contentLayout.setLayoutParams(mMarginLayoutParams);
                return true;
            }
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                ViewGroup.MarginLayoutParams mMarginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                // The float is cut to an int, so 12.9 becomes 12 px.
                mMarginLayoutParams.topMargin = (int) topPadding;
                contentLayout.setLayoutParams(mMarginLayoutParams);
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean handlerSetNavigationBarTintColorType(boolean isDarkIcon) {
        setStatusBarDarkIcon(isDarkIcon);
        // Remembered so updateScrollTransition can go back to it.
        statusBarDarkIcon = isDarkIcon;
        return false;
    }

    @Override
    public boolean handlerSetBarLineHidden(boolean barLineHidden) {
        toolbar.setBarLineHidden(barLineHidden);
        return true;
    }

    @Override
    public boolean handlerNavigationBarConfig(boolean enable) {
        // Read by onPageFinished to decide whether page loads reset the bar.
        navigationConfig = enable;
        return true;
    }

    @Override
    public void setStatusBarDarkIcon(boolean value) {
        StatusBarUtils.setDarkIcon(this, value);
        // The toolbar switches its own icon and text style to match the status bar.
        toolbar.setStyle(value);
    }

    @Override
    public boolean handlerSetNavigationBarScrollingTransition(JsTransition jsTransition) {
        // A null transition clears the fade; the toolbar keeps its current colour.
        scrollTransition = jsTransition;
        if (scrollTransition != null) {
            // The fade begins at whatever colour the page last set.
            scrollTransition.setStartColor(navigationBarColor);
        }
        updateScrollTransition();
        return true;
    }

    /**
     * Runs once when a transition is set and again on each scroll change from the listener in
     * initWebView. The toolbar colour is blended from start to final colour by scroll position
     * against the distance in pixels; past halfway the icons take the transition's dark flag,
     * otherwise the page's. For example a 100 dp distance at density 2 is 200 px, and a scroll of
     * 150 gives 0.75, so isDark is used.
     */
    protected void updateScrollTransition() {
        //动态改变颜色
        if (scrollTransition != null) {
            // With no final colour nothing changes.
            if (scrollTransition.getFinalColor() != null) {
                int endColor = scrollTransition.getFinalColor().toColor();
                float scrollDistance = DpUtil.dipToPx((float) scrollTransition.getScrollDistance());
                float scrollY = (float) webView.getViewScrollY();
                //计算
                int ret = ColorUtils.blend(scrollTransition.getStartColor()
                        , endColor, scrollDistance, scrollY);
                if (scrollY / scrollDistance > 0.5) {
                    setStatusBarDarkIcon(scrollTransition.isDark());
                } else {
                    setStatusBarDarkIcon(statusBarDarkIcon);
                }
                setHeaderBackground(ret);
            }
        }
    }

    /**
     * Null or empty buttons hide both right slots. Each of the first two entries fills its slot
     * with its image when it has an image URL and otherwise with its title; a null entry hides its
     * slot, and a list of one hides the second slot.
     */
    protected void updateRightButtons() {
        if (navigationButtons == null) {
            toolbar.hideRightView();
            toolbar.hideRight2View();
            return;
        }

        if (navigationButtons.isEmpty()) {
            toolbar.hideRightView();
            toolbar.hideRight2View();
            return;
        }

        JsButton button1 = navigationButtons.get(0);
        if (button1 == null) {
            toolbar.hideRightView();
        } else {
            if (TextUtils.isEmpty(button1.getImageUrl())) {
                toolbar.setRightTextView(button1.getTitle());
            } else {
                toolbar.setRightImageView(button1.getImageUrl());
            }
        }

        if (navigationButtons.size() >= 2) {
            JsButton button2 = navigationButtons.get(1);
            if (button2 == null) {
                toolbar.hideRight2View();
            } else {
                if (TextUtils.isEmpty(button2.getImageUrl())) {
                    toolbar.setRight2TextView(button2.getTitle());
                } else {
                    toolbar.setRight2ImageView(button2.getImageUrl());
                }
            }
        } else {
            toolbar.hideRight2View();
        }
    }

    @Override
    public boolean handlerSetNavigationBarButtons(List<JsButton> navigationButtons) {
        // The list is kept so the right-button click listeners can find the button that was
        // pressed.
        this.navigationButtons = navigationButtons;
        updateRightButtons();
        return true;
    }

    @Override
    public boolean handlerShowNavigationBarMenu(final JsMenu menu) {
        // The popup hangs from the toolbar's right menu view.
        View menuView = toolbar.getRightMenuView();
        showMenuPopup(menuView, menu);
        return true;
    }

    @Override
    public boolean handlerPopViewController() {
        // Closes straight away, skipping the exit handshake in exitWebView.
        finish();
        return true;
    }

    @Override
    public boolean handlerPopToRootViewController() {
        return true;
    }

    //设置头部的点击事件
    @Override
    protected void setHeader_LeftClickListener(View.OnClickListener onClickListener) {
        toolbar.setLeftClickListener(onClickListener);
    }

    @Override
    protected void setHeader_RightClickListener(View.OnClickListener onClickListener) {
        toolbar.setRightClickListener(onClickListener);
    }

    /**
     * 设置头部背景色
     */
    @Override
    protected void setHeaderBackground(int bg_color) {
        toolbar.setBackgroundColor(bg_color);
    }

    @Override
    protected void setHeader_LeftImage(int id) {
        toolbar.setLeftImageView(id);
    }

    @Override
    protected void setHeader_LeftText(String left_string) {
        toolbar.setLeftTextView(left_string);
    }

    @Override
    protected void setHeader_RightText(int right_string) {
        toolbar.setRightTextView(getStringById(right_string));
    }

    @Override
    protected void setHeader_RightImage(int id) {
        toolbar.setRightImageView(id);
    }

    @Override
    protected void setHeader_Title(int topright_string) {
        toolbar.setTitleTv(getStringById(topright_string));
    }

    @Override
    protected void setHeader_Title(String topright_string) {
        toolbar.setTitleTv(topright_string);
    }


    private void handleBackClick() {
        exitWebView();
    }

    //完成退出事件
    boolean finishing = false;
    /**
     * Fallback close, used both by the 500 ms timer and by the page's reply.
     */
    private Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    /**
     * With a registered event the page is sent "1" and a close is posted for 500 ms later; a reply
     * before then removes the timer and closes at once, so the activity closes once either way.
     * With no event it closes straight away.
     */
    private void exitWebView() {
        if (finishing) return;
        finishing = true;
        if (!TextUtils.isEmpty(registeredEventName)) {
            webView.postDelayed(finishRunnable, 500);
            //发送消息
            webView.callHandler(registeredEventName, String.valueOf(1), new CallBackFunction() {

                @Override
                public void onCallBack(Object o) {
                    // Removing the timer first keeps finish from running a second time.
                    webView.removeCallbacks(finishRunnable);
                    finishRunnable.run();
                }
            });

        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turned off again so a later exit is not blocked.
        finishing = false;
    }

    /**
     * The back key walks the web history first and only leaves the page when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                exitWebView();
            }
        } else {
            exitWebView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            // Results are passed on to the web view too.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void handleRightTextClick() {
        // Tells the script side that the right text was tapped.
        navigationBarJs.onRightTextClick();
    }


    @Override
    protected void setHeader_RightText(String right_string) {
        toolbar.setRightTextView(right_string);
    }

    /**
     * Null is ignored; each interface is bound to the web view at once and kept so onDestroy can
     * unbind it, which lets subclasses add their own.
     */
    protected void registerJsInterface(BaseLSJavascriptInterface jsInterface) {
        if (jsInterface != null) {
            jsInterfaces.add(jsInterface);
            jsInterface.bindWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Must match the addOnGlobalLayoutListener call in onCreate.
        rootContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        try {
            // Unbinding before destroy detaches each interface from the web view.
            for (int i = 0; i < jsInterfaces.size(); ++i) {
                jsInterfaces.get(i).unbindWebView();
            }
            jsInterfaces.clear();
            webView.setVisibility(View.GONE);
            // Blank content is loaded first so the page stops before the web view is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initViews() {
        errorLayout = findViewById(R.id.awv_error_ll);
        // The reload button in the error layout reloads the page.
        findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNetworkErrorReload(v);
            }
        });
        webViewLayout = findViewById(R.id.webviewLayout);
        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading_web);


        webView = (LSWebView) findViewById(R.id.webview);
        // If soft keys are there at start, the content keeps clear of them by their bar height,
        // unless the window is full screen.
        if (hasSoftKeys(this)) {
            softKeysShown = true;
            ViewGroup.MarginLayoutParams mMarginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            if (ScreenUtils.isFullScreenMode(this)) {
                mMarginLayoutParams.bottomMargin = 0;
            } else {
                mMarginLayoutParams.bottomMargin = getBarHeight(getWindowManager());
            }
            contentLayout.setLayoutParams(mMarginLayoutParams);
        }
    }

    protected void loadUrl(String url) {
        // Cookies are set again before every load.
        syncCookie();
        LogUtils.d("webview load url:" + url);
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        ViewUtils.setWebViewUserAgent((Context) this, webView);
        webView.setWebViewCallback(this);
        navigationBarJs = new NavigationBarJavaScriptInterface(mContext, webView);
        navigationBarJs.setDelegate(this);
        registerJsInterface(navigationBarJs);
        generalEventJs = new GeneralEventJavaScriptInterface(mContext, webView);
        registerJsInterface(generalEventJs);
        videoJs = new VideoJs(mContext, webView);
        videoJs.setDelegate(this);
        registerJsInterface(videoJs);

        //配置webview
        configWebSettings();

        syncCookie();
        initJsHandlers();

        // Each scroll of the web view recomputes the toolbar fade.
        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateScrollTransition();
            }
        });

        // When offline at start the error view is shown and flagged, so the first onPageFinished
        // does not hide it.
        if (!NetworkUtils.isNetworkAvailable()) {
            networkErrorShown = true;
            toggleNetworkErrorView(true);
        }
    }


    /**
     * With no settings object the web view keeps its defaults. Otherwise it enables zoom, wide
     * viewport with overview mode, DOM storage, databases and geolocation, lets scripts open
     * windows, and on API 21+ allows mixed content in compatibility mode.
     */
    private void configWebSettings() {
        WebSettingsCompat settings = webView.getSettings();
        if (settings == null) {
            return;
        }
        settings.setSaveFormData(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDatabaseEnabled(true);
        WebSettingsCompat config = webView.getSettings();
        config.setSupportZoom(true); // 支持页面放大
        config.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        config.setUseWideViewPort(true);  //设置此属性，可任意比例缩放
        // 图片适配手机屏幕
        config.setLoadWithOverviewMode(true);
        config.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            config.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        config.setGeolocationEnabled(true);
        config.setDomStorageEnabled(true);
    }

    protected void initJsHandlers() {
        // The navigation bar handler is kept for the right-button and menu clicks; the other
        // handlers attach themselves to the web view in their constructors.
        navigationBarHandler = new NavigationBarJsHandler(webView, this);
        alertViewHandler = new ShowAlertViewJsHandler(webView, null);
        reportEventHandler = new ReportEventHandler(webView, this);

        //扩展的功能
        new ShareJsHandler(webView, null);
        new ThirdWebsiteJsHandler(webView, null);
    }


    protected void syncCookie() {
        LSWebViewManager.setCookie(webView);
    }


    @Override
    protected void onNetworkErrorReload(View view) {
        // The error state is cleared before the reload, so the finishing page can hide the error
        // view.
        super.onNetworkErrorReload(view);
        networkErrorShown = false;
        toggleNetworkErrorView(false);
        webView.reload();
    }

    @Override
    public void onJsTitleTextChange(final String title) {
        // 修改标题
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (title != null) {
                    jsTitle = title;
                    // Cleared so a later resetNavigationBar does not bring back the old default
                    // title.
                    defaultTitle = "";
                    setHeader_Title(title);
                }
            }
        });
    }

    @Override
    public void onJsRightTextChange(final String text) {
        // Non-null text replaces the right text and the right image is cleared with resource 0;
        // null only clears the image.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (text != null) {
                    setHeader_RightText(text);
                }
                toolbar.setRightImageView(0);
            }
        });
    }

    @Override
    protected void setHeader_RightTextVisibility(int visible) {
        toolbar.setRightTextViewVisibility(visible);
    }

    @Override
    public final void onJsRightImageChange(final String url) {
        // The right text is hidden and the image loaded from the URL, on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setHeader_RightTextVisibility(View.GONE);
                toolbar.setRightImageView(url);
            }
        });
    }

    private void loadMenuIcon(String uri, ImageView icon) {
        if (TextUtils.isEmpty(uri)) return;
        Uri mUri = Uri.parse(uri);
        if (mUri == null) {
            return;
        }

        if ("localImage".equalsIgnoreCase(mUri.getScheme())) {
            String host = mUri.getHost();
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(getLocalImageResId(host));
        } else {
            icon.setVisibility(View.VISIBLE);
            ImageUtil.displayImageSimple(uri, icon);
        }
    }

    /**
     * 本地图标的id
     */
    public int getLocalImageResId(String imageString) {
        // Key lookup is left to ImageUtil; subclasses may override it.
        return ImageUtil.getMoreIconResId(imageString);
    }


    /**
     * URLs whose scheme contains "http" (http and https) return false and load in the web view;
     * any other scheme, such as "tel:123", opens a confirm dialog and returns true so the web view
     * does not load it. Empty URLs and missing schemes return false.
     */
    @Override
    public boolean shouldOverrideUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        if (uri == null) return false;
        String scheme = uri.getScheme();
        if (scheme != null && !scheme.toLowerCase().contains("http")) {
            showJumpDialog(uri);
            return true;
        }

        return false;
    }


    /**
     * On confirm all dialogs are dismissed and the URI is opened with ACTION_VIEW; if nothing can
     * open it the error is swallowed and the page stays.
     */
    private void showJumpDialog(final Uri uri) {
        DialogManager.getInstance().showChoiceDialog(
                new ActionDialogBuilder(mContext)
                        .setMessage((CharSequence) getStringById(R.string.webview_jump_tips))
                        //取消
                        .setCancelText(
                                getStringById(R.string.common_cancel))
                        .setConfirmText(
                                getStringById(R.string.common_submit))
                        .setConfirmListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogManager.getInstance().dismissAll();
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        } catch (Throwable e) {
                                        }
                                    }
                                }).build());
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Shown for each page start and hidden in onPageFinished.
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar, then for http(s) URLs after the first resets the navigation bar when
     * navigationConfig allows, so each new page starts from defaults. It hides the error view
     * unless an error is flagged and shows it again when the network is gone.
     */
    @Override
    public void onPageFinished(final String url) {
        Log.e(TAG, "onPageFinished: " + url);
        loadingBar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        if (uri == null) return;
        String scheme = uri.getScheme();
        if (scheme == null) return;
        if (scheme.toLowerCase().contains("http")) {
            if (!firstPageLoad && navigationConfig) {
                resetNavigationBar();
            }
            firstPageLoad = false;
        }
        if (!networkErrorShown) {
            toggleNetworkErrorView(false);
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            networkErrorShown = true;
            toggleNetworkErrorView(true);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Any load error shows the error view and flags it until the user reloads.
        Log.e(TAG, "webview onReceivedError: " + errorCode + " desc=" + description);
        networkErrorShown = true;
        toggleNetworkErrorView(true);
    }

    @Override
    public void onReceivedTitle(String title) {
        // Titles containing "http" are skipped, so a raw URL never becomes the header.
        if (title != null && title.contains("http")) {
            return;
        }
        if (!TextUtils.isEmpty(jsTitle) && updateTitleFromPage) {
            setHeader_Title(title);
        }
    }

    /**
     * Nothing is shown without an anchor or a menu item list. With fewer than five items the list
     * height is set to the item count times the margin_50 size, e.g. 3 items at 50 px give 150 px;
     * five or more keep the layout's own height. The popup takes focus and is moved left by the
     * menu's trailing padding.
     */
    private void showMenuPopup(View anchor, final JsMenu menu) {
        if (anchor == null) return;
        if (menu.getMenuItems() == null) return;
        final List<MenuItem> menuItems = menu.getMenuItems();
        // The popup, its adapter and its click target are built again on every call, so they
        // always match the menu being shown.
        menuPopup = null;
        if (menuPopup == null) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.group_webview_pop, null);
            LinearLayout ll_layout = (LinearLayout) root.findViewById(R.id.ll_layout);
            if (menuItems.size() < 5) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_layout.getLayoutParams();
                layoutParams.height = menuItems.size() * mContext.getResources().getDimensionPixelOffset(R.dimen.
                        margin_50);
                ll_layout.setLayoutParams(layoutParams);

            }
            menuPopup = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            ListView listview = (ListView) root.findViewById(R.id.listview);
            MenuAdapter adapter = new MenuAdapter(menuItems);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup closes first, then the tapped position goes to the handler with
                    // its menu.
                    menuPopup.dismiss();
                    navigationBarHandler.clickMenuItem(menu, position);
                }
            });
            // A background drawable is set because on older platform versions a popup without one
            // does not close when touched outside.
            menuPopup.setBackgroundDrawable(new ColorDrawable(0));
        }
        menuPopup.showAsDropDown(anchor, -menu.getTrailingPadding(), 0);
    }


    @Override
    public void onJsShowMenuListenre(NavigationBarJavaScriptInterface.MenuItems items) {

    }

    /**
     * Before layoutReady, or when soft key presence has not changed, nothing happens. On a change
     * the content bottom margin becomes the soft key bar height or 0.
     */
    @Override
    public void onGlobalLayout() {
        if (!layoutReady) return;
        Logger.d("jdoe ", "onGlobalLayout");
        boolean isSoftKeysShown = hasSoftKeys(this);
        if (isSoftKeysShown == softKeysShown) {
            return;
        }
        softKeysShown = isSoftKeysShown;
        // The params object belongs to contentLayout, so changing it in place and calling
        // requestLayout is enough.
        if (contentLayoutParams == null) {
            contentLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        }
        if (softKeysShown) {
            contentLayoutParams.bottomMargin = getBarHeight(getWindowManager());
        } else {
            contentLayoutParams.bottomMargin = 0;
        }
        contentLayout.requestLayout();
    }


    private void toggleNetworkErrorView(boolean show) {
        if (show) {
            showNetworkErrorView();
        } else {
            dismissNetworkErrorView();
        }
    }

    @Override
    public void showNetworkErrorView() {
        // INVISIBLE keeps the web view in the layout while the error view covers its place.
        webView.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissNetworkErrorView() {
        webView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Switches by the current orientation: portrait goes to landscape with full-screen flags,
     * anything else clears them and goes back to portrait. showCustomView and hideCustomView both
     * call it, so each call flips the state.
     */
    @Override
    public void onFullscreen() {
        //全屏事件回调
        // 横竖屏切换
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//切入全屏操作
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {//切入非全屏操作
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The callback is kept whether it comes from the platform client or the X5 client, so
     * hideCustomView can notify it. The page layout is hidden and the player view goes full screen
     * in the video container.
     */
    @Override
    public void showCustomView(View view, Object callback) {
        //显示自定义的view
        if (callback != null) {
            if (callback instanceof WebChromeClient.CustomViewCallback) {
                customViewCallback = (WebChromeClient.CustomViewCallback) callback;
            }
            if (callback instanceof IX5WebChromeClient.CustomViewCallback) {
                x5CustomViewCallback = (IX5WebChromeClient.CustomViewCallback) callback;
            }
        }
        onFullscreen();
        webViewLayout.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        //CustomView
        videoContainer.addView(view);
    }

    /**
     * Restores the page layout, empties the video container and tells each stored callback once
     * that the view is hidden, then drops it.
     */
    @Override
    public void hideCustomView() {
        onFullscreen();
        webViewLayout.setVisibility(View.VISIBLE);
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        if (x5CustomViewCallback != null) {
            x5CustomViewCallback.onCustomViewHidden();
            x5CustomViewCallback = null;
        }
    }

    @Override
    public boolean handlerRegisterWebViewEventDelegate(String eventName) {
        // From now on exitWebView asks this page handler before closing.
        registeredEventName = eventName;
        return false;
    }

    @Override
    public void handlerEventReport(List<EventReport> list) {
        // A null or empty list does nothing. Each item's data is parsed as a JSON object and its
        // map is reported under the item's event ID. Items whose data gives no object are skipped.
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                EventReport eventReport = list.get(i);
                String key = eventReport.getEventID();
                JSONObject alibaba = JSON.parseObject(eventReport.getData());
                if (alibaba == null) continue;
                Map parse = alibaba.getInnerMap();
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(key, parse);
            }
        }
    }

    /**
     * Here no URL is intercepted; subclasses may override this.
     */
    @Override
    public boolean shouldInterceptUrl(String url) {
        return false;
    }

    /**
     * Builds the popup menu rows from the item list. getItem and getItemId are not used here,
     * because clicks are matched by position.
     */
    public class MenuAdapter extends BaseAdapter {
        private List<MenuItem> items;

        public MenuAdapter(List<MenuItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused; a new row is inflated only when there is none.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_webview_menu, parent, false);
            }
            MenuItem item = items.get(position);
            TextView textView = (TextView) DpUtil.findView(view, R.id.tv_text);
            ImageView iconView = (ImageView) DpUtil.findView(view, R.id.iv_icon);

            textView.setText(item.getTitle());

            // Hidden first so a recycled row does not keep the icon of an earlier item that had
            // one.
            iconView.setVisibility(View.GONE);
            loadMenuIcon(item.getImageUrl(), iconView);
            return view;
        }
    }
}
