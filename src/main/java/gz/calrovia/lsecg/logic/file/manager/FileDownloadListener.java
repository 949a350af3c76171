package gz.calrovia.lsecg.logic.file.manager;

/**
 * Progress and result of FileManager.downloadFile. The callbacks run on the download thread.
 */
public interface FileDownloadListener {
    void onDownloadStart();

    /**
     * count bytes of total have arrived; total is -1 when the server sends no length.
     */
    void onDownloading(long count, long total);

    /**
     * path is the saved file.
     */
    void onDownloadSuccess(String path);

    void onDownloadFailed(String errorMessage, int errorCode);

    void onDownloadCancel();
}
