package gz.calrovia.lsecg.logic.splash.dto;

import android.text.TextUtils;

/**
 * One splash entry of the server's splash list. type 2 is the ad entry SplashManager adds itself.
 * Times are epoch milliseconds.
 */
public class SplashInfo {
    private Long id;
    private String appName;
    private String img;
    /**
     * Seconds the splash stays before the app goes on.
     */
    private int time;
    private String title;
    private String url;
    private Long onlineTimeSetting;
    private Long offlineTimeSetting;
    private Long created;
    /**
     * Daily show cap; 0 means no cap.
     */
    private int count;
    private int type;

    public SplashInfo() {
    }

    public SplashInfo(Long id, String appName, String img, int time, String title, String url,
                      Long onlineTimeSetting, Long offlineTimeSetting, Long created, int count) {
        this.id = id;
        this.appName = appName;
        this.img = img;
        this.time = time;
        this.title = title;
        this.url = url;
        this.onlineTimeSetting = onlineTimeSetting;
        this.offlineTimeSetting = offlineTimeSetting;
        this.created = created;
        this.count = count;
    }

    /**
     * An entry is valid when it has an id and its window does not end before it starts; with
     * needImage it must also name an image.
     */
    public boolean isValid(boolean needImage) {
        if (id == null || id <= 0) {
            return false;
        }
        if (onlineTimeSetting == null || offlineTimeSetting == null || offlineTimeSetting < onlineTimeSetting) {
            return false;
        }
        return !needImage || !TextUtils.isEmpty(img);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Long getOnlineTimeSetting() {
        return onlineTimeSetting;
    }

    public void setOnlineTimeSetting(Long onlineTimeSetting) {
        this.onlineTimeSetting = onlineTimeSetting;
    }

    public Long getOfflineTimeSetting() {
        return offlineTimeSetting;
    }

    public void setOfflineTimeSetting(Long offlineTimeSetting) {
        this.offlineTimeSetting = offlineTimeSetting;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAdType() {
        return type;
    }

    public String getImageUrl() {
        return img;
    }

    /**
     * The page a tap on the splash opens.
     */
    public String getSplashUrl() {
        return url;
    }

    public String getLinkUrl() {
        return url;
    }

    public int getCountdown() {
        return time;
    }

    @Override
    public String toString() {
        return "SplashInfo{id=" + id + ", appName=" + appName + ", title=" + title + ", type=" + type
                + ", online=" + onlineTimeSetting + ", offline=" + offlineTimeSetting + ", count=" + count + "}";
    }
}
