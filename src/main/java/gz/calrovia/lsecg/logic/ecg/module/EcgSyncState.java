/*
 * Lists the reasons a record pull from the band can stop. Each reason pairs a fixed numeric code
 * from 1 to 4 with a readable message, and the two getters expose them.
 */
package gz.calrovia.lsecg.logic.ecg.module;

/**
 * Why pulling ECG records from the band stopped.
 */
public enum EcgSyncState {
    NO_DEVICE(1, "No band is bound"),
    NO_SUPPORT_DEVICE(2, "The bound band does not record ECG"),
    NO_CONNECT(3, "The band is not connected"),
    SEND_FAIL(4, "The band did not take the request");

    private final int errorCode;
    private final String errorMsg;

    EcgSyncState(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
