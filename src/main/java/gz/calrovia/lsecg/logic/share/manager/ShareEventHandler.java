package gz.calrovia.lsecg.logic.share.manager;

import android.content.Context;

/**
 * Records that a share was completed (e.g. when WeChat reports a successful share).
 */
public interface ShareEventHandler {
    void addShareEvent(Context context);
}
