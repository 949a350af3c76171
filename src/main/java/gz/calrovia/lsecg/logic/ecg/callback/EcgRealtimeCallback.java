package gz.calrovia.lsecg.logic.ecg.callback;

import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeState;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

/**
 * A real-time measurement (EcgManager.startRealtimeMeasure): its states, its samples as they
 * arrive, and the record made from it.
 */
public interface EcgRealtimeCallback {

    void onRealtimeState(EcgRealtimeState state);

    void onRealtimeData(EcgRealtimeData data);

    void onMeasureSucceed(EcgRecord record);
}
