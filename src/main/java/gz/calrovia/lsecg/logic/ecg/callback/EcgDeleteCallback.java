package gz.calrovia.lsecg.logic.ecg.callback;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

/**
 * The result of deleting an ECG record.
 */
public interface EcgDeleteCallback extends LogicCallback {

    void onDeleteSuccess();

    void onDeleteFail(int errorCode, String errorMsg);
}
