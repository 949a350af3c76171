/*
 * Logic manager for home-screen popups: it hands app update info to the app update manager and
 * dismisses the single popup window it tracks. The static isBigBannerShow flag is shared across
 * instances and code, and a finishing dismissal clears it and records the dismissal time under the
 * logged-in user's home popup key.
 */
package gz.calrovia.lsecg.banner.manager;

import android.content.Intent;
import android.widget.PopupWindow;

import com.calrovia.utils.PreferenceHelper;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.logicmanager.RequestFailType;
import com.calrovia.commonlogic.protocolmanager.RequestProtocol;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.common.LSConstant;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.banner.module.HomeNotificationMsg;
import gz.calrovia.lsecg.logic.updateapp.module.AppUpdateInfo;
import gz.calrovia.lsecg.ui.activity.base.BaseFragmentActivity;
import gz.calrovia.lsecg.utils.PopupUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeNotificationManager extends BaseAppLogicManager {

    /**
     * Popup window currently tracked; dismissPopupWindow resets it to null once the window is
     * dismissed.
     */
    private PopupWindow mCurrentPopupWindow = null;

    private List<HomeNotificationMsg> currentSpBigList = new ArrayList<>();
    private List<HomeNotificationMsg> currentSpNotificationList = new ArrayList<>();
    private List<HomeNotificationMsg> currentSpAdSpaceList = new ArrayList<>();
    public static boolean isBigBannerShow = false;


    @Override
    protected void processFailResponse(RequestProtocol protocol, RequestFailType errorType,
                                       String errorMessage, Intent data) {
        // Only delegates to the base class, so failures get no handling of their own here.
        super.processFailResponse(protocol, errorType, errorMessage, data);
    }

    /**
     * 处理APP更新信息
     *
     * @param updateInfo APP更新信息
     * @param activity   上下文
     */
    public void showAppUpdateBanner(BaseFragmentActivity activity,
                                    AppUpdateInfo updateInfo) {
        // A null activity or null update info is ignored without any update prompt.
        if (updateInfo == null || activity == null) {
            return;
        }
        LogicServices.getInstance().getAppUpdateManager()
                .processAppUpdateInfo(updateInfo, activity);
    }

    public void dismissPopupWindow(String tag, boolean ignoreFinish) {
        // Nothing happens when no popup is tracked or it is not showing, and a tracked but hidden
        // window stays referenced.
        if (mCurrentPopupWindow != null && mCurrentPopupWindow.isShowing()) {
            PopupUtil.dismissPopupWindow(mCurrentPopupWindow);
            mCurrentPopupWindow = null;
            // With ignoreFinish true the window is closed, but the flag and the stored timestamp
            // stay unchanged.
            if(!ignoreFinish) {
                isBigBannerShow = false;
                // Stores the dismissal time in epoch milliseconds under a key that includes the
                // current user id.
                PreferenceHelper.saveLong(CalroviaApplication.getInstance(), LSConstant.getHomePopupTimeKey(), System.currentTimeMillis());
            }
        }
    }

}
