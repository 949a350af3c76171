/*
 * Singleton store for weighings: every write and query runs as a task on DataExecutor against the
 * WEIGHT_DATA DAO of the current DeviceDbHelper session, and results and observer notices are
 * posted to the main thread. Rows enter with processed false through addBleWeightData, are read
 * back oldest first by getUntreatedWeightData, and leave the untreated set once
 * setWeightDataProcessed or setWeightDataProcessedByIds flags them. Observers sit in a
 * copy-on-write list, so adding or removing one during a notice loop does not disturb the loop.
 */
package com.calrovia.component.devicemanager.data.weight;

import com.calrovia.component.devicemanager.bean.datareceive.WeightData;
import com.calrovia.component.devicemanager.data.DataExecutor;
import com.calrovia.component.devicemanager.data.weight.callback.WeightDataCallback;
import com.calrovia.component.devicemanager.data.weight.observer.WeightDataUpdateObserver;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.thread.MainThreadExecutor;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores weighings from scales in the device database until the weight component marks them
 * processed, and tells the observers (on the main thread) about each new one.
 */
public class WeightDataManager implements WeightDataStore {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile WeightDataManager instance;
    private final List<WeightDataUpdateObserver> observers = new CopyOnWriteArrayList<>();

    private WeightDataManager() {
    }

    public static WeightDataManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // racing threads from each creating one.
        if (instance == null) {
            synchronized (WeightDataManager.class) {
                if (instance == null) {
                    instance = new WeightDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on each use rather than cached, so it follows whatever session DeviceDbHelper
     * currently holds.
     */
    private WeightDataDao dao() {
        return DeviceDbHelper.getDaoSession().getWeightDataDao();
    }

    @Override
    public void addBleWeightData(final WeightData data) {
        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A caller's id is kept; otherwise a random UUID without hyphens (32 hex
                // characters) is used. A repeated id replaces the stored row through
                // insertOrReplace.
                if (data.getDbId() == null) {
                    data.setDbId(UUID.randomUUID().toString().replace("-", ""));
                }
                // Forced to false even when the caller set true, so each stored weighing shows in
                // the untreated query until it is marked.
                data.setProcessed(false);
                dao().insertOrReplace(data);
                // Observers hear only after the insert has run, on the main thread, and get no
                // data, so they must query to see the new row.
                MainThreadExecutor.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (WeightDataUpdateObserver observer : observers) {
                            observer.onWeightDataUpdate();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getUntreatedWeightData(final WeightDataCallback callback) {
        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // PROCESSED=0 selects untreated rows, and MEASUREMENT_TIME ascending puts the
                // oldest first.
                final List<WeightData> list = dao().queryRaw("WHERE T.\"PROCESSED\"=0 ORDER BY T.\"MEASUREMENT_TIME\"");
                MainThreadExecutor.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is always invoked on the main thread; there is no failure
                        // callback.
                        callback.onWeightGetSucceed(list);
                    }
                });
            }
        });
    }

    @Override
    public void setWeightDataProcessed(final List<WeightData> list) {
        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The caller's own objects are flagged in place before the whole list is written
                // in one transaction.
                for (WeightData data : list) {
                    data.setProcessed(true);
                }
                dao().insertOrReplaceInTx(list);
            }
        });
    }

    @Override
    public void setWeightDataProcessedByIds(final List<String> ids) {
        // A null list is ignored before any task is scheduled; ids with no stored row are skipped
        // by the null check below.
        if (ids == null) {
            return;
        }
        DataExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String id : ids) {
                    // Each id is loaded and updated separately, not inside one transaction.
                    WeightData data = dao().load(id);
                    if (data != null) {
                        data.setProcessed(true);
                        dao().update(data);
                    }
                }
            }
        });
    }

    @Override
    public void addWeightDataUpdateObserver(WeightDataUpdateObserver observer) {
        // Null and already registered observers are ignored, so each observer is called at most
        // once per weighing.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeWeightDataUpdateObserver(WeightDataUpdateObserver observer) {
        observers.remove(observer);
    }
}
