/*
 * Turns the phone's cumulative step-counter readings into per-user step, distance and calorie
 * records. Sensor events are queued onto a private HandlerThread, where each reading is compared
 * with the last saved MobileStep baseline. Implausible jumps, the first reading, a change of day
 * and a boot-time 65536 case reset the baseline, while ordinary readings grow a cache that becomes
 * a StepData row about once a minute. Rows raise needFlush and, after each event, go to the
 * registered DataReceiveListener on the main thread in time order and are then deleted. stepLock
 * keeps baseline saves and the send-and-delete pass apart, and registerSensor must run before
 * anything reaches the text log.
 */
package com.calrovia.component.devicemanager.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.calrovia.component.devicemanager.bean.DeviceUserInfo;
import com.calrovia.component.devicemanager.bean.datareceive.WalkingData;
import com.calrovia.component.devicemanager.thread.MainThreadExecutor;
import com.calrovia.component.devicemanager.callback.DataReceiveListener;
import com.calrovia.component.devicemanager.util.AppLog;
import com.calrovia.component.devicemanager.util.DateUtils2;
import com.calrovia.component.devicemanager.util.DeviceCleanupUtils;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.MobileStep;
import com.calrovia.component.devicemanager.database.entity.StepData;
import com.calrovia.component.devicemanager.manager.log.LogFileNamer;
import com.calrovia.foundation.AppContext;
import com.calrovia.utils.AppInfoProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public class StepCounterManager implements SensorEventListener {

    /**
     * All sensor processing runs on this handler's thread, so readings are handled one at a time
     * in arrival order.
     */
    private Handler workHandler;

    private final int maxReportLatency = 60 * 1000 * 1000; //最大传输延迟
    /**
     * 60,000 ms: once the baseline's update time is this old, updateCache turns the cache into a
     * stored StepData row and resets it.
     */
    private final int saveIntervalMs = 1 * 60 * 1000; //缓存数据持久化的时间间隔
    /**
     * 20,000 ms: between saves, distance and calories for newly counted steps are computed at most
     * this often.
     */
    private final int minCalcIntervalMs = 20 * 1000; //计算卡路里和距离的最小时间间隔


    protected DataReceiveListener dataReceiveListener;

    /**
     * Lets the boot-time 65536 correction in handleSteps run at most once per process.
     */
    private boolean exceptionAllowed = true;
    private static volatile StepCounterManager instance;
    /**
     * Set whenever a StepData row is written, and cleared by notifyIfPending after the rows go to
     * the listener. Starting true makes the first event with a listener deliver rows already in
     * the database.
     */
    private boolean needFlush = true;
    private DeviceUserInfo userInfo;
    /**
     * Time of the last MobileStep database write; non-forced saves skip the database until more
     * than 60 s have passed.
     */
    private long lastSaveTime;
    /**
     * Last baseline passed to saveStep; getCurrentStep serves it for 60 s after cachedStepTime
     * instead of reading the database.
     */
    private MobileStep cachedStep;
    private long cachedStepTime;
    private Semaphore stepLock = new Semaphore(1);
    /**
     * Cleared only at construction, so the first-data branch of handleSteps runs once per process,
     * for the first same-day reading.
     */
    private boolean firstDataReceived = false;  //是否接收到第一个测量数据。

    /**
     * Guards against double registration and gates log(), which writes nothing while this is
     * false.
     */
    private boolean started = false;

    /**
     * Starts a dedicated HandlerThread whose looper backs workHandler for the singleton's
     * lifetime.
     */
    private StepCounterManager() {
        HandlerThread thread = new HandlerThread(StepCounterManager.class.getSimpleName());
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    /**
     * Double-checked lazy singleton; the volatile field makes other threads see a fully built
     * instance.
     */
    public static StepCounterManager getInstance() {
        if (instance == null) {
            synchronized (StepCounterManager.class) {
                if (instance == null) {
                    instance = new StepCounterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requires an SDK level above KitKat and the system step-counter feature.
     */
    public static boolean isStepCounterSupported() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && AppContext.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }

    /**
     * saveStep refreshes cachedStep on every save, so the database is read only when no save
     * happened in the last minute or none happened yet.
     */
    public MobileStep getCurrentStep() {
        //cachedStep避免频繁读取数据库
        if (cachedStep != null && System.currentTimeMillis() - cachedStepTime < 60 * 1000) {
            return cachedStep;
        } else {
            return DeviceDbHelper.getLastStep();
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Processing moves off the sensor callback onto workHandler, so the database work and the
        // handleSteps branches never run at the same time.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The step-counter value is a cumulative count since boot, delivered as a float
                // and truncated here.
                int steps = (int) event.values[0];
                AppLog.debug("Steps:" + steps);
                if (steps > Integer.MAX_VALUE) return;

                MobileStep step = getCurrentStep();
                // On an implausible jump the cached steps are stored as a row and the new reading
                // becomes the baseline, so the jump itself is never counted.
                if (isStepException(steps, step)) {
                    log("step exception,step=" + steps);
                    if (steps > 0) {
                        saveNewData(step.getCacheStep(), step.getCacheDistance(), step.getCacheCalories());
                        step.setTotalStep(steps);
                        saveStep(step, true);
                    }
                } else {
                    handleSteps(steps, step);
                }
                // 将待发送的数据发送给监听者
                notifyIfPending();
            }
        });

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        AppLog.info(sensor.getName() + " accuracy changed: " + accuracy);
    }

    /**
     * Unregisters first so the listener is not attached twice, then asks for normal-rate delivery
     * with a 300,000,000 µs (300 s) maximum report latency, so readings may arrive batched.
     * started is set before logging because log() drops text while it is false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void registerSensor() {
        if (started) return;
        SensorManager sensorManager = (SensorManager) AppContext.getContext().getSystemService(Context.SENSOR_SERVICE);
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, 300000000);
        started = true;
        AppLog.info("re-register sensor listener,registerSensor:" + started);
        log("re-register sensor listener,registerSensor:" + started);
    }

    /**
     * Logs before clearing started so this entry still reaches the file.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void unregisterSensor() {
        AppLog.info("unRegister sensor listener");
        log("unRegister sensor listener");
        SensorManager sensorManager = (SensorManager) AppContext.getContext().getSystemService(Context.SENSOR_SERVICE);
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        started = false;
    }


    /**
     * Flags a reading that rose by more than 15 steps per second since the baseline's update time.
     * Example: a baseline of 1000 saved 10 s ago allows 150 steps, so 1200 is an exception and
     * 1140 is not. An elapsed time of 0 or less counts as 1 s; a lower or equal reading, or a null
     * baseline, is never an exception.
     */
    private boolean isStepException(int currentStep, MobileStep step) {
        boolean error = false;
        if (step != null && currentStep > step.getTotalStep()) {
            long time = (System.currentTimeMillis() - step.getUpdateTime()) / 1000;
            int maxStep = (int) ((time <= 0 ? 1 : time) * 15);//上次同步与这次同步之间跨越的时间内最多可产生的步数
            error = currentStep - step.getTotalStep() > maxStep;
        }
        return error;
    }

    /**
     * 计步动作
     */
    private void handleSteps(int currentStep, MobileStep step) {
        // Readings of 0 are ignored. Every branch but the last resets the baseline through a
        // forced saveStep, which zeros the cache and restamps the update and calculation times.
        logSteps(currentStep);
        if (currentStep > 0) {
            // A baseline still marked as first data has no earlier reading to subtract from.
            if (step.getFirstData()) {
                //首次接收到数据,只保存步数不计算
                step.setTotalStep(currentStep);
                this.saveStep(step, true);
            } else if (DateUtils2.getDay(System.currentTimeMillis()) != DateUtils2.getDay(step.getUpdateTime())) {

                log("The second day");
                //跨天的情况：发送上一天的数据并清空缓存，保存新一天的数据；
                WalkingData data = WalkingData.newInstance(getUserInfo().getUserId(), step.getCacheStep(), step.getCacheDistance(), step.getCacheCalories(), DateUtils2.getDayStartTime(step.getUpdateTime()) / 1000);
                // The previous day's cached totals, stamped with that day's start in seconds, go
                // straight to a listener when one is set; otherwise a nonzero total is stored as a
                // row so sendStoredData can deliver it later.
                logWalkingData(data);
                if (dataReceiveListener != null) {
                    this.notifyWalkingData(dataReceiveListener, data);
                } else if (data.getStep() != 0) {
                    // Stored with the previous day's time, as the listener would have got it.
                    StepData stored = StepData.newInstance(data.getUserId(), data.getStep(), data.getDistance(), data.getCalories());
                    stored.setMeasureTime(data.getMeasurementTime());
                    needFlush = true;
                    DeviceDbHelper.saveStepData(stored);
                }
                // The new day starts from the current reading with an empty cache.
                step.setTotalStep(currentStep);
                this.saveStep(step, true);
            } else if (firstDataReceived == false){
                // The first same-day reading after process start stores what the baseline had
                // cached and restarts from this reading, so the gap between the stored total and
                // this reading is not added.
                firstDataReceived = true;
                log("receive first data");
                step.setTotalStep(currentStep);
                this.saveNewData(step.getCacheStep(), step.getCacheDistance(), step.getCacheCalories());
                this.saveStep(step, true);
            }else {
                //没有跨天的情况
                if (exceptionAllowed && SystemClock.uptimeMillis() < 120 * 1000 && currentStep >= 65536) {
                    //步数可能数据异常的情况：开机不久出现步数大于65536
                    log("step exception");
                    // Within 120 s of boot, a reading of 65536 or more counts only its part above
                    // 65536 as new steps. Example: 65600 adds 64 steps to the cache, priced over
                    // the time since the baseline's calculation time.
                    exceptionAllowed = false;
                    int speedTimeMillis = (int) (System.currentTimeMillis() - step.getCalTime());
                    int cacheStep = currentStep - 65536;
                    StepData stepData = StepData.newInstance(cacheStep, getUserInfo(), speedTimeMillis);
                    logCalSteps(cacheStep, speedTimeMillis, stepData);
                    // 将数据从65536断开
                    this.saveNewData(cacheStep + step.getCacheStep(), stepData.getDistance() + step.getCacheDistance(), stepData.getCalories() + step.getCacheCalories());
                    step.setTotalStep(currentStep);
                    this.saveStep(step, true);
                } else {
                    // Ordinary same-day reading: grow the cache.
                    this.updateCache(currentStep, step);
                }
            }
        }
    }

    /**
     * 保存新数据
     *
     * @param step        数据
     * @param distance           距离，单位米
     * @param calories           卡路里
     */
    private void saveNewData(int step, int distance, double calories) {
        // A zero step total writes no row and leaves needFlush as it is.
        if (step == 0) {
            log("receiveNewData:steps, 0");
        } else {
            log("receiveNewData:ReceiveListener--cache--data");
            needFlush = true;
            // Each row carries the current user's id and is delivered by the next notifyIfPending
            // that finds a listener.
            DeviceDbHelper.saveStepData(StepData.newInstance(getUserInfo().getUserId(), step, distance, calories));
        }
    }


    /**
     * 保存基础数据
     *
     * @param step 基础数据
     */
    private void saveStep(MobileStep step, boolean forceSaveDB) {
        // Keeps baseline writes and sendStoredData's read-and-delete pass from interleaving.
        try {
            stepLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Any save ends the first-data state of the baseline.
        step.setFirstData(false);
        // A forced save starts a fresh cache period: cached steps, distance and calories are
        // zeroed and both timestamps are set to now, so the next updateCache measures from here.
        if (forceSaveDB) {
            long timeMillis = System.currentTimeMillis();
            step.setCacheStep(0);
            step.setCacheCalories(0D);
            step.setLastCacheStep(0);
            step.setCacheDistance(0);
            step.setCalTime(timeMillis);
            step.setUpdateTime(timeMillis);
        }
        // Non-forced saves reach the database at most once a minute; in between, only the
        // in-memory cachedStep changes.
        if (forceSaveDB || System.currentTimeMillis() - lastSaveTime > 60 * 1000) {
            DeviceDbHelper.saveMobileStep(step);
            lastSaveTime = System.currentTimeMillis();
        }
        this.cachedStep = step;
        cachedStepTime = System.currentTimeMillis();
        stepLock.release();
    }

    /**
     * Example: total 1000, cache 50, lastCacheStep 30 and a reading of 1020 give a cache of 70
     * with 40 steps not yet priced. If 60 s have passed since the update time, those 40 are priced
     * over the time since calTime, the whole 70 is stored with summed distance and calories, and
     * the cache resets. Otherwise, once 20 s have passed since calTime, the 40 are priced into the
     * cache and lastCacheStep becomes 70.
     */
    private synchronized void updateCache(int currentStep, MobileStep step) {
        //每来一次步数，都将数据缓存
        step.setCacheStep(currentStep - step.getTotalStep() + step.getCacheStep());
        step.setTotalStep(currentStep);
        int cacheStep = step.getCacheStep() - step.getLastCacheStep();

        long timeMillis = System.currentTimeMillis();
        if (timeMillis - step.getUpdateTime() >= saveIntervalMs) {
            //超过持久化的时间差，保存数据，同时重置所有缓存数据
            int speedTimeMillis = (int) (timeMillis - step.getCalTime());
            StepData stepData = StepData.newInstance(cacheStep, getUserInfo(), speedTimeMillis);
            logCalSteps(cacheStep, speedTimeMillis, stepData);
            this.saveNewData(step.getCacheStep(), stepData.getDistance() + step.getCacheDistance(), stepData.getCalories() + step.getCacheCalories());
            this.saveStep(step, true);
        } else {
            //没有超过持久化的时间差，累加所有缓存数据
            int speedTimeMillis = (int) (timeMillis - step.getCalTime());
            //超过计算卡路里的时间差，更新缓存数据(卡路里/距离/缓存步数时间戳)
            if (speedTimeMillis >= minCalcIntervalMs) {
                StepData stepData = StepData.newInstance(cacheStep, getUserInfo(), speedTimeMillis);
                logCalSteps(cacheStep, speedTimeMillis, stepData);
                step.setCacheCalories(stepData.getCalories() + step.getCacheCalories());
                step.setCacheDistance(stepData.getDistance() + step.getCacheDistance());
                step.setCalTime(timeMillis);
                step.setLastCacheStep(step.getCacheStep());
            }
            this.saveStep(step, false);
        }
    }


    private void notifyWalkingData(final DataReceiveListener listener, final WalkingData data) {
        MainThreadExecutor.postOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveWalkingDataFromMobile(data);
                }
            }
        });
    }

    /**
     * Rows for the current user are sent oldest measure time first, each posted separately to the
     * main thread. Zero-step rows are skipped but still deleted with the rest.
     */
    public void sendStoredData(DataReceiveListener listener) {
        try {
            stepLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<StepData> stepDatas = DeviceDbHelper.getStepDatas(getUserInfo().getUserId());
        if (stepDatas != null && stepDatas.size() > 0) {
            //排序--根据测量时间
            Collections.sort(stepDatas, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    return compareByTime((StepData) first, (StepData) second);
                }

                public int compareByTime(StepData data, StepData other) {
                    return data.getMeasureTime() > other.getMeasureTime() ? 1 : (data.getMeasureTime() < other.getMeasureTime() ? -1 : 0);
                }
            });
            for (StepData data : stepDatas) {
                if (data.getStep() != 0) {
                    notifyWalkingData(listener, WalkingData.newInstance(data));
                    logFlush(data);
                }
            }
        }
        if (stepDatas != null && stepDatas.size() > 0) {
            DeviceDbHelper.deleteStepDatas(stepDatas);
        }

        stepLock.release();
    }


    /**
     * Runs after every sensor event; without a listener the flag stays set and rows wait in the
     * database.
     */
    private void notifyIfPending() {
        if (needFlush && dataReceiveListener != null) {
            sendStoredData(dataReceiveListener);
            needFlush = false;
        }
    }

    public void setDataReceiveListener(DataReceiveListener dataReceiveListener) {
        log("setDataReceiveListener," + dataReceiveListener);
        this.dataReceiveListener = dataReceiveListener;
    }

    /**
     * Loaded once and kept; a null result is fetched again on the next call.
     */
    private DeviceUserInfo getUserInfo() {
        if (userInfo != null) return userInfo;
        userInfo = DeviceCleanupUtils.getUserInfo();
        return userInfo;
    }


    /**
     * Log folder taken from the BLE log path with 'BleLog' swapped for 'MobileStep'.
     */
    private String logDir = DeviceManager.blelogFilePath.replace("BleLog", "MobileStep") + File.separator; //日志保存的文件夹
    /**
     * Serializes appends to the log file across background tasks.
     */
    private Semaphore logLock = new Semaphore(1);
    private LogFileNamer logFileNamer = new LogFileNamer();

    /**
     * Each line is appended from a background task with a timestamp prefix; the file name comes
     * from logFileNamer and is passed back to it before writing.
     */
    private void log(final String text) {
        if (!started) return;
        MainThreadExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                Date date = new Date(System.currentTimeMillis());
                // 检查保存路径，不存在则创建
                File dirFile = new File(logDir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                String newPath = logDir + logFileNamer.getFileName();
                logFileNamer.updateFilePath(newPath);
                BufferedWriter bwr = null;
                try {
                    logLock.acquire();
                    bwr = new BufferedWriter(new FileWriter(newPath, true));
                    SimpleDateFormat sdf = AppInfoProvider.getDateFormat("[yyyy-MM-dd HH:mm:ss]");
                    // 写入文件
                    bwr.write(sdf.format(date) + text + "\n");
                    // 关闭
                    bwr.flush();
                    bwr.close();
                    logLock.release();
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    if (bwr != null) {
                        try {
                            bwr.close();
                        } catch (IOException ignored) {
                        }
                    }
                    logLock.release();
                }
            }
        });

    }

    /**
     * Measure time is held in seconds, hence the multiplication by 1000 before formatting.
     */
    private void logFlush(StepData data) {
        log(":Flush-->" + AppInfoProvider.getDateFormat("[yyyy-MM-dd HH:mm:ss]").format(new Date(data.getMeasureTime() * 1000L)) + " Step:" + data.getStep() + " Calories:" + data.getCalories() + " Distance:" + data.getDistance());
    }

    /**
     * speedTimeMills is logged in whole seconds.
     */
    private void logCalSteps(int step, int speedTimeMills, StepData newData) {
        log(":calSteps:" + step + ",weight:" + getUserInfo().getWeight() + ",height:" + getUserInfo().getHeight() + ",speedTime:" + (speedTimeMills / 1000) + ",calories:" + newData.getCalories() + ",distance:" + newData.getDistance());
    }

    private void logSteps(int steps) {
        log(":Steps-->" + steps);
    }

    private void logWalkingData(WalkingData data) {
        log("onReceiveWalkingDataFromMobile:WalkingData-->" + data);
    }

}
