/*
 * Holds the navigation bar text that a page asks for, and marks it unusable when neither part was
 * set.
 */
package gz.calrovia.lsecg.logic.webview.handler.entity;

import android.text.TextUtils;

import gz.calrovia.lsecg.logic.webview.base.JsEntity;

/**
 * The navigation bar title a page sets, with an optional subtitle under it.
 */
public class JsTitle extends JsEntity {
    private String title;
    private String subTitle;

    @Override
    public boolean isInvalid() {
        // An empty title "" still counts as given, because only null is rejected. A null title
        // with the subtitle "Help" is also valid.
        return title == null && TextUtils.isEmpty(subTitle);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
