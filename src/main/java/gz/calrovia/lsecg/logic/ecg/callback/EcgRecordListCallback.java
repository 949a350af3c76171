package gz.calrovia.lsecg.logic.ecg.callback;

import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

import java.util.List;

/**
 * ECG records read from the local database.
 */
public interface EcgRecordListCallback {

    void onLoaded(List<EcgRecord> records);
}
