package gz.calrovia.lsecg.logic.ecg.module;

import java.util.List;

/**
 * One packet of a real-time measurement as the screen shows it: the heart rate, the samples and
 * their rate, and the band's time of the packet (seconds).
 */
public class EcgRealtimeData {
    private int heart;
    private int ecgRate;
    private long utc;
    private byte[] dataSource;
    private List<Integer> dataIntList;

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public int getEcgRate() {
        return ecgRate;
    }

    public void setEcgRate(int ecgRate) {
        this.ecgRate = ecgRate;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public byte[] getDataSource() {
        return dataSource;
    }

    public void setDataSource(byte[] dataSource) {
        this.dataSource = dataSource;
    }

    public List<Integer> getDataIntList() {
        return dataIntList;
    }

    public void setDataIntList(List<Integer> dataIntList) {
        this.dataIntList = dataIntList;
    }

    /** Index of the R wave (the highest sample) in this packet; -1 when it has no samples. */
    public int getRWaveIndex() {
        int index = -1;
        if (dataIntList != null) {
            for (int i = 0; i < dataIntList.size(); i++) {
                if (index < 0 || dataIntList.get(i) > dataIntList.get(index)) {
                    index = i;
                }
            }
        }
        return index;
    }
}
