package gz.calrovia.lsecg.logic.updateapp.module;

/**
 * A newer app version offered by the server (read by Gson from the "versionInfo" config).
 */
public class AppUpdateInfo {
    private String version;
    /**
     * 1 shows the update dialog on the home screen.
     */
    private int tipType;
    /**
     * 1 is a forced update: the dialog cannot be cancelled.
     */
    private int updatedType;
    private String updatedContent;
    private String headImgUrl;
    /**
     * 1 downloads the APK in the app; otherwise the market or the browser opens.
     */
    private int gray;
    private String downloadUrl;
    private String url;
    private String apkMd5;

    public String getVersion() {
        return version;
    }

    public int getTipType() {
        return tipType;
    }

    public int getUpdatedType() {
        return updatedType;
    }

    public void setUpdatedType(int updatedType) {
        this.updatedType = updatedType;
    }

    public String getUpdatedContent() {
        return updatedContent;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getGray() {
        return gray;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getApkMd5() {
        return apkMd5;
    }
}
