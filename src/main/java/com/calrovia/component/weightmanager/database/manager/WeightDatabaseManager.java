/*
 * Keeps one SQLiteOpenHelper for weight.db and three DAO objects bound to it. getInstance builds
 * the helper on first use from AppContext, and the constructor hands this helper to each DAO, so
 * the getters always return the same three objects. Building the helper does not open the file:
 * onCreate runs at the first getReadableDatabase or getWritableDatabase call on a device that has
 * no weight.db yet.
 */
package com.calrovia.component.weightmanager.database.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrovia.foundation.AppContext;

/**
 * The weight database (weight.db). Each row keeps a record as JSON beside the columns it is
 * looked up and ordered by.
 */
public class WeightDatabaseManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "weight.db";
    /**
     * SQLiteOpenHelper calls onCreate only for a new file and calls onUpgrade when this number
     * rises, so edits to the CREATE statements reach existing databases only through onUpgrade.
     */
    private static final int DB_VERSION = 1;
    private static volatile WeightDatabaseManager instance;

    private final WeightDao weightDao;
    private final WeightAverageDao weightAverageDao;
    private final ConflictWeightDao conflictWeightDao;

    private WeightDatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        weightDao = new WeightDao(this);
        weightAverageDao = new WeightAverageDao(this);
        conflictWeightDao = new ConflictWeightDao(this);
    }

    public static WeightDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (WeightDatabaseManager.class) {
                // Checked again under the lock because two threads may both pass the outer test,
                // and only the first one in may build the helper.
                if (instance == null) {
                    instance = new WeightDatabaseManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE WEIGHT_RECORD (ID TEXT PRIMARY KEY, USER_ID INTEGER, MEASURED INTEGER,"
                + " IS_UPDATED INTEGER, DELETED INTEGER, JSON TEXT)");
        db.execSQL("CREATE TABLE WEIGHT_MOOD (ID TEXT PRIMARY KEY, USER_ID INTEGER, WEIGHT_ID TEXT,"
                + " IS_UPDATED INTEGER, JSON TEXT)");
        db.execSQL("CREATE TABLE WEIGHT_TARGET (ID INTEGER PRIMARY KEY, USER_ID INTEGER, WEIGHT_ID TEXT, JSON TEXT)");
        // KIND is part of the key, so one ID can be stored once for each kind.
        db.execSQL("CREATE TABLE WEIGHT_AVERAGE (KIND INTEGER, ID TEXT, USER_ID INTEGER, MEASURED INTEGER,"
                + " JSON TEXT, PRIMARY KEY (KIND, ID))");
        db.execSQL("CREATE TABLE CONFLICT_WEIGHT (ID TEXT PRIMARY KEY, USER_ID INTEGER, IGNORED INTEGER, JSON TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public WeightDao getWeightDao() {
        return weightDao;
    }

    public WeightAverageDao getWeightAverageDao() {
        return weightAverageDao;
    }

    public ConflictWeightDao getConflictWeightDao() {
        return conflictWeightDao;
    }
}
