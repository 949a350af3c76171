/*
 * Wraps DAO queries for SplashControl rows, the per-user show records for each splash, keyed by
 * user id and splash id. Both queries return null rather than an empty list when no row matches,
 * so callers test for null. Saves go through insert-or-replace, so writing a record for an
 * existing key overwrites it instead of adding a second row.
 */
package gz.calrovia.lsecg.logic.splash.manager;

import com.calrovia.foundation.sqliteaccess.query.Query;
import com.tencent.wcdb.database.SQLiteDatabase;

import gz.calrovia.lsecg.db.BaseDbManager;
import gz.calrovia.lsecg.db.dao.SplashControlDao;
import gz.calrovia.lsecg.logic.splash.database.module.SplashControl;

import java.util.List;

public class SplashControlDbManager extends BaseDbManager<SplashControlDao> {
    private SplashControlDao splashControlDao;
    private SQLiteDatabase database;

    public SplashControlDbManager(SplashControlDao splashControlDao) {
        super(splashControlDao);
        this.splashControlDao = splashControlDao;
        database = openDatabase();
    }

    private SQLiteDatabase openDatabase() {
        return getDb();
    }

    /**
     * Returns every record for the user, or null when there are none; the query runs again to
     * build the returned list.
     */
    public List<SplashControl> querySplashControls(long uiD) {
        Query<SplashControl> query = splashControlDao.queryBuilder().where(SplashControlDao.Properties.UserId.eq(uiD))
                .build();
        List<SplashControl> splashControlList = query.list();
        if (splashControlList == null || splashControlList.size() == 0) {
            return null;
        }
        return query.list();
    }

    /**
     * Filters on both user id and splash id and limits to one row, so with duplicates only the
     * first match is returned; null when absent.
     */
    public SplashControl querySplashControl(long uiD, long splashId) {
        Query<SplashControl> query = splashControlDao.queryBuilder().where(SplashControlDao.Properties.UserId.eq(uiD),
                SplashControlDao.Properties.SplashId.eq(splashId)).limit(1).build();
        List<SplashControl> splashControlList = query.list();
        if (splashControlList == null || splashControlList.size() == 0) {
            return null;
        }
        return query.list().get(0);
    }

    /**
     * A null record is ignored; otherwise the row is inserted or overwrites the stored one.
     */
    public void saveSplashControl(SplashControl splashControl) {
        if (splashControl == null) {
            return;
        }
        splashControlDao.insertOrReplace(splashControl);
    }
}
