/*
 * Implements the sleep record store on top of SleepOriginDataDao: records are saved with a
 * generated id when needed, read back per user while unprocessed, marked processed one by one or
 * as a list, and purged by measurement time. The purge compares measurement times with the current
 * time in epoch seconds.
 */
package com.calrovia.component.devicemanager.data.sleep.db;

import com.calrovia.component.devicemanager.data.sleep.db.entity.SleepOriginData;
import com.calrovia.component.devicemanager.data.sleep.db.entity.SleepOriginDataDao;

import java.util.List;
import java.util.UUID;

/**
 * Raw sleep records in the device database.
 */
public class SleepOriginDataDaoStore implements SleepOriginDataStore {

    /**
     * 7 * 24 * 3600 = 604800 seconds.
     */
    private static final long SEVEN_DAYS_SECONDS = 7 * 24 * 3600L;

    private final SleepOriginDataDao dao;

    public SleepOriginDataDaoStore(SleepOriginDataDao dao) {
        this.dao = dao;
    }

    @Override
    public void save(SleepOriginData data) {
        // A null id gets a random UUID with its dashes removed, 32 hex characters; an id already
        // set is kept, so saving the same record again replaces its row.
        if (data.getId() == null) {
            data.setId(UUID.randomUUID().toString().replace("-", ""));
        }
        dao.insertOrReplace(data);
    }

    @Override
    public List<SleepOriginData> getUntreated(long userId) {
        // The user id is bound as a string parameter; only rows with PROCESSED 0 come back, oldest
        // measurement first.
        return dao.queryRaw("WHERE T.\"USER_ID\"=? AND T.\"PROCESSED\"=0 ORDER BY T.\"MEASUREMENT_TIME\"", String.valueOf(userId));
    }

    @Override
    public int getUntreatedCount(long userId) {
        // Loads the full list just to count it.
        return getUntreated(userId).size();
    }

    @Override
    public void setProcessed(List<SleepOriginData> list) {
        // A null list is ignored; each record is flagged in memory first, then all are written
        // back in one transaction.
        if (list == null) {
            return;
        }
        for (SleepOriginData data : list) {
            data.setProcessed(true);
        }
        dao.updateInTx(list);
    }

    @Override
    public void setProcessedById(String id) {
        // An unknown id loads null and is skipped without error.
        SleepOriginData data = dao.load(id);
        if (data != null) {
            data.setProcessed(true);
            dao.update(data);
        }
    }

    @Override
    public void setProcessedByIds(List<String> ids) {
        if (ids == null) {
            return;
        }
        // Each id is loaded and updated on its own, not inside one transaction.
        for (String id : ids) {
            setProcessedById(id);
        }
    }

    @Override
    public void deleteSevenDaysBefore() {
        // With now at 1,000,000 seconds the cutoff is 395,200, and every row measured before it is
        // deleted, for all users.
        long limit = System.currentTimeMillis() / 1000 - SEVEN_DAYS_SECONDS;
        dao.deleteInTx(dao.queryRaw("WHERE T.\"MEASUREMENT_TIME\"<?", String.valueOf(limit)));
    }
}
