/*
 * Routes incoming readings: one process-wide instance exposes a fixed proxy listener that callers
 * invoke, and the proxy either handles a reading itself or passes it to one replaceable listener
 * set by the app. Weight readings are checked for a measurement time inside an accepted window and
 * a positive weight, then stored through the weight data manager. Sleep readings go straight to
 * the sleep data manager. Every other callback is forwarded unchanged when a listener is set, and
 * dropped when none is.
 */
package com.calrovia.component.devicemanager.data;

import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
import com.calrovia.component.devicemanager.callback.DataReceiveListener;
import com.calrovia.component.devicemanager.bean.datareceive.AerobicData;
import com.calrovia.component.devicemanager.bean.datareceive.BadmintonData;
import com.calrovia.component.devicemanager.bean.datareceive.BasketballData;
import com.calrovia.component.devicemanager.bean.datareceive.BodyBuildingData;
import com.calrovia.component.devicemanager.bean.datareceive.CyclingData;
import com.calrovia.component.devicemanager.bean.datareceive.FootballData;
import com.calrovia.component.devicemanager.bean.datareceive.GamingData;
import com.calrovia.component.devicemanager.bean.datareceive.HRSectionStatisticData;
import com.calrovia.component.devicemanager.bean.datareceive.HealthWalkingData;
import com.calrovia.component.devicemanager.bean.datareceive.HeartRateData;
import com.calrovia.component.devicemanager.bean.datareceive.HistoryDataNotify;
import com.calrovia.component.devicemanager.bean.datareceive.MeasureData;
import com.calrovia.component.devicemanager.bean.datareceive.PingPongData;
import com.calrovia.component.devicemanager.bean.datareceive.RunningCalorieData;
import com.calrovia.component.devicemanager.bean.datareceive.RunningData;
import com.calrovia.component.devicemanager.bean.datareceive.SleepingData;
import com.calrovia.component.devicemanager.bean.datareceive.SportHeartRateData;
import com.calrovia.component.devicemanager.bean.datareceive.SwimmingData;
import com.calrovia.component.devicemanager.bean.datareceive.TrackMode;
import com.calrovia.component.devicemanager.bean.datareceive.VolleyballData;
import com.calrovia.component.devicemanager.bean.datareceive.WalkingData;
import com.calrovia.component.devicemanager.bean.datareceive.WeightData;
import com.calrovia.component.devicemanager.bean.datareceive.YogaData;
import com.calrovia.component.devicemanager.data.sleep.SleepDataManager;
import com.calrovia.component.devicemanager.data.weight.WeightDataManager;
import com.calrovia.component.devicemanager.data.weight.WeightDataStore;
import com.calrovia.component.devicemanager.database.entity.DeviceStatus;
import com.calrovia.component.devicemanager.manager.DeviceManager;

/**
 * Held as a lazily created singleton, so the proxy and the listener slot live on one shared
 * instance and every caller of getListenerProxy reaches the same forwarding target.
 */
public class DeviceDataReceiver {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees either null or a
     * fully constructed receiver.
     */
    private static volatile DeviceDataReceiver instance;
    /**
     * The single downstream listener. It is null until setDataListener is called, and each
     * forwarding callback checks for null and drops the reading in that case.
     */
    private DataReceiveListener dataListener;


    private DeviceDataReceiver() {

    }

    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
     * the second check inside the lock stops two threads that both saw null from creating two
     * receivers.
     */
    public static DeviceDataReceiver getInstance() {
        if (instance == null) {
            synchronized (DeviceDataReceiver.class) {
                if (instance == null) {
                    instance = new DeviceDataReceiver();
                }
            }
        }
        return instance;
    }
    /**
     * Returns the weight data manager singleton through its store interface. This is the same
     * object the proxy adds valid weight readings to.
     */
    public WeightDataStore getWeightDataManager(){
        return WeightDataManager.getInstance();
    }

    /**
     * Replaces any earlier listener rather than adding another one. Passing null stops all
     * forwarding, but weight and sleep readings are still stored because they never go to this
     * listener.
     */
    public void setDataListener(DataReceiveListener listener) {
        this.dataListener = listener;
    }

    /**
     * Created with the instance and never reassigned, so a reference taken from getListenerProxy
     * stays valid while the downstream listener changes behind it.
     */
    private DataReceiveListener listenerProxy = new DataReceiveListener() {


        @Override
        public void onReceiveWeightData(WeightData bodyFatData) {

            // Invalid readings are logged and discarded here, so the weight data manager only
            // receives non-null data with a positive weight and a measurement time inside the
            // window.
            if(isInvalidWeight(bodyFatData)){
                DeviceManager.getInstance().logDebug("illegal WeightData::"+bodyFatData);
                return;
            }
            WeightDataManager.getInstance().addBleWeightData(bodyFatData);
        }

        @Override
        public void onReceiveSleepingData(SleepingData sleepingData) {
            // Sleep readings are neither validated nor forwarded. The sleep data manager saves
            // them on its executor and notifies its own observers.
            SleepDataManager.getInstance().addBleSleepingData(sleepingData);
        }

        @Override
        public void onReceiveRunningData(RunningData runningData) {
            // From here on each callback follows the same pattern: check dataListener and pass the
            // argument through unchanged, or do nothing when no listener is set.
            if (dataListener != null)
                dataListener.onReceiveRunningData(runningData);
        }

        @Override
        public void onReceiveHealthWalking(HealthWalkingData healthWalkingData) {

            if (dataListener != null)
                dataListener.onReceiveHealthWalking(healthWalkingData);
        }

        @Override
        public void onReceiveSwimmingData(SwimmingData swimmingData) {
            if (dataListener != null)
                dataListener.onReceiveSwimmingData(swimmingData);
        }

        @Override
        public void onReceiveWalkingData(WalkingData walkingData) {

            if (dataListener != null)
                dataListener.onReceiveWalkingData(walkingData);
        }

        @Override
        public void onReceiveWalkingDataFromMobile(WalkingData walkingData) {
            if (dataListener != null)
                dataListener.onReceiveWalkingDataFromMobile(walkingData);
        }

        @Override
        public void onReceiveHeartRateData(HeartRateData heartRateData) {
            if (dataListener != null)
                dataListener.onReceiveHeartRateData(heartRateData);
        }


        @Override
        public void onReceiveSportHeartRateData(SportHeartRateData data) {
            if (dataListener != null)
                dataListener.onReceiveSportHeartRateData(data);
        }

        @Override
        public void onDeviceStatusChange(DeviceStatus deviceStatus) {
            if (dataListener != null)
                dataListener.onDeviceStatusChange(deviceStatus);
        }

        @Override
        public void onReceiveRunningCaloriesData(RunningCalorieData data) {
            if (dataListener != null)
                dataListener.onReceiveRunningCaloriesData(data);
        }

        @Override
        public void onReceiveHRSectionStatisticData(HRSectionStatisticData statisticData) {
            if (dataListener != null)
                dataListener.onReceiveHRSectionStatisticData(statisticData);
        }

        @Override
        public void onReceiveTrackMode(TrackMode mode) {
            if (dataListener != null)
                dataListener.onReceiveTrackMode(mode);

        }

        // The int is passed through as is, and its meaning is left to the listener.
        @Override
        public void onReceiveAerobicStartGps(int temp) {
            if (dataListener != null)
                dataListener.onReceiveAerobicStartGps(temp);
        }

        @Override
        public void onReceiveAerobicStartGpsFail() {
            if (dataListener != null)
                dataListener.onReceiveAerobicStartGpsFail();
        }

        @Override
        public void onReceiveAerobicStartRun(int aerobicType) {
            if (dataListener != null)
                dataListener.onReceiveAerobicStartRun(aerobicType);
        }

        @Override
        public void onReceiveAerobicEnd() {
            if (dataListener != null)
                dataListener.onReceiveAerobicEnd();
        }

        @Override
        public void onReceiveAerobicData(AerobicData aerobicData) {
            if (dataListener != null)
                dataListener.onReceiveAerobicData(aerobicData);
        }

        @Override
        public void onReceiveHistoryDataNotify(HistoryDataNotify historyDataNotify) {
            if (dataListener != null)
                dataListener.onReceiveHistoryDataNotify(historyDataNotify);

        }

        @Override
        public void onReceiveCyclingData(CyclingData data) {
            if (dataListener != null)
                dataListener.onReceiveCyclingData(data);
        }

        @Override
        public void onReceiveBodyBuildingData(BodyBuildingData data) {
            if (dataListener != null)
                dataListener.onReceiveBodyBuildingData(data);
        }

        @Override
        public void onReceiveBasketballData(BasketballData data) {
            if (dataListener != null)
                dataListener.onReceiveBasketballData(data);
        }

        @Override
        public void onReceiveFootballData(FootballData data) {
            if (dataListener != null)
                dataListener.onReceiveFootballData(data);
        }

        @Override
        public void onReceiveBadmintonData(BadmintonData data) {
            if (dataListener != null)
                dataListener.onReceiveBadmintonData(data);
        }

        @Override
        public void onReceiveVolleyballData(VolleyballData data) {
            if (dataListener != null)
                dataListener.onReceiveVolleyballData(data);
        }

        @Override
        public void onReceivePingPongData(PingPongData data) {
            if (dataListener != null)
                dataListener.onReceivePingPongData(data);
        }

        @Override
        public void onReceiveYogaData(YogaData data) {
            if (dataListener != null)
                dataListener.onReceiveYogaData(data);
        }

        @Override
        public void onReceiveGamingData(GamingData data) {
            if (dataListener != null)
                dataListener.onReceiveGamingData(data);
        }

        // The payload is typed as Object and forwarded without inspection.
        @Override
        public void onReceiveWatchGps(Object object) {
            if (dataListener != null)
                dataListener.onReceiveWatchGps(object);
        }

        @Override
        public void onReceiveWatchEcg(PedometerEcgData data) {
            if (dataListener != null)
                dataListener.onReceiveWatchEcg(data);
        }

        @Override
        public void onReceiveWatchSummaryEcg(PedometerEcgSummaryData data) {
            if (dataListener != null)
                dataListener.onReceiveWatchSummaryEcg(data);
        }

        @Override
        public void onReceiveWatchEcgRealtimeStatus(PedometerEcgStatus status) {
            if (dataListener != null)
                dataListener.onReceiveWatchEcgRealtimeStatus(status);
        }

        @Override
        public void onReceiveWatchRealtimeEcg(PedometerEcgData data) {
            if (dataListener != null)
                dataListener.onReceiveWatchRealtimeEcg(data);
        }
    };

    /**
     * Callers hand readings to this object rather than to the listener given to setDataListener.
     * The weight check and the weight and sleep storage above only happen for calls made through
     * it.
     */
    public DataReceiveListener getListenerProxy() {
        return listenerProxy;
    }


    /**
     * Measurement time is compared in seconds against the wall clock divided by 1000. Example:
     * with the clock at 1,700,000,000 s the upper bound is 1,700,003,600, so a reading stamped
     * 1,700,003,000 passes and one stamped 1,700,004,000 is rejected. A time equal to the lower
     * threshold is also rejected, because that comparison uses <=.
     */
    private boolean isInvalidMeasure(MeasureData body) {
        if (body == null) return true;
        // 测量时间须晚于 1356969600 秒，且不能超过当前时间一小时以上
        return body.getMeasurementTime() <= 1356969600L ||
                (System.currentTimeMillis() / 1000 + 3600) < body.getMeasurementTime();
    }

    /**
     * 体脂仪测量数据的测量时间须有效，且体重须大于 0
     */
    private boolean isInvalidWeight(WeightData data) {
        if (data == null) return true;
        // WeightData is passed here as MeasureData, so the shared time window applies to weight
        // readings as well.
        if (isInvalidMeasure(data)) return true;
        // Zero counts as invalid, not only negative weights.
        return data.getWeight() <= 0;
    }
}
