/*
 * Keeps server-sent averages for three period kinds in the single WEIGHT_AVERAGE table, told apart
 * by the KIND column. The whole record is stored as JSON beside the USER_ID and MEASURED columns
 * used for filtering and sorting. The public save, get, sorted-get and count methods only pick a
 * kind and delegate to the private save, query and count helpers, so all three kinds share one
 * storage path.
 */
package com.calrovia.component.weightmanager.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrovia.component.weightmanager.UserInfo;
import com.calrovia.component.weightmanager.database.module.WeightAverageDailyRecord;
import com.calrovia.component.weightmanager.database.module.WeightAverageMonthlyRecord;
import com.calrovia.component.weightmanager.database.module.WeightAverageWeeklyRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily, weekly and monthly averages the server sends, per user, one row per period.
 * A record without an id is keyed by its period start.
 */
public class WeightAverageDao {
    /**
     * Values of the KIND column; changing them detaches rows already stored under the old numbers.
     */
    private static final int DAILY = 1;
    private static final int WEEKLY = 2;
    private static final int MONTHLY = 3;

    private final WeightDatabaseManager db;

    WeightAverageDao(WeightDatabaseManager db) {
        this.db = db;
    }

    public void saveDailyRecords(List<WeightAverageDailyRecord> records, UserInfo userInfo) {
        save(DAILY, records, userInfo);
    }

    public void saveWeeklyRecords(List<WeightAverageWeeklyRecord> records, UserInfo userInfo) {
        save(WEEKLY, records, userInfo);
    }

    public void saveMonthlyRecords(List<WeightAverageMonthlyRecord> records, UserInfo userInfo) {
        save(MONTHLY, records, userInfo);
    }

    /** The user's daily averages, newest first. */
    public List<WeightAverageDailyRecord> getDailyRecords(UserInfo userInfo) {
        return query(DAILY, userInfo.getUserId(), true, WeightAverageDailyRecord.class);
    }

    public List<WeightAverageWeeklyRecord> getWeeklyRecords(UserInfo userInfo) {
        return query(WEEKLY, userInfo.getUserId(), true, WeightAverageWeeklyRecord.class);
    }

    public List<WeightAverageMonthlyRecord> getMonthlyRecords(UserInfo userInfo) {
        return query(MONTHLY, userInfo.getUserId(), true, WeightAverageMonthlyRecord.class);
    }

    /**
     * Passing isDescending false gives oldest first. Rows with equal MEASURED come back in no
     * fixed order either way.
     */
    public List<WeightAverageDailyRecord> getSortedDailyRecords(UserInfo userInfo, boolean isDescending) {
        return query(DAILY, userInfo.getUserId(), isDescending, WeightAverageDailyRecord.class);
    }

    public List<WeightAverageWeeklyRecord> getSortedWeeklyRecords(UserInfo userInfo, boolean isDescending) {
        return query(WEEKLY, userInfo.getUserId(), isDescending, WeightAverageWeeklyRecord.class);
    }

    public List<WeightAverageMonthlyRecord> getSortedMonthlyRecords(UserInfo userInfo, boolean isDescending) {
        return query(MONTHLY, userInfo.getUserId(), isDescending, WeightAverageMonthlyRecord.class);
    }

    public int getDailyRecordCount(long userId) {
        return count(DAILY, userId);
    }

    public int getWeeklyRecordCount(long userId) {
        return count(WEEKLY, userId);
    }

    public int getMonthlyRecordCount(long userId) {
        return count(MONTHLY, userId);
    }

    /**
     * Writes the whole list in one transaction, so a failure part-way leaves none of it stored.
     * Each record is turned into a fastjson JSONObject so userId, measurementDate and id can be
     * read and patched without knowing the three record classes.
     */
    private void save(int kind, List<?> records, UserInfo userInfo) {
        SQLiteDatabase w = db.getWritableDatabase();
        w.beginTransaction();
        try {
            for (Object record : records) {
                JSONObject json = (JSONObject) JSON.toJSON(record);
                // A record that arrives without a userId is tagged with the current user, so
                // USER_ID filters find it. The patched JSON is what gets stored.
                if (json.getLong("userId") == null) {
                    json.put("userId", userInfo.getUserId());
                }
                // getLongValue yields 0 when the field is absent, so an undated record sorts as
                // oldest.
                long measured = json.getLongValue("measurementDate");
                String id = json.getString("id");
                ContentValues values = new ContentValues();
                values.put("KIND", kind);
                // Without an id, the period start becomes the key: MEASURED 86400000 gives ID
                // "86400000". The same period therefore always yields the same key.
                values.put("ID", id != null ? id : String.valueOf(measured));
                values.put("USER_ID", json.getLongValue("userId"));
                values.put("MEASURED", measured);
                values.put("JSON", json.toJSONString());
                // If the row clashes with a stored one on a unique column, the stored row is
                // dropped and this one inserted, instead of the insert failing.
                w.insertWithOnConflict("WEIGHT_AVERAGE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            w.setTransactionSuccessful();
        } finally {
            w.endTransaction();
        }
    }

    /**
     * Parses each matching row's JSON back into the requested class. Returns an empty list when
     * the user has none of that kind.
     */
    private <T> List<T> query(int kind, long userId, boolean descending, Class<T> type) {
        List<T> list = new ArrayList<>();
        Cursor c = db.getReadableDatabase().query("WEIGHT_AVERAGE", new String[]{"JSON"}, "KIND = ? AND USER_ID = ?",
                new String[]{String.valueOf(kind), String.valueOf(userId)}, null, null,
                descending ? "MEASURED DESC" : "MEASURED ASC");
        try {
            while (c.moveToNext()) {
                list.add(JSON.parseObject(c.getString(0), type));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private int count(int kind, long userId) {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM WEIGHT_AVERAGE WHERE KIND = ? AND USER_ID = ?",
                new String[]{String.valueOf(kind), String.valueOf(userId)});
        try {
            // 0 when the query yields no row.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
