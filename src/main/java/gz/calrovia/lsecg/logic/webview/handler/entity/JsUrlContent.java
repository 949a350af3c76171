/*
 * Holds a share request that fastjson reads from a page's JSON, plus a bitmap that only native
 * code fills.
 */
package gz.calrovia.lsecg.logic.webview.handler.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import gz.calrovia.lsecg.logic.webview.base.JsEntity;

/**
 * A web page a page asks to share: its address, title, description and the address of its
 * thumbnail (loaded into bitmap before sharing).
 */
public class JsUrlContent extends JsEntity {
    private String url;
    private String title;
    private String desc;
    private String imgUrl;
    /**
     * The bitmap is excluded from fastjson in both directions, on the field and on both accessors.
     * A page's JSON can never set it, and serialized output never carries it.
     */
    @JSONField(serialize = false, deserialize = false)
    private Bitmap bitmap;

    @Override
    public boolean isInvalid() {
        // Only the address is required. A missing title, description or image still leaves the
        // content usable, while a null or empty url makes it invalid.
        return TextUtils.isEmpty(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @JSONField(serialize = false, deserialize = false)
    public Bitmap getBitmap() {
        return bitmap;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
