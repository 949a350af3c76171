/*
 * Holds the ShowTipsView request fields that fastjson fills from the page's JSON: an optional
 * overlay color, an id, a content URL and a close request token. Setters return the instance so
 * calls can be chained.
 */
package gz.calrovia.lsecg.logic.webview.handler.entity;

import android.support.annotation.Nullable;

import gz.calrovia.lsecg.logic.webview.base.JsEntity;

public class JsTipsData extends JsEntity {
    public static final String DEFAULT_CLOSE_REQUEST_TOKEN = "DefaultCloseRequestToken";
    /**
     * Null when the request has no color, in which case no overlay color is applied to the dialog.
     */
    private JsColor color;
    String id;
    String contentUrl;
    /**
     * Keeps DEFAULT_CLOSE_REQUEST_TOKEN when the JSON omits the field, because the initializer
     * runs before fastjson sets any properties.
     */
    String closeRequestToken = DEFAULT_CLOSE_REQUEST_TOKEN;

    @Nullable
    public JsColor getColor() {
        return color;
    }

    public JsTipsData setColor(JsColor color) {
        this.color = color;
        return this;
    }

    /**
     * Returns false for every instance, so this entity never marks itself invalid.
     */
    @Override
    public boolean isInvalid() {
        return false;
    }

    public String getId() {
        return id;
    }

    public JsTipsData setId(String id) {
        this.id = id;
        return this;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public JsTipsData setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public String getCloseRequestToken() {
        return closeRequestToken;
    }

    public JsTipsData setCloseRequestToken(String closeRequestToken) {
        this.closeRequestToken = closeRequestToken;
        return this;
    }
}
