package gz.calrovia.lsecg.logic.share.manager;

import android.content.Context;

/**
 * Records that a share went out.
 */
public interface ShareEventHandler {
    void addShareEvent(Context context);
}
