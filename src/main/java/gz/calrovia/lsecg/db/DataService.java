/*
 * Opens the app's database file on first request, makes sure the three tables exist, and builds
 * one store for each table on DAOs that share that single connection. getInstance hands out the
 * cached service until the database path reported by the app context changes. It then opens the
 * file at the new path and replaces the cached service. Callers reach the tables only through the
 * three getters.
 */
package gz.calrovia.lsecg.db;

import com.calrovia.foundation.AppContext;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.database.StandardDatabase;
import com.calrovia.foundation.sqliteaccess.internal.DaoConfig;
import com.tencent.wcdb.database.SQLiteDatabase;

import gz.calrovia.lsecg.db.dao.EcgBitDao;
import gz.calrovia.lsecg.db.dao.EcgRecordDao;
import gz.calrovia.lsecg.db.dao.SplashControlDao;
import gz.calrovia.lsecg.logic.ecg.store.EcgBitManager;
import gz.calrovia.lsecg.logic.ecg.store.EcgRecordManager;
import gz.calrovia.lsecg.logic.splash.manager.SplashControlDbManager;

import java.io.File;

/**
 * The app's own database (ECG records, ECG bits, splash show counts), opened on first use, and the
 * stores on its tables.
 */
public class DataService {
    public static final String DB_NAME = "calrovia_app.db";

    /**
     * getInstance reads this once into a local, so the check and the return use the same service
     * even if another thread swaps it.
     */
    private static volatile DataService instance;

    private final String path;
    private final EcgRecordManager ecgDbManager;
    private final EcgBitManager ecgBitDbManager;
    private final SplashControlDbManager splashDbManager;

    private DataService(String path, Database db) {
        this.path = path;
        // IF NOT EXISTS keeps the rows of an existing file; the tables must exist before the
        // stores below use their DAOs.
        EcgRecordDao.createTable(db, true);
        EcgBitDao.createTable(db, true);
        SplashControlDao.createTable(db, true);
        ecgDbManager = new EcgRecordManager(new EcgRecordDao(new DaoConfig(db, EcgRecordDao.class)));
        ecgBitDbManager = new EcgBitManager(new EcgBitDao(new DaoConfig(db, EcgBitDao.class)));
        splashDbManager = new SplashControlDbManager(new SplashControlDao(new DaoConfig(db, SplashControlDao.class)));
    }

    /**
     * The service on the database in the app's database folder (a new one when that folder has
     * changed, as between test runs of the app).
     */
    public static DataService getInstance() {
        File file = AppContext.getContext().getDatabasePath(DB_NAME);
        DataService service = instance;
        // The check runs first without the lock and again under it, so two threads that both see a
        // missing or stale service open the file only once.
        if (service == null || !service.path.equals(file.getPath())) {
            synchronized (DataService.class) {
                service = instance;
                if (service == null || !service.path.equals(file.getPath())) {
                    // SQLite creates the database file but not missing folders, so the parent
                    // directory is made first.
                    file.getParentFile().mkdirs();
                    service = new DataService(file.getPath(), new StandardDatabase(
                            SQLiteDatabase.openOrCreateDatabase(file.getPath(), null)));
                    instance = service;
                }
            }
        }
        return service;
    }

    public EcgRecordManager getEcgDbManager() {
        return ecgDbManager;
    }

    public EcgBitManager getEcgBitDbManager() {
        return ecgBitDbManager;
    }

    public SplashControlDbManager getSplashDbManager() {
        return splashDbManager;
    }
}
