/*
 * Passes the listed WebSettingsCompat setters straight to the platform WebSettings object it was
 * built with, and reads DOM storage, JavaScript and the user agent string back from it; every
 * other setting keeps the base's do-nothing setter and fixed answer.
 */
package gz.calrovia.lsecg.ui.view.webview.settings;

import android.webkit.WebSettings;

import gz.calrovia.lsecg.ui.view.webview.WebSettingsCompat;
import gz.calrovia.lsecg.ui.view.webview.adapter.SystemWebViewAdapter;

/**
 * The settings of an LSWebView run by the platform WebView: each setting the app makes is passed
 * to the platform's own settings object.
 */
public class SystemWebSettings extends WebSettingsCompat {
    private final SystemWebViewAdapter adapter;
    /**
     * The platform's own settings object; each override calls the same-named method on it with the
     * value unchanged.
     */
    private final WebSettings settings;

    public SystemWebSettings(SystemWebViewAdapter adapter, WebSettings settings) {
        this.adapter = adapter;
        this.settings = settings;
    }

    @Override
    public void setSaveFormData(boolean value) {
        settings.setSaveFormData(value);
    }

    @Override
    public void setCacheMode(int value) {
        settings.setCacheMode(value);
    }

    @Override
    public void setRenderPriority(RenderPriority value) {
        settings.setRenderPriority(value);
    }

    @Override
    public void setDatabaseEnabled(boolean value) {
        settings.setDatabaseEnabled(value);
    }

    @Override
    public void setSupportZoom(boolean value) {
        settings.setSupportZoom(value);
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm value) {
        settings.setLayoutAlgorithm(value);
    }

    @Override
    public void setUseWideViewPort(boolean value) {
        settings.setUseWideViewPort(value);
    }

    @Override
    public void setLoadWithOverviewMode(boolean value) {
        settings.setLoadWithOverviewMode(value);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean value) {
        settings.setJavaScriptCanOpenWindowsAutomatically(value);
    }

    /**
     * The mode int is passed on as given, with no range check here.
     */
    @Override
    public void setMixedContentMode(int value) {
        settings.setMixedContentMode(value);
    }

    @Override
    public void setGeolocationEnabled(boolean value) {
        settings.setGeolocationEnabled(value);
    }

    @Override
    public void setDomStorageEnabled(boolean value) {
        settings.setDomStorageEnabled(value);
    }

    /**
     * These getters answer the platform's current values, unlike the base's fixed false or null.
     */
    @Override
    public boolean getDomStorageEnabled() {
        return settings.getDomStorageEnabled();
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return settings.getJavaScriptEnabled();
    }

    @Override
    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    /**
     * Pairs with getUserAgentString, so a value set here is read back from the platform object.
     */
    @Override
    public void setUserAgentString(String value) {
        settings.setUserAgentString(value);
    }
}
