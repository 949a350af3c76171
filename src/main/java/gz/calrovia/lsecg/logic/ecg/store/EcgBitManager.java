/*
 * Stores and looks up EcgBit rows through the EcgBitDao held by BaseDbManager, keyed by ecg id and
 * bit serial number. Lookups return the first match or null, save inserts or replaces, and the
 * ecg-id methods list or bulk-delete every bit of one ecg id.
 */
package gz.calrovia.lsecg.logic.ecg.store;

import gz.calrovia.lsecg.db.BaseDbManager;
import gz.calrovia.lsecg.db.dao.EcgBitDao;
import gz.calrovia.lsecg.logic.ecg.module.EcgBit;

import java.util.List;

public class EcgBitManager extends BaseDbManager<EcgBitDao>
{

  public EcgBitManager(EcgBitDao db) {
    super(db);
  }

  /**
   * Same lookup as findBySerialNo(ecgId, 0).
   */
  public EcgBit findFirst(String ecgId) {
    List<EcgBit> list = dbDao.queryBuilder().where(
            EcgBitDao.Properties.EcgId.eq(ecgId),
            EcgBitDao.Properties.BitSerialNo.eq(0)).list();
    if (list != null && list.size() > 0) {
      return (EcgBit) list.get(0);
    }
    return null;
  }

  public EcgBit findBySerialNo(String ecgId, int bitSerialNo) {
    List<EcgBit> list = dbDao.queryBuilder().where(
            EcgBitDao.Properties.EcgId.eq(ecgId),
            EcgBitDao.Properties.BitSerialNo.eq(bitSerialNo)).list();
    // If several rows share the ecg id and serial number, the first one the query returns is used;
    // no match gives null.
    if (list != null && list.size() > 0) {
      return (EcgBit) list.get(0);
    }
    return null;
  }

  public long save(EcgBit bit) {
    // Replaces an existing row with the same key instead of failing on the duplicate.
    return dbDao.insertOrReplace(bit);
  }

  public List<EcgBit> queryByEcgId(String id) {
    return dbDao.queryBuilder().where(EcgBitDao.Properties.EcgId.eq(id)).list();
  }

  public void deleteByEcgId(String id) {
    // Runs as one bulk delete query. Entities already loaded are not detached, so cached EcgBit
    // objects can outlive their rows.
    dbDao.queryBuilder().where(EcgBitDao.Properties.EcgId.eq(id)).buildDelete()
            .executeDeleteWithoutDetachingEntities();
  }

}
