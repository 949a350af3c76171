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
 * 设备测量数据与状态的接收接口
 */
public interface DataReceiveListener {

    void onReceiveWeightData(WeightData data);

    void onReceiveSleepingData(SleepingData data);

    void onReceiveRunningData(RunningData data);

    void onReceiveHealthWalking(HealthWalkingData data);

    void onReceiveSwimmingData(SwimmingData data);

    void onReceiveWalkingData(WalkingData data);

    /** 手机计步器产生的步数 */
    void onReceiveWalkingDataFromMobile(WalkingData data);

    void onReceiveHeartRateData(HeartRateData data);

    void onReceiveSportHeartRateData(SportHeartRateData data);

    void onDeviceStatusChange(DeviceStatus status);

    void onReceiveRunningCaloriesData(RunningCalorieData data);

    void onReceiveHRSectionStatisticData(HRSectionStatisticData data);

    void onReceiveTrackMode(TrackMode data);

    void onReceiveAerobicStartGps(int sportType);

    void onReceiveAerobicStartGpsFail();

    void onReceiveAerobicStartRun(int sportType);

    void onReceiveAerobicEnd();

    void onReceiveAerobicData(AerobicData data);

    void onReceiveHistoryDataNotify(HistoryDataNotify data);

    void onReceiveCyclingData(CyclingData data);

    void onReceiveBodyBuildingData(BodyBuildingData data);

    void onReceiveBasketballData(BasketballData data);

    void onReceiveFootballData(FootballData data);

    void onReceiveBadmintonData(BadmintonData data);

    void onReceiveVolleyballData(VolleyballData data);

    void onReceivePingPongData(PingPongData data);

    void onReceiveYogaData(YogaData data);

    void onReceiveGamingData(GamingData data);

    void onReceiveWatchGps(Object data);

    void onReceiveWatchEcg(PedometerEcgData data);

    void onReceiveWatchSummaryEcg(PedometerEcgSummaryData data);

    void onReceiveWatchEcgRealtimeStatus(PedometerEcgStatus status);

    void onReceiveWatchRealtimeEcg(PedometerEcgData data);
}
