/*
 * A single shared instance builds the event extras and hands them to the app's event report
 * manager; callers reach it through getInstance.
 */
package gz.calrovia.lsecg.logic.share.manager;

import android.content.Context;

import gz.calrovia.lsecg.logic.LogicServices;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a finished share as the event "share_success" with the share's transaction id.
 */
public class ShareReportUtil {
    private static final ShareReportUtil sInstance = new ShareReportUtil();

    public static ShareReportUtil getInstance() {
        return sInstance;
    }

    public void reportShareEvent(Context context) {
        Map<String, Object> extras = new HashMap<>();
        // The transaction is read when the report is made, so it is whatever ShareManager holds at
        // that moment.
        extras.put("transaction", ShareManager.getTransaction());
        LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                "share_success", extras, null, null, null);
    }
}
