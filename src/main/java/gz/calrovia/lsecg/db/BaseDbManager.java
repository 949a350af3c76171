package gz.calrovia.lsecg.db;

import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Base of the stores on one table: holds the table's DAO.
 *
 * @param <T> the DAO type
 */
public class BaseDbManager<T extends LSAbstractDao> {
    protected T dbDao;

    public BaseDbManager(T dbDao) {
        this.dbDao = dbDao;
    }

    /** The database the DAO works on. */
    protected SQLiteDatabase getDb() {
        return (SQLiteDatabase) dbDao.getDatabase().getRawDatabase();
    }
}
