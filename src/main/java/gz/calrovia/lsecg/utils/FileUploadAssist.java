/*
 * Declares a member-less UploadState annotation that is kept only in source.
 */
package gz.calrovia.lsecg.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FileUploadAssist {
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadState {
    }

}
