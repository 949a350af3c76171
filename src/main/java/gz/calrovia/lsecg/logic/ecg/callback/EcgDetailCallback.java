package gz.calrovia.lsecg.logic.ecg.callback;

import gz.calrovia.lsecg.logic.ecg.module.EcgDetailsData;

/**
 * The samples of a record or bit, read from its file or downloaded.
 */
public interface EcgDetailCallback {

    void onLoadSuccess(EcgDetailsData detailsData);

    void onLoadFail(int errorCode, String errorMsg);
}
