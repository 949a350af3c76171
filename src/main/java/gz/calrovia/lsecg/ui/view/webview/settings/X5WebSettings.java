/*
 * Adapts the app's engine-neutral settings calls to the X5 engine. Each override forwards its
 * value to the X5 WebSettings object passed to the constructor. Enum values from the platform side
 * are matched to X5's enums by constant name, and a null enum value is ignored, so the X5 setting
 * keeps its current value.
 */
package gz.calrovia.lsecg.ui.view.webview.settings;

import com.tencent.smtt.sdk.WebSettings;

import gz.calrovia.lsecg.ui.view.webview.WebSettingsCompat;
import gz.calrovia.lsecg.ui.view.webview.adapter.X5WebViewAdapter;

/**
 * The settings of an LSWebView run by the X5 engine: each setting the app makes is passed to X5's
 * settings object; the platform's enum values are handed on by name.
 */
public class X5WebSettings extends WebSettingsCompat {
    private final X5WebViewAdapter adapter;
    /**
     * X5's own settings object; every setter and getter here reads or writes it directly.
     */
    private final WebSettings settings;

    public X5WebSettings(X5WebViewAdapter adapter, WebSettings settings) {
        this.adapter = adapter;
        this.settings = settings;
    }

    @Override
    public void setSaveFormData(boolean value) {
        settings.setSaveFormData(value);
    }

    @Override
    public void setCacheMode(int value) {
        // X5 uses the platform's cache mode numbers.
        settings.setCacheMode(value);
    }

    @Override
    public void setRenderPriority(RenderPriority value) {
        if (value != null) {
            // Maps by constant name, so the platform constant must have an X5 constant of the same
            // name; otherwise valueOf throws IllegalArgumentException.
            settings.setRenderPriority(WebSettings.RenderPriority.valueOf(value.name()));
        }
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
        if (value == null) {
            return;
        }
        // X5 has no TEXT_AUTOSIZING; an algorithm it lacks leaves its own in place.
        for (WebSettings.LayoutAlgorithm algorithm : WebSettings.LayoutAlgorithm.values()) {
            if (algorithm.name().equals(value.name())) {
                settings.setLayoutAlgorithm(algorithm);
                return;
            }
        }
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

    @Override
    public void setMixedContentMode(int value) {
        // The mode number is passed on unchanged, with no mapping.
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

    @Override
    public boolean getJavaScriptEnabled() {
        // Read back from X5 each time, not cached here, so it reflects changes made directly on
        // X5's settings.
        return settings.getJavaScriptEnabled();
    }

    @Override
    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    @Override
    public void setUserAgentString(String value) {
        settings.setUserAgentString(value);
    }
}
