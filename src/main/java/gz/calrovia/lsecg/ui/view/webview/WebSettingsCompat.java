/*
 * Fills in the WebSettings methods with setters that drop their value and getters that answer
 * false, 0 or null, so an engine's settings class extends it and overrides only the calls it
 * passes through. Code holding a WebSettingsCompat gets one type for the system and X5 engines;
 * which calls take effect depends on the subclass behind it.
 */
package gz.calrovia.lsecg.ui.view.webview;

import android.webkit.WebSettings;

/**
 * The settings of an LSWebView, whichever engine (system or X5) runs it, in the platform's
 * WebSettings shape so callers can use either. This base passes nothing on: a setting that an
 * engine's subclass does not override is left at the engine's own value, and its getter answers
 * the type's default.
 */
public abstract class WebSettingsCompat extends WebSettings {

    /**
     * A setter here drops its value and leaves the page as it is; a subclass has to override it to
     * reach the engine.
     */
    @Override public void setNavDump(boolean value) {}
    /**
     * Getters answer a fixed value, not what the engine uses, so a setting cannot be read back
     * through this base.
     */
    @Override public boolean getNavDump() { return false; }
    @Override public void setSupportZoom(boolean value) {}
    @Override public boolean supportZoom() { return false; }
    @Override public void setMediaPlaybackRequiresUserGesture(boolean value) {}
    @Override public boolean getMediaPlaybackRequiresUserGesture() { return false; }
    @Override public void setBuiltInZoomControls(boolean value) {}
    @Override public boolean getBuiltInZoomControls() { return false; }
    @Override public void setDisplayZoomControls(boolean value) {}
    @Override public boolean getDisplayZoomControls() { return false; }
    @Override public void setAllowFileAccess(boolean value) {}
    @Override public boolean getAllowFileAccess() { return false; }
    @Override public void setAllowContentAccess(boolean value) {}
    @Override public boolean getAllowContentAccess() { return false; }
    @Override public void setLoadWithOverviewMode(boolean value) {}
    @Override public boolean getLoadWithOverviewMode() { return false; }
    /**
     * Each setter and getter pair below keeps that rule unless a subclass overrides it.
     */
    @Override public void setEnableSmoothTransition(boolean value) {}
    @Override public boolean enableSmoothTransition() { return false; }
    @Override public void setUseWebViewBackgroundForOverscrollBackground(boolean value) {}
    @Override public boolean getUseWebViewBackgroundForOverscrollBackground() { return false; }
    @Override public void setSaveFormData(boolean value) {}
    @Override public boolean getSaveFormData() { return false; }
    @Override public void setSavePassword(boolean value) {}
    @Override public boolean getSavePassword() { return false; }
    /**
     * Text zoom answers 0, not a percentage, so code that scales by getTextZoom gets 0 unless a
     * subclass overrides it.
     */
    @Override public void setTextZoom(int value) {}
    @Override public int getTextZoom() { return 0; }
    @Override public void setAcceptThirdPartyCookies(boolean value) {}
    @Override public boolean getAcceptThirdPartyCookies() { return false; }
    @Override public void setDefaultZoom(ZoomDensity value) {}
    /**
     * Enum and object getters answer null, so a caller checks for null before using the value, for
     * example before calling name() on it.
     */
    @Override public ZoomDensity getDefaultZoom() { return null; }
    @Override public void setLightTouchEnabled(boolean value) {}
    @Override public boolean getLightTouchEnabled() { return false; }
    /**
     * setUserAgent takes the int form and getUserAgent answers 0 for it; the string form goes
     * through setUserAgentString and getUserAgentString.
     */
    @Override public void setUserAgent(int value) {}
    @Override public int getUserAgent() { return 0; }
    @Override public void setUseWideViewPort(boolean value) {}
    @Override public boolean getUseWideViewPort() { return false; }
    @Override public void setSupportMultipleWindows(boolean value) {}
    @Override public boolean supportMultipleWindows() { return false; }
    @Override public void setLayoutAlgorithm(LayoutAlgorithm value) {}
    @Override public LayoutAlgorithm getLayoutAlgorithm() { return null; }
    /**
     * Font family getters answer null, not a font name.
     */
    @Override public void setStandardFontFamily(String value) {}
    @Override public String getStandardFontFamily() { return null; }
    @Override public void setFixedFontFamily(String value) {}
    @Override public String getFixedFontFamily() { return null; }
    @Override public void setSansSerifFontFamily(String value) {}
    @Override public String getSansSerifFontFamily() { return null; }
    @Override public void setSerifFontFamily(String value) {}
    @Override public String getSerifFontFamily() { return null; }
    @Override public void setCursiveFontFamily(String value) {}
    @Override public String getCursiveFontFamily() { return null; }
    @Override public void setFantasyFontFamily(String value) {}
    @Override public String getFantasyFontFamily() { return null; }
    /**
     * Font size getters answer 0; a subclass that passes setDefaultFontSize on also has to
     * override getDefaultFontSize to read the value back.
     */
    @Override public void setMinimumFontSize(int value) {}
    @Override public int getMinimumFontSize() { return 0; }
    @Override public void setMinimumLogicalFontSize(int value) {}
    @Override public int getMinimumLogicalFontSize() { return 0; }
    @Override public void setDefaultFontSize(int value) {}
    @Override public int getDefaultFontSize() { return 0; }
    @Override public void setDefaultFixedFontSize(int value) {}
    @Override public int getDefaultFixedFontSize() { return 0; }
    @Override public void setLoadsImagesAutomatically(boolean value) {}
    @Override public boolean getLoadsImagesAutomatically() { return false; }
    @Override public void setBlockNetworkImage(boolean value) {}
    @Override public boolean getBlockNetworkImage() { return false; }
    @Override public void setBlockNetworkLoads(boolean value) {}
    @Override public boolean getBlockNetworkLoads() { return false; }
    /**
     * The JavaScript, file access and storage setters from here to setDomStorageEnabled also drop
     * their values unless a subclass overrides them one by one; overriding a setter does not
     * override its getter, which is a separate method.
     */
    @Override public void setJavaScriptEnabled(boolean value) {}
    @Override public void setAllowUniversalAccessFromFileURLs(boolean value) {}
    @Override public void setAllowFileAccessFromFileURLs(boolean value) {}
    @Override public void setPluginsEnabled(boolean value) {}
    @Override public void setPluginState(PluginState value) {}
    @Override public void setDatabasePath(String value) {}
    @Override public void setGeolocationDatabasePath(String value) {}
    @Override public void setDatabaseEnabled(boolean value) {}
    @Override public void setDomStorageEnabled(boolean value) {}
    /**
     * The getters for the settings above sit apart from their setters; each answers false or null
     * here.
     */
    @Override public boolean getDomStorageEnabled() { return false; }
    @Override public String getDatabasePath() { return null; }
    @Override public boolean getDatabaseEnabled() { return false; }
    @Override public void setGeolocationEnabled(boolean value) {}
    @Override public boolean getJavaScriptEnabled() { return false; }
    @Override public boolean getAllowUniversalAccessFromFileURLs() { return false; }
    @Override public boolean getAllowFileAccessFromFileURLs() { return false; }
    @Override public boolean getPluginsEnabled() { return false; }
    @Override public PluginState getPluginState() { return null; }
    @Override public void setJavaScriptCanOpenWindowsAutomatically(boolean value) {}
    @Override public boolean getJavaScriptCanOpenWindowsAutomatically() { return false; }
    @Override public void setDefaultTextEncodingName(String value) {}
    @Override public String getDefaultTextEncodingName() { return null; }
    /**
     * The user agent string is null here; a subclass that reads the engine's agent overrides this.
     */
    @Override public void setUserAgentString(String value) {}
    @Override public String getUserAgentString() { return null; }
    @Override public void setNeedInitialFocus(boolean value) {}
    @Override public void setRenderPriority(RenderPriority value) {}
    /**
     * Cache mode and mixed content mode answer 0, a fixed int rather than a mode read from the
     * engine.
     */
    @Override public void setCacheMode(int value) {}
    @Override public int getCacheMode() { return 0; }
    @Override public void setMixedContentMode(int value) {}
    @Override public int getMixedContentMode() { return 0; }
    @Override public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean value) {}
    @Override public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() { return false; }
    @Override public void setOffscreenPreRaster(boolean value) {}
    @Override public boolean getOffscreenPreRaster() { return false; }
    @Override public void setSafeBrowsingEnabled(boolean value) {}
    @Override public boolean getSafeBrowsingEnabled() { return false; }
    /**
     * The last settings follow the same rule: the value is dropped and a fixed 0 or false is
     * answered.
     */
    @Override public void setDisabledActionModeMenuItems(int value) {}
    @Override public int getDisabledActionModeMenuItems() { return 0; }
}
