/*
 * Receives ECG events built from the ble package's beans, with separate callbacks for measurement
 * status, sample data, a summary of results and data updates.
 */
package gz.calrovia.lsecg.logic.ecg;

import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;

public interface EcgDataListener {

    void onEcgStatus(PedometerEcgStatus ecgStatus);

    void onEcgData(PedometerEcgData ecgData);

    /** 扫描结果汇总 */
    void onEcgSummary(PedometerEcgSummaryData ecgSummaryData);

    void onEcgDataUpdate(PedometerEcgData ecgData);

}
