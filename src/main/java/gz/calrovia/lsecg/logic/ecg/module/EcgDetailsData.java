package gz.calrovia.lsecg.logic.ecg.module;

import java.util.List;

/**
 * Raw ECG samples of a record: a chunk as the band sends it (data, with number = chunks still to
 * come) or a whole record file as read back (data, and the samples in dataIntList).
 */
public class EcgDetailsData {
    private String recordId;
    private long userId;
    private String deviceId;
    private long measureTime;
    private int number;
    private byte[] data;
    private List<Integer> dataIntList;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public List<Integer> getDataIntList() {
        return dataIntList;
    }

    public void setDataIntList(List<Integer> dataIntList) {
        this.dataIntList = dataIntList;
    }

    @Override
    public String toString() {
        return "EcgDetailsData{recordId=" + recordId + ", userId=" + userId + ", deviceId=" + deviceId
                + ", measureTime=" + measureTime + ", number=" + number + ", bytes="
                + (data == null ? 0 : data.length) + "}";
    }
}
