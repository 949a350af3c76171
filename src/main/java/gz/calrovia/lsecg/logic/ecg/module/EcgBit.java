package gz.calrovia.lsecg.logic.ecg.module;

import java.io.Serializable;

/**
 * One 30-minute segment ("bit") of a continuous measurement (table ECG_BIT): the raw samples from
 * startTime to endTime, kept in the file ecgFilePath. The bits of one measurement share ecgId and
 * are numbered by bitSerialNo from 0.
 */
public class EcgBit implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String ecgId;
    private String deviceId;
    private int bitSerialNo;
    private long startTime;
    private long endTime;
    private String ecgFilePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEcgId() {
        return ecgId;
    }

    public void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getBitSerialNo() {
        return bitSerialNo;
    }

    public void setBitSerialNo(int bitSerialNo) {
        this.bitSerialNo = bitSerialNo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEcgFilePath() {
        return ecgFilePath;
    }

    public void setEcgFilePath(String ecgFilePath) {
        this.ecgFilePath = ecgFilePath;
    }

    @Override
    public String toString() {
        return "EcgBit{id=" + id + ", ecgId=" + ecgId + ", serialNo=" + bitSerialNo + ", startTime="
                + startTime + ", endTime=" + endTime + ", file=" + ecgFilePath + "}";
    }
}
