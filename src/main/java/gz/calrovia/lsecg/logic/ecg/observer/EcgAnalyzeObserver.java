package gz.calrovia.lsecg.logic.ecg.observer;

import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

/**
 * Told of each record whose raw data has arrived and was analysed (EcgManager
 * addEcgAnalyzeCompleteObserver).
 */
public interface EcgAnalyzeObserver {

    void onRecordSynced(EcgRecord record);
}
