package gz.calrovia.lsecg.logic.ecg.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ECG measurement (table ECG_RECORD): its summary, where its raw samples are (the local file
 * named by the id, the uploaded copy at rawDataUrl, checked by rawDataFileMd5) and the best 3 s
 * strip found by the analysis. Two records are equal when their ids are; the natural order is
 * newest measure time first.
 */
public class EcgRecord implements Serializable, Comparable<EcgRecord> {
    private static final long serialVersionUID = 1L;
    /** Default chart gain levels: 2 gives 25 mm/s and 10 mm/mV. */
    private static final int DEFAULT_ZOOM = 2;
    private static final int DEFAULT_RATE = 250;

    private String id;
    private long userId;
    private String deviceId;
    private long measureTime;
    private long endTime;
    private int avgHeartRate;
    private int heartAge;
    private int hrv;
    private int rate;
    private int amount;
    private int currentAnalyzeSize;
    private int dataSource;
    private int diagnosis;
    private boolean complete;
    private boolean isUpload;
    private boolean deleted;
    private long created;
    private long updated;
    private String rawDataUrl;
    private String rawDataFileMd5;
    private String bestEcgData;
    private int ecgType;
    private String bitId;

    /** Chart gain levels chosen on screen for an export; not stored. */
    public int zoomX = DEFAULT_ZOOM;
    public int zoomY = DEFAULT_ZOOM;

    public EcgRecord() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getHeartAge() {
        return heartAge;
    }

    public void setHeartAge(int heartAge) {
        this.heartAge = heartAge;
    }

    public int getHrv() {
        return hrv;
    }

    public void setHrv(int hrv) {
        this.hrv = hrv;
    }

    /** Samples per second. */
    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /** Seconds between two samples (1 / rate; 250 samples per second when no rate is known). */
    public float getRateTime() {
        return 1.0f / (rate > 0 ? rate : DEFAULT_RATE);
    }

    /** Bytes of raw data the band announced. */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** Bytes of raw data received so far. */
    public int getCurrentAnalyzeSize() {
        return currentAnalyzeSize;
    }

    public void setCurrentAnalyzeSize(int currentAnalyzeSize) {
        this.currentAnalyzeSize = currentAnalyzeSize;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    /** The measurement's result; 0 is normal. */
    public int getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(int diagnosis) {
        this.diagnosis = diagnosis;
    }

    public boolean isAbnormal() {
        return diagnosis != 0;
    }

    /** All raw data has arrived and was analysed. */
    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public String getRawDataUrl() {
        return rawDataUrl;
    }

    public void setRawDataUrl(String rawDataUrl) {
        this.rawDataUrl = rawDataUrl;
    }

    public String getRawDataFileMd5() {
        return rawDataFileMd5;
    }

    public void setRawDataFileMd5(String rawDataFileMd5) {
        this.rawDataFileMd5 = rawDataFileMd5;
    }

    /** The best 3 s strip as "s1,s2,...," (see EcgConfig.samplesToString). */
    public String getBestEcgData() {
        return bestEcgData;
    }

    public void setBestEcgData(String bestEcgData) {
        this.bestEcgData = bestEcgData;
    }

    /** The best 3 s strip as samples; empty when there is none. */
    public List<Integer> getBestEcgDataList() {
        List<Integer> samples = new ArrayList<>();
        if (bestEcgData == null) {
            return samples;
        }
        for (String s : bestEcgData.split(",")) {
            s = s.trim();
            if (!s.isEmpty()) {
                samples.add(Integer.parseInt(s));
            }
        }
        return samples;
    }

    /** 0: one measurement file; 1: a continuous measurement kept as 30-minute bits (see bitId). */
    public int getEcgType() {
        return ecgType;
    }

    public void setEcgType(int ecgType) {
        this.ecgType = ecgType;
    }

    /** The ecgId of the bits of a continuous measurement. */
    public String getBitId() {
        return bitId;
    }

    public void setBitId(String bitId) {
        this.bitId = bitId;
    }

    public int getZoomX() {
        return zoomX;
    }

    public void setZoomX(int zoomX) {
        this.zoomX = zoomX;
    }

    public int getZoomY() {
        return zoomY;
    }

    public void setZoomY(int zoomY) {
        this.zoomY = zoomY;
    }

    @Override
    public int compareTo(EcgRecord other) {
        return measureTime == other.measureTime ? 0 : (measureTime > other.measureTime ? -1 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EcgRecord)) {
            return false;
        }
        String otherId = ((EcgRecord) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "EcgRecord{id=" + id + ", userId=" + userId + ", deviceId=" + deviceId
                + ", measureTime=" + measureTime + ", endTime=" + endTime + ", hr=" + avgHeartRate
                + ", rate=" + rate + ", amount=" + amount + ", analyzed=" + currentAnalyzeSize
                + ", complete=" + complete + ", upload=" + isUpload + ", deleted=" + deleted
                + ", ecgType=" + ecgType + ", rawDataUrl=" + rawDataUrl + "}";
    }
}
