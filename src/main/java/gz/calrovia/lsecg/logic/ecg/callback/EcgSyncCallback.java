package gz.calrovia.lsecg.logic.ecg.callback;

import gz.calrovia.lsecg.logic.ecg.module.EcgSyncState;

/**
 * Progress of pulling ECG records from the band (EcgManager.syncForBleEcg). Either onSyncSuccess
 * or onSyncState ends a pull.
 */
public interface EcgSyncCallback {

    /** Every record the band sent has arrived and was analysed. */
    void onSyncSuccess();

    /** {@code finish} of {@code total} records have arrived and were analysed. */
    void onSyncProgress(int finish, int total);

    /** The pull stopped for the given reason. */
    void onSyncState(EcgSyncState syncState);
}
