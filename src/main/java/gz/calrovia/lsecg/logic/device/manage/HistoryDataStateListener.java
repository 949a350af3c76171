/*
 * Callback that receives one HistoryDataNotify.HistoryDataState value through its single method.
 */
package gz.calrovia.lsecg.logic.device.manage;

import com.calrovia.component.devicemanager.bean.datareceive.HistoryDataNotify;

public interface HistoryDataStateListener {
    void onHistoryDataState(final HistoryDataNotify.HistoryDataState state);
}
