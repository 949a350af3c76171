package gz.calrovia.lsecg.logic.ecg.callback;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

import java.util.List;

/**
 * The result of syncing ECG records with the server (EcgManager.syncEcgRecordNewByService /
 * syncEcgRecordHistoryByService).
 */
public interface EcgDataListener extends LogicCallback {

    /** The records the server sent, now stored; null when there were none. */
    void onRecordsSynced(List<EcgRecord> records);

    void onSyncFailed(int errorCode, String errorMsg);
}
