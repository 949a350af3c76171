/*
 * Reports whether the current session counts as a test account: a debug build, one fixed login
 * user id, or a login user whose name contains the "..test.." marker.
 */
package gz.calrovia.lsecg.utils;

import android.text.TextUtils;

import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.component.usermanager.UserManager;

import gz.calrovia.lsecg.application.CalroviaApplication;

public class TestAccountUtils {

    public static boolean isTestAccount() {
        String userName = "";
        // With no logged-in user the name stays empty, and only the first two conditions can
        // match.
        if (UserManager.getInstance().getLoginUser() != null) {
            userName = UserManager.getInstance().getLoginUser().getName();
        }
        return AppConfig.isDebugMode()
                // 固定的测试用户id
                || CalroviaApplication.getLoginUserId2() == 25439400L
                || (!TextUtils.isEmpty(userName) && userName.contains("..test.."));
    }
}
