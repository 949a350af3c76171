/*
 * Drives WebViewActivity with a points page and plays the page's side by hand. Each test opens the
 * screen through open(), then calls the shadowed WebView's registered JavaScript interfaces, its
 * WebViewClient and its WebChromeClient directly, running the main looper after each call so
 * queued work takes effect. Whatever native code answers is read back as the last URL loaded into
 * the WebView, a javascript: string. The first test logs in through LSAccountManager and checks
 * that the session token reaches the page as a cookie. Helpers find views by their exact text,
 * read the event buffer by reflection and fetch the page over HTTPS.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.calrovia.businesslogic.account.callback.AccountCallback;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.businesslogic.account.module.QQLoginInfo;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.tencent.tauth.Tencent;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.webview.js.NavigationBarJavaScriptInterface;
import gz.calrovia.lsecg.logic.webview.jsbridge.WebViewJavascriptBridge;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;
import gz.calrovia.lsecg.utils.WeChatShare;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * J96-J99: an in-app page from the web host (the cloud stand-in on 127.0.0.1) in WebViewActivity.
 * A WebView runs no script here, so the page's calls are made the way its script makes them:
 * through the JS interfaces and the bridge object the screen binds; what native code sends back
 * is the script the WebView is given.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebViewActivityTest {
    /**
     * All three are set by open(): the screen under test, the platform WebView inside its
     * LSWebView, and that WebView's Robolectric shadow.
     */
    private WebViewActivity activity;
    private android.webkit.WebView engine;
    /**
     * Every check on what native code sent back reads getLastLoadedUrl() from this shadow, because
     * a javascript: answer is loaded like any other URL.
     */
    private ShadowWebView web;

    /**
     * Runs before every test, so LogicTestCloud.start() has run before any open() or login() makes
     * a request.
     */
    @Before
    public void pointAppAtCloud() throws Exception {
        // the shared stand-in, so a session another test left is still known there
        LogicTestCloud.start();
    }

    @AfterClass
    public static void dropCookieHandler() {
        // Removes whatever default CookieHandler was installed while these tests ran, so test
        // classes that run later in the same JVM begin with none.
        java.net.CookieHandler.setDefault(null);
    }

    private String pointsPage() {
        // The hash route is appended to the base URL verbatim, and each call rebuilds the same
        // string, so comparing it with getLastLoadedUrl() by equals works.
        return ServerConfig.getBaseUrl() + "sportsAppWebViews/webpack/#/points/home";
    }

    private void open(String url) {
        // newIntent carries the title and the URL. setup() takes the activity through create,
        // start and resume, so the page load has already been requested when it returns.
        activity = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.newIntent(RuntimeEnvironment.getApplication(), "Points", url)).setup().get();
        LSWebView page = (LSWebView) activity.findViewById(R.id.webview);
        // The cast to the platform WebView holds for this engine. The shadow taken from it is what
        // every test inspects, so open() must run before anything else touches activity, engine or
        // web.
        engine = (android.webkit.WebView) page.getWebViewEngine().getView();
        web = shadowOf(engine);
    }

    @Test
    public void pageDrivesTheScreenThroughTheBridge() throws Exception {
        // The access token returned by login() is what the cookie check below expects under the
        // name accessToken.
        String token = login();
        String url = pointsPage();
        open(url);
        assertEquals(url, web.getLastLoadedUrl());
        // The session travels as a cookie for the page URL, while the loaded URL itself stayed the
        // plain address checked above.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("accessToken=" + token));
        // The page is fetched outside the WebView to prove it waits for the bridge and calls
        // navigationBarControl, the hooks that the calls below imitate.
        String html = fetch(url);
        assertTrue(html.contains("WebViewJavascriptBridgeReady") && html.contains("navigationBarControl"));

        // Nothing actually loads under Robolectric, so onPageFinished is called by hand. The
        // screen answers by loading the bridge's page-side script, which returns early if the
        // bridge already exists.
        web.getWebViewClient().onPageFinished(engine, url);
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:(function(){if(window.WebViewJavascriptBridge)return;"));

        // title and right button through the "navigationBarControl" interface
        NavigationBarJavaScriptInterface bar = (NavigationBarJavaScriptInterface) web.getJavascriptInterface("navigationBarControl");
        bar.setNavigationBarTitle("My points");
        // The button JSON names an id, a label and the page function to call; a click must call
        // that function with the id as its quoted argument.
        bar.setNavigationBarButton("{\"buttonId\":\"rules\",\"title\":\"Rules\",\"callbackFunctionName\":\"onRules\"}");
        // The interface calls show on the toolbar only after the main looper runs what they
        // queued.
        ShadowLooper.idleMainLooper();
        View toolbar = activity.findViewById(R.id.webViewToolbar);
        assertNotNull(findText(toolbar, "My points"));
        TextView rules = findText(toolbar, "Rules");
        assertEquals(View.VISIBLE, rules.getVisibility());
        rules.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onRules(\"rules\")", web.getLastLoadedUrl());

        // an analytics event through the bridge, answered with code 1
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) web.getJavascriptInterface(WebViewJavascriptBridge.INTERFACE_NAME);
        // A bridge message names a handler, its data and a callbackId. Here data is a list of
        // events whose own data is a JSON string, hence the double escaping, and the answer
        // carries the same id back as responseId.
        bridge.send("{\"handlerName\":\"reportH5Event\",\"data\":[{\"eventID\":\"points_page_view\","
                + "\"data\":\"{\\\"page\\\":\\\"points\\\"}\"}],\"callbackId\":\"cb_1\"}");
        ShadowLooper.idleMainLooper();
        // lastBufferedEvent reads the newest entry of the report manager's buffer. Its string form
        // must hold both the event id and the value from the inner JSON.
        String reported = lastBufferedEvent();
        assertTrue(reported, reported.contains("points_page_view") && reported.contains("points"));
        assertTrue(web.getLastLoadedUrl().contains("\"responseId\":\"cb_1\""));
        assertTrue(web.getLastLoadedUrl().contains("\"code\":1"));

        // a native alert; its button goes back to the page's handler
        bridge.send("{\"handlerName\":\"ShowAlertView\",\"data\":{\"id\":\"welcome\",\"title\":\"Points\","
                + "\"message\":\"Share your points with friends?\",\"confirmButtonTitle\":\"Share\","
                + "\"callBackHandlerName\":\"onAlertClosed\"}}");
        ShadowLooper.idleMainLooper();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertNotNull(findText(alert.getWindow().getDecorView(), "Share your points with friends?"));
        // findText matches the whole text exactly, so "Share" finds the button and not the message
        // that merely begins with that word.
        findText(alert.getWindow().getDecorView(), "Share").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());
        // The request had no callbackId, so the answer is a new message to the handler named in
        // callBackHandlerName. It is passed through _handleMessageFromNative and carries the alert
        // id and the pressed button's index.
        String answer = web.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative('"));
        assertTrue(answer, answer.contains("\"handlerName\":\"onAlertClosed\""));
        assertTrue(answer, answer.contains("\"alertViewId\":\"welcome\""));
        assertTrue(answer, answer.contains("\"selectedButtonIndex\":0"));
        // with two buttons, confirm reports 1 and cancel 0
        assertEquals(1, twoButtonAlertAnswer(bridge, "Share"));
        assertEquals(0, twoButtonAlertAnswer(bridge, "Later"));

        // sharing the page's address: the share dialog; WeChat is not on the phone
        bridge.send("{\"handlerName\":\"shareUrl\",\"data\":{\"url\":\"" + url + "\",\"title\":\"My points\","
                + "\"desc\":\"Points earned this week\"}}");
        ShadowLooper.idleMainLooper();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        View wechat = share.findViewById(R.id.dialog_factory_share_wechat);
        // Tapping WeChat still closes the dialog. The last check reads WeChat's absence from
        // WeChatShare itself.
        wechat.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(share.isShowing());
        assertFalse(WeChatShare.getInstance().isWeChatInstalled());
    }

    @Test
    public void badRequestsAreRefusedAndOtherSchemesAsk() {
        // This test does no login and holds back onPageFinished, so the bridge's page side is not
        // loaded yet when the first message is sent.
        open(pointsPage());
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) web.getJavascriptInterface(WebViewJavascriptBridge.INTERFACE_NAME);

        // an alert without title or message is a parse error, and shows nothing; the answer waits
        // until the page has finished loading (and has the bridge's page side)
        Dialog before = ShadowDialog.getLatestDialog();
        bridge.send("{\"handlerName\":\"ShowAlertView\",\"data\":{\"id\":\"x\"},\"callbackId\":\"cb_9\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(pointsPage(), web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(engine, pointsPage());
        assertTrue(web.getLastLoadedUrl().contains("\"responseId\":\"cb_9\""));
        assertTrue(web.getLastLoadedUrl().contains("\"code\":-1"));
        // This compares references: the newest dialog is still the one recorded before the send,
        // so the bad alert created none.
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // a handler nobody registered gets no answer
        String last = web.getLastLoadedUrl();
        // Unlike the malformed alert, an unknown handler gets no code -1 answer, even though a
        // callbackId is given.
        bridge.send("{\"handlerName\":\"noSuchHandler\",\"data\":{},\"callbackId\":\"cb_10\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(last, web.getLastLoadedUrl());

        // a link to another app is kept from the WebView and asks first
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(engine, "tel:10086"));
        ShadowLooper.idleMainLooper();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.webview_jump_tips)));
        // The page's own address returns false, so the WebView loads it itself.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(engine, pointsPage()));

        // a full-screen video: shown over the page in landscape, and the page told when it closes
        final boolean[] hidden = new boolean[1];
        web.getWebChromeClient().onShowCustomView(new View(activity), new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webviewLayout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        web.getWebChromeClient().onHideCustomView();
        assertEquals(View.GONE, activity.findViewById(R.id.videoContainer).getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void pageMenuShowsRowsWithoutIcons() {
        open(pointsPage());
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) web.getJavascriptInterface(WebViewJavascriptBridge.INTERFACE_NAME);
        // The single menu item gives only a title and no icon.
        bridge.send("{\"handlerName\":\"showNavigationBarMenu\",\"data\":{\"id\":\"more\",\"menuItems\":[{\"title\":\"Rules\"}]}}");
        ShadowLooper.idleMainLooper();
        // The menu shows as a popup window. The application shadow returns the newest one, whose
        // content holds the list of items.
        android.widget.ListView rows = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // Asking the adapter for row 0 with no view to reuse builds the row directly, without the
        // list laying it out.
        View row = rows.getAdapter().getView(0, null, rows);
        assertNotNull(findText(row, "Rules"));
        assertEquals(View.GONE, row.findViewById(R.id.iv_icon).getVisibility());
    }

    @Test
    public void pageImageSharedToQqSaysQqIsMissing() throws Exception {
        open(pointsPage());
        File picture = new File(activity.getCacheDir(), "points.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) web.getJavascriptInterface(WebViewJavascriptBridge.INTERFACE_NAME);
        // Here data is the bare file URL string, not an object.
        bridge.send("{\"handlerName\":\"shareImage\",\"data\":\"file://" + picture.getAbsolutePath() + "\"}");
        ShadowLooper.idleMainLooper();
        // QQ is tapped in the share dialog; the expected result is the share_qq_not_installed
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_factory_share_qq).performClick();
        String missing = activity.getString(R.string.share_qq_not_installed);
        // The toast is polled for rather than expected at once. The loop runs the main looper
        // every 20 ms for up to 10 seconds, and the assert after it fails, showing the last toast
        // text, if the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!missing.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
    }

    /** The page's two-button alert, answered by the button with this text: the index the page gets. */
    private int twoButtonAlertAnswer(WebViewJavascriptBridge bridge, String button) {
        // The alert carries both a confirm and a cancel title and no callbackId, so the answer
        // goes to the onAsked handler.
        bridge.send("{\"handlerName\":\"ShowAlertView\",\"data\":{\"id\":\"ask\",\"title\":\"Points\",\"message\":\"Share now?\","
                + "\"confirmButtonTitle\":\"Share\",\"cancleButtonTitle\":\"Later\",\"callBackHandlerName\":\"onAsked\"}}");
        ShadowLooper.idleMainLooper();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        ShadowLooper.idleMainLooper();
        String answer = web.getLastLoadedUrl();
        assertTrue(answer, answer.contains("\"handlerName\":\"onAsked\""));
        // (?s) lets . span newlines, and the pattern keeps only the digits after
        // selectedButtonIndex, so …"selectedButtonIndex":1}… becomes 1. If the key were absent,
        // the whole string would be parsed and parseInt would throw.
        return Integer.parseInt(answer.replaceAll("(?s).*\"selectedButtonIndex\":(-?\\d+).*", "$1"));
    }

    /** Logs in as the app does (LSAccountManager, QQ): the server sets the session cookie. */
    private static String login() {
        // The response-cookie listener is set before the QQ login request, so it is in place when
        // the response arrives.
        LSAccountManager.getInstance().setResponseCookieListener();
        QQLoginInfo qq = new QQLoginInfo();
        qq.setOpenId("qq-open-web");
        qq.setOpenAccessToken(Tencent.signIn("qq-open-web"));
        final AccountInfo[] session = new AccountInfo[1];
        // The result is passed out through a one-element array. A failure throws AssertionError
        // from inside the callback.
        LSAccountManager.getInstance().requestQQlogin(qq, new AccountCallback() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                session[0] = accountInfo;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                throw new AssertionError(errCode + " " + errMsg);
            }
        });
        // Waits up to 10 seconds, running the main looper every 20 ms so callbacks posted to it
        // can run. An interrupt becomes an AssertionError, and a slot still empty at the deadline
        // fails the assertNotNull below.
        long end = System.currentTimeMillis() + 10000;
        while (session[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull(session[0]);
        return session[0].getAccessToken();
    }

    /** The newest event waiting in EventReportManager's upload buffer. */
    private static String lastBufferedEvent() throws Exception {
        Object manager = LogicServices.getInstance().getEventReportManager();
        // The field is private, so it is read by reflection. getDeclaredField looks only at the
        // manager's own class, not at its superclasses.
        Field buffer = manager.getClass().getDeclaredField("mEvents");
        buffer.setAccessible(true);
        List<?> events = (List<?>) buffer.get(manager);
        // Reading under the list's own monitor keeps the isEmpty check and the read of the last
        // entry together against any writer that locks the same list. An empty buffer gives "".
        synchronized (events) {
            return events.isEmpty() ? "" : String.valueOf(events.get(events.size() - 1));
        }
    }

    private static String fetch(String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // Only a 200 response is accepted before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; it cannot return 0
            // here because the buffer is not empty.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Searches depth-first from view, checking each view before its children, and returns the
     * first TextView whose whole text equals text, or null if none does. contentEquals compares
     * against whatever CharSequence the view holds, spanned or not.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
