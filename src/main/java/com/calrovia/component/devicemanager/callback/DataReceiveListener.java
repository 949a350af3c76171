/*
 * Declares one callback for each kind of measurement or event the device module hands to the app,
 * from scale weights and sleep to sport sessions, heart rate, GPS and ECG. Every method has an
 * empty default body, so an implementation overrides only the events it wants and the rest do
 * nothing. Nothing in the interface says which thread calls these methods or in what order they
 * arrive, so a listener should assume neither.
 */
package com.calrovia.component.devicemanager.callback;

import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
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
import com.calrovia.component.devicemanager.database.entity.DeviceStatus;

/**
 * 设备测量数据与状态的接收接口; a listener overrides the events it takes, the others are dropped.
 */
public interface DataReceiveListener {

    default void onReceiveWeightData(WeightData data) {
    }

    default void onReceiveSleepingData(SleepingData data) {
    }

    default void onReceiveRunningData(RunningData data) {
    }

    default void onReceiveHealthWalking(HealthWalkingData data) {
    }

    default void onReceiveSwimmingData(SwimmingData data) {
    }

    /**
     * Shares WalkingData with onReceiveWalkingDataFromMobile below, so only the method called, not
     * the object, tells a listener whether the steps came from the phone pedometer.
     */
    default void onReceiveWalkingData(WalkingData data) {
    }

    /** 手机计步器产生的步数 */
    default void onReceiveWalkingDataFromMobile(WalkingData data) {
    }

    default void onReceiveHeartRateData(HeartRateData data) {
    }

    /**
     * Heart rate taken during sport has its own method and type, separate from
     * onReceiveHeartRateData.
     */
    default void onReceiveSportHeartRateData(SportHeartRateData data) {
    }

    /**
     * Status changes arrive as the DeviceStatus database entity, not as one of the datareceive
     * beans.
     */
    default void onDeviceStatusChange(DeviceStatus status) {
    }

    default void onReceiveRunningCaloriesData(RunningCalorieData data) {
    }

    default void onReceiveHRSectionStatisticData(HRSectionStatisticData data) {
    }

    default void onReceiveTrackMode(TrackMode data) {
    }

    /**
     * The aerobic start events pass only an int sport type, and the GPS fail and end events pass
     * nothing, so a listener that needs to know which session ended must track that itself.
     */
    default void onReceiveAerobicStartGps(int sportType) {
    }

    default void onReceiveAerobicStartGpsFail() {
    }

    default void onReceiveAerobicStartRun(int sportType) {
    }

    default void onReceiveAerobicEnd() {
    }

    default void onReceiveAerobicData(AerobicData data) {
    }

    default void onReceiveHistoryDataNotify(HistoryDataNotify data) {
    }

    /**
     * Each sport has its own method and data type; another sport can be added as a new default
     * method without breaking existing listeners.
     */
    default void onReceiveCyclingData(CyclingData data) {
    }

    default void onReceiveBodyBuildingData(BodyBuildingData data) {
    }

    default void onReceiveBasketballData(BasketballData data) {
    }

    default void onReceiveFootballData(FootballData data) {
    }

    default void onReceiveBadmintonData(BadmintonData data) {
    }

    default void onReceiveVolleyballData(VolleyballData data) {
    }

    default void onReceivePingPongData(PingPongData data) {
    }

    default void onReceiveYogaData(YogaData data) {
    }

    default void onReceiveGamingData(GamingData data) {
    }

    /**
     * Watch GPS data is typed as Object, so an implementation has to check and cast it itself.
     */
    default void onReceiveWatchGps(Object data) {
    }

    /**
     * Stored and realtime ECG samples share PedometerEcgData, so onReceiveWatchEcg and
     * onReceiveWatchRealtimeEcg are told apart only by which one is called.
     */
    default void onReceiveWatchEcg(PedometerEcgData data) {
    }

    default void onReceiveWatchSummaryEcg(PedometerEcgSummaryData data) {
    }

    default void onReceiveWatchEcgRealtimeStatus(PedometerEcgStatus status) {
    }

    default void onReceiveWatchRealtimeEcg(PedometerEcgData data) {
    }
}
