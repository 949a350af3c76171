package gz.calrovia.lsecg.logic.ecg.callback;

import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

import java.util.List;

/**
 * A page of locally stored ECG records (EcgManager.loadMore).
 */
public interface EcgLoadListener {

    void onRecordsLoaded(List<EcgRecord> records);

    /** No more records (code -11) or the load failed. */
    void onLoadFailed(int errorCode, String errorMsg);
}
