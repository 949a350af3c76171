package gz.calrovia.lsecg.logic.webview.handler.entity;

/**
 * One row of a page's navigation bar menu. imageUrl is a web address or "localImage://name" for
 * a bundled icon.
 */
public class MenuItem {
    private String title;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
