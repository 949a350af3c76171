package gz.calrovia.lsecg.logic.share.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

/**
 * Result of ShareManager.getShareUrl.
 */
public interface ShareResultListener extends LogicCallback {
    /**
     * target is the share target passed to getShareUrl.
     */
    void onSuccess(String shareUrl, int target);

    void onFailure(int errorCode, String errorMsg);
}
