/*
 * Shows one web page in a tab: initViews configures the WebView with JavaScript and DOM storage,
 * loadData loads the page once the views exist, refreshSync reloads it, handleBackPress steps back
 * through the page history before leaving back to the host, and onDestroyView releases the
 * WebView.
 */
package gz.calrovia.lsecg.ui.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.fragment.base.BaseFragment;
import gz.calrovia.lsecg.utils.WebUrls;

/**
 * 主页“活动”Tab：在页内浏览器里打开活动发现页（WebUrls.sportsAppFindPage）。
 * 返回键先在页内后退，页内没有可后退的历史时交给主页处理。
 */
public class ActivitiesFragment extends BaseFragment {
    private WebView webView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activities, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.activities_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside the tab, not in another browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void loadData() {
        webView.loadUrl(WebUrls.sportsAppFindPage);
    }

    @Override
    public void refreshSync() {
        // Null before the views exist or after they are destroyed, so a host refresh then does
        // nothing.
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Nulled after destroy, so later refreshSync or handleBackPress calls skip it until
        // initViews runs again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
