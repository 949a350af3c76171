package gz.calrovia.lsecg.logic.share.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

/**
 * The answer to ShareManager.getShareUrl: the URL of the share page and the target it is for
 * (ShareManager.TYPE_SHARE_TO_*), or the server's error.
 */
public interface ShareResultListener extends LogicCallback {
    void onSuccess(String shareUrl, int target);

    void onFailure(int code, String msg);
}
