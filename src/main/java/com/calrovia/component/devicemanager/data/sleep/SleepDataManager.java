/*
 * Stores raw sleep readings in a database and tracks which ones still need processing. Each
 * reading is converted to a record marked unprocessed and saved on a background executor, and the
 * registered update observers are then notified on the manager's handler. Consumers later fetch
 * the unprocessed records for a given id and mark them processed by list or by id, and old records
 * can be purged. Query results return through callbacks posted to the handler.
 */
package com.calrovia.component.devicemanager.data.sleep;

import com.calrovia.utils.AppInfoProvider;
import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.component.devicemanager.bean.datareceive.SleepingData;
import com.calrovia.component.devicemanager.data.callback.CompletionCallback;
import com.calrovia.component.devicemanager.data.DataExecutor;
import com.calrovia.component.devicemanager.data.sleep.db.SleepOriginDataDaoStore;
import com.calrovia.component.devicemanager.data.sleep.db.SleepOriginDataStore;
import com.calrovia.component.devicemanager.data.sleep.db.entity.SleepOriginData;
import com.calrovia.component.devicemanager.data.sleep.callback.SleepOriginDataCallback;
import com.calrovia.component.devicemanager.data.sleep.observer.SleepDataUpdateObserver;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer storage and mLogicManagerHandler come from the base logic manager. All observers here
 * are kept under the single key below.
 */
public class SleepDataManager extends BaseAppLogicManager {

    private static volatile SleepDataManager singleton;
    /**
     * Every read and write to the sleep table below goes through this store.
     */
    private SleepOriginDataStore mSleepDataDbInterface;
    public static final String SLEEP_DATA_UPDATE_OBSERVER = "sleep_data_update_observer";

    private SleepDataManager() {
        // The DAO session is read only once, when the first getInstance call builds this object,
        // and is used for the life of the singleton.
        mSleepDataDbInterface = new SleepOriginDataDaoStore(DeviceDbHelper.getDaoSession().getSleepOriginDataDao());
    }

    /**
     * 单一实例
     */
    public static SleepDataManager getInstance() {
        // Uses the same double-checked locking as DeviceDataReceiver: a volatile field, an
        // unlocked fast path, and a second check under the class lock.
        if (singleton == null) {
            synchronized (SleepDataManager.class) {
                if (singleton == null) {
                    singleton = new SleepDataManager();
                }
            }
        }
        return singleton;
    }


    /**
     * 从设备获取到的数据，存入数据库并通知观察者
     */
    public void addBleSleepingData(final SleepingData bleSleepData) {
        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Conversion, including the device lookup, also runs on the executor thread.
                // Observers are notified only after the save call returns.
                mSleepDataDbInterface.save(toSleepOriginData(bleSleepData));
                notifySleepDataUpdateObserver();
            }
        });
    }

    /**
     * 将睡眠原始数据逐条存入数据库
     */
    public void addBleSleepingDataList(final ArrayList<SleepOriginData> sleepOriginDataList, final CompletionCallback callback) {
        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Records are saved as given, one call per record, with their processed flag
                // unchanged. An empty list saves nothing and still reaches the callback.
                for (int i = 0; i < sleepOriginDataList.size(); i++) {
                    SleepOriginData sOriginData = sleepOriginDataList.get(i);
                    mSleepDataDbInterface.save(sOriginData);
                }
                // Unlike the query callback, this one runs on the executor thread, not on the
                // handler.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * The processed flag starts false, so the record is returned by getUntreated until one of the
     * setProcessed methods marks it.
     */
    public SleepOriginData toSleepOriginData(SleepingData bleSleepData) {
        Device device = DeviceManager.getInstance().getDevice(bleSleepData.getDeviceId());
        SleepOriginData sleepOriginData = new SleepOriginData();
        sleepOriginData.setPlatform(DeviceInfoProvider.getPlatform());
        sleepOriginData.setAppKey(AppInfoProvider.getAppKey());
        sleepOriginData.setUserId(bleSleepData.getUserId());
        sleepOriginData.setMeasurementTime(bleSleepData.getMeasurementTime());
        sleepOriginData.setDataLen(bleSleepData.getDataLen());
        sleepOriginData.setProcessed(false);
        sleepOriginData.setHexData(bleSleepData.getHexData());
        sleepOriginData.setTimeOffset(bleSleepData.getTimeOffset());
        sleepOriginData.setDeviceId(bleSleepData.getDeviceId());
        // If the device manager does not know the device id, the record is still built, only
        // without model and software version.
        if (device != null) {
            sleepOriginData.setModel(device.getModel());
            sleepOriginData.setSoftwareVersion(device.getSoftwareVersion());
        }
        return sleepOriginData;
    }

    public void notifySleepDataUpdateObserver() {
        mLogicManagerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Observers are looked up when the handler runs this, not when it is posted. A
                // null list means none are registered.
                List<?> observerList = getObservers(SLEEP_DATA_UPDATE_OBSERVER);
                if (observerList != null) {
                    for (int i = 0; i < observerList.size(); i++) {
                        // The cast holds for every observer added through
                        // addSleepOriginDataUpdateObserver, which only accepts this type.
                        SleepDataUpdateObserver sleepDataUpdateObserver = (SleepDataUpdateObserver) observerList.get(i);
                        sleepDataUpdateObserver.onSleepDataUpdated();
                    }
                }
            }
        });
    }

    public void addSleepOriginDataUpdateObserver(SleepDataUpdateObserver observer) {
        addObserver(SLEEP_DATA_UPDATE_OBSERVER, observer);
    }

    public void removeSleepOriginDataUpdateObserver(SleepDataUpdateObserver observer) {
        removeObserver(SLEEP_DATA_UPDATE_OBSERVER, observer);
    }

    /**
     * 查询未处理的睡眠原始数据，结果通过回调返回
     */
    public void getUntreatedSleepOriginData(final long uuid, final SleepOriginDataCallback sleepOriginDataCallback) {

        // Runs on the long-task path. The result is kept in this runnable's field so the inner
        // runnable can deliver it on the handler.
        DataExecutor.getInstance().executeLongTask(new Runnable() {
            List<SleepOriginData> list;

            @Override
            public void run() {
                list = mSleepDataDbInterface.getUntreated(uuid);
                mLogicManagerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sleepOriginDataCallback != null) {
                            sleepOriginDataCallback.onResult(list);
                        }
                    }
                });
            }
        });

    }

    /**
     * This method and the two by-id variants below update the store on the executor, then call the
     * callback on that executor thread.
     */
    public void setSleepOriginDataProcessed(final List<SleepOriginData> sleepDataList, final CompletionCallback completionCallback) {

        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mSleepDataDbInterface.setProcessed(sleepDataList);
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
            }
        });


    }

    public void setSleepOriginDataProcessedById(final String id, final CompletionCallback completionCallback) {
        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mSleepDataDbInterface.setProcessedById(id);
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
            }
        });
    }

    public void setSleepOriginDataProcessedByIds(final List<String> idList, final CompletionCallback completionCallback) {
        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mSleepDataDbInterface.setProcessedByIds(idList);
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
            }
        });

    }

    /**
     * Unlike the other queries, this runs synchronously on the calling thread and returns the
     * count directly.
     */
    public int getUntreatedSleepOriginDataCount(long uuid) {
        return mSleepDataDbInterface.getUntreatedCount(uuid);
    }

    /**
     * Queued on the executor with no callback, so callers cannot tell when the purge has finished.
     */
    public void delete7DayBeforeSleepOriginData() {
        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mSleepDataDbInterface.deleteSevenDaysBefore();
            }
        });
    }

}
