package gz.calrovia.lsecg.logic.file.manager;

/**
 * Result of FileManager.upload. The callbacks run on the upload thread.
 */
public interface FileUploadListener {
    /**
     * fileName is the uploaded file's name and url where the server keeps it.
     */
    void onUploadSuccess(String fileName, String url);

    void onUploadFailed(String errMsg, int errCode);
}
