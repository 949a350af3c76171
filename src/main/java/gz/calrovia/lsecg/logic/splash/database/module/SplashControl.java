package gz.calrovia.lsecg.logic.splash.database.module;

/**
 * How often one splash was shown to one user: a row of the splash control table (SplashControlDao),
 * one per user id and splash id. lastShowTime is epoch milliseconds.
 */
public class SplashControl {
    private Long id;
    private long userId;
    private long splashId;
    private int showCount;
    private long lastShowTime;

    public SplashControl() {
    }

    public SplashControl(Long id, long userId, long splashId, int showCount, long lastShowTime) {
        this.id = id;
        this.userId = userId;
        this.splashId = splashId;
        this.showCount = showCount;
        this.lastShowTime = lastShowTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getSplashId() {
        return splashId;
    }

    public void setSplashId(long splashId) {
        this.splashId = splashId;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }
}
