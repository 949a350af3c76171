/*
 * Persists EcgRecord rows and answers lookups on them through an EcgRecordDao that is also handed
 * to BaseDbManager. Records belong to a user and carry complete, deleted and upload flags, and the
 * list queries keep only complete records of one user, newest measure time first. Single lookups
 * return the first match or null, while queryAll runs raw SQL and fills only the updated field.
 */
package gz.calrovia.lsecg.logic.ecg.store;

import android.database.Cursor;

import gz.calrovia.lsecg.db.BaseDbManager;
import gz.calrovia.lsecg.db.dao.EcgRecordDao;
import gz.calrovia.lsecg.logic.ecg.module.EcgDetailsData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

import java.util.ArrayList;
import java.util.List;

public class EcgRecordManager extends BaseDbManager
{
  /**
   * The base class is extended without a type argument, so every method calls this typed
   * reference.
   */
  private EcgRecordDao recordDao;

  public EcgRecordManager(EcgRecordDao db) {
    super(db);
    this.recordDao = db;
  }

  public long save(EcgRecord record) {
    // Replaces a row with the same key and returns the row id the DAO reports.
    return recordDao.insertOrReplace(record);
  }

  public void saveAll(List<EcgRecord> list) {
    // Writes the whole list in one transaction.
    recordDao.insertOrReplaceInTx(list);
  }

  public List<EcgRecord> queryAll() {
    List<EcgRecord> ret = new ArrayList<>();

    // Only distinct updated values are selected, and each becomes an EcgRecord with nothing else
    // set, so records sharing an updated time collapse into one entry.
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT DISTINCT ")
           .append(EcgRecordDao.Properties.Updated.columnName )
           .append(" FROM ")
           .append("ECG_RECORD");

    Cursor cursor = recordDao.getDatabase().rawQuery(builder.toString(), null);
    try {
      // An empty table makes moveToFirst false and the result an empty list; the finally block
      // closes the cursor even if reading throws.
      if (cursor.moveToFirst()) {
        do {
          EcgRecord r = new EcgRecord();
          r.setUpdated(cursor.getLong(0));
          ret.add(r);
        } while (cursor.moveToNext());
      }
    } finally {
      cursor.close();
    }
    return ret;
  }

  /**
   * A record is identified by measure time, device and user. This does the same lookup as
   * findByMeasureTime, taking its values from the details data.
   */
  public EcgRecord findByDetails(EcgDetailsData data,long userId) {
    // data must be non-null, since its getters are called before the query runs.
    List<EcgRecord> list = recordDao.queryBuilder().where(
            EcgRecordDao.Properties.MeasureTime.eq(data.getMeasureTime()),
            EcgRecordDao.Properties.DeviceId.eq(data.getDeviceId()),
            EcgRecordDao.Properties.UserId.eq(userId)
    ).list();

    if (list != null && list.size() > 0) {
      return (EcgRecord) list.get(0);
    }
    return null;
  }

  /**
   * 根据测量时间、设备和用户搜索
   */
  public EcgRecord findByMeasureTime(long measureTime, String deviceId,long userId) {
    List<EcgRecord> list = recordDao.queryBuilder().where(
            EcgRecordDao.Properties.MeasureTime.eq(measureTime),
            EcgRecordDao.Properties.DeviceId.eq(deviceId),
            EcgRecordDao.Properties.UserId.eq(userId)
    ).list();

    if (list != null && list.size() > 0) {
      return (EcgRecord) list.get(0);
    }
    return null;
  }

  public List<EcgRecord> queryByUserId(long userId) {
    // Leaves out incomplete and deleted records.
    List<EcgRecord> list = recordDao.queryBuilder()
            .where(EcgRecordDao.Properties.UserId.eq(userId),
                    EcgRecordDao.Properties.Complete.eq(true),
                    EcgRecordDao.Properties.Deleted.eq(false))
            .orderDesc(EcgRecordDao.Properties.MeasureTime).list();
    return list;
  }

  public List<EcgRecord> queryPage(long userId, int offset,
                                                       int limit) {
    // Unlike queryByUserId, deleted records are not filtered out here. Offset 20 with limit 10
    // returns the 21st to 30th newest complete records.
    List<EcgRecord> list = recordDao.queryBuilder()
            .where(EcgRecordDao.Properties.UserId.eq(userId),
                    EcgRecordDao.Properties.Complete.eq(true))
            .offset(offset)
            .limit(limit)
            .orderDesc(EcgRecordDao.Properties.MeasureTime).list();
    return list;
  }

  public int getIncompleteCount(long userId) {
    // Counts incomplete, non-deleted records and narrows the long count to int.
    long cnt = recordDao.queryBuilder()
            .where(EcgRecordDao.Properties.UserId.eq(userId),
                    EcgRecordDao.Properties.Complete.eq(false),
                    EcgRecordDao.Properties.Deleted.eq(false))
            .count();
    return (int) cnt;
  }

  /**
   * 获取最新的一条已完成且未删除的记录
   */
  public List<EcgRecord> queryEarliest(long userId) {
    // Descending order with limit 1 returns the record with the largest measure time, as a list of
    // zero or one elements.
    List<EcgRecord> list = recordDao.queryBuilder()
            .where(EcgRecordDao.Properties.UserId.eq(userId),
                    EcgRecordDao.Properties.Complete.eq(true),
                    EcgRecordDao.Properties.Deleted.eq(false))
            .orderDesc(EcgRecordDao.Properties.MeasureTime).limit(1).list();
    return list;
  }

  public List<EcgRecord> queryNotUploaded(long userId, int count) {
    // Returns up to count complete, non-deleted, not-uploaded records; for example, count 5 with 8
    // pending gives the newest 5.
    List<EcgRecord> list = recordDao.queryBuilder()
            .where(EcgRecordDao.Properties.UserId.eq(userId),
                    EcgRecordDao.Properties.Complete.eq(true),
                    EcgRecordDao.Properties.IsUpload.eq(false),
                    EcgRecordDao.Properties.Deleted.eq(false))
            .orderDesc(EcgRecordDao.Properties.MeasureTime).limit(count).list();
    return list;
  }

  public void deleteById(String id) {
    // Deletes by primary key directly, without loading the record first.
    recordDao.deleteByKey(id);
  }

  public EcgRecord findById(String id) {
    // Queries the Id property and returns the first match, or null when nothing matches.
    List<EcgRecord> list = recordDao.queryBuilder().where(
            EcgRecordDao.Properties.Id.eq(id)
    ).list();

    if (list != null && list.size() > 0) {
      return (EcgRecord) list.get(0);
    }
    return null;
  }

}
