package gz.calrovia.lsecg.logic.file.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

/**
 * Where a file goes up: the path of the file service with the common parameters (token) and the
 * file's name. The file itself is the raw body FileManager sends.
 */
public class UploadFileRequest extends BaseAppRequest {
    public UploadFileRequest(String fileName) {
        setmMethod(METHOD_POST);
        addUrlParams("fileName", fileName);
    }
}
