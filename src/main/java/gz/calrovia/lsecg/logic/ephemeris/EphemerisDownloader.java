package gz.calrovia.lsecg.logic.ephemeris;

import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.commonlogic.file.FilePathUtil;
import com.calrovia.foundation.preference.PreferenceStore;

import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.file.manager.FileDownloadListener;

import java.io.File;

/**
 * Downloads the GPS ephemeris file the band needs for a fast fix. A finished download records its
 * time (epoch ms) as "gps_spec"/"utc", the ephemeris time sent to the band with the file.
 */
public class EphemerisDownloader {
    public static final String PREFS = "gps_spec";
    public static final String KEY_UTC = "utc";
    private static final String FILE_NAME = "ephemeris.lsf";

    /**
     * utc is the ephemeris time the band holds (s), sent so the server can tell what changed.
     */
    public static void download(int utc, final FileDownloadListener listener) {
        File dir = new File(FilePathUtil.getPath("ephemeris"));
        dir.mkdirs();
        String url = ServerConfig.getEnvironment() + ServerConfig.getRequestPath("GetEphemerisRequest") + "?utc=" + utc;
        LogicServices.getInstance().getFileManager().downloadFile(url, new File(dir, FILE_NAME).getAbsolutePath(),
                new FileDownloadListener() {
                    @Override
                    public void onDownloadStart() {
                        listener.onDownloadStart();
                    }

                    @Override
                    public void onDownloading(long count, long total) {
                        listener.onDownloading(count, total);
                    }

                    @Override
                    public void onDownloadSuccess(String path) {
                        PreferenceStore.getInstance().putLong(PREFS, KEY_UTC, System.currentTimeMillis());
                        listener.onDownloadSuccess(path);
                    }

                    @Override
                    public void onDownloadFailed(String errorMessage, int errorCode) {
                        listener.onDownloadFailed(errorMessage, errorCode);
                    }

                    @Override
                    public void onDownloadCancel() {
                        listener.onDownloadCancel();
                    }
                });
    }
}
