/*
 * Stores weight records, their moods and their targets in three tables. Each row holds the object
 * as fastjson JSON next to the columns used to filter and sort: USER_ID, MEASURED in epoch
 * milliseconds, IS_UPDATED, DELETED and WEIGHT_ID. A record or mood gets IS_UPDATED 1 only when
 * its isUpdated is TRUE, and the unuploaded queries return exactly those rows. Records from the
 * server go through saveRecords, which clears the flag and drops server-side deletions. The
 * average methods read all live records through getRecordsByOrder and group them in memory.
 */
package com.calrovia.component.weightmanager.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.calrovia.component.weightmanager.UserInfo;
import com.calrovia.utils.AppInfoProvider;
import com.calrovia.component.weightmanager.database.module.WeightMoodRecord;
import com.calrovia.component.weightmanager.database.module.WeightRecord;
import com.calrovia.component.weightmanager.database.module.WeightTargetRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Weight records with their moods and targets. Lists leave out records deleted locally (deleted
 * non-zero) until the upload of the deletion removes them; the upload itself sees them.
 * Pages are 0-based and ordered newest first.
 */
public class WeightDao {
    /**
     * Appended to WHERE clauses to hide locally deleted rows. DELETED may be NULL because put
     * stores getDeleted() as it is.
     */
    private static final String LIVE = " AND (DELETED IS NULL OR DELETED = 0)";

    private final WeightDatabaseManager db;

    WeightDao(WeightDatabaseManager db) {
        this.db = db;
    }

    // ---- weight records ----

    /** Stores the record for the user; a record without an id gets one. */
    public void saveRecord(WeightRecord record, UserInfo userInfo) {
        // The user id comes from userInfo only if the record has none and userInfo is given;
        // otherwise it stays as it is, null included.
        if (record.getUserId() == null && userInfo != null) {
            record.setUserId(userInfo.getUserId());
        }
        if (record.getId() == null) {
            // A random UUID without dashes, 32 hex characters, so the record has an id before put
            // writes the ID column.
            record.setId(UUID.randomUUID().toString().replace("-", ""));
        }
        put(db.getWritableDatabase(), record);
    }

    /** Stores records received from the server as uploaded; a record deleted there is removed. */
    public void saveRecords(List<WeightRecord> records, UserInfo userInfo) {
        // All records go in one transaction, so a failure part-way stores none of them.
        SQLiteDatabase w = db.getWritableDatabase();
        w.beginTransaction();
        try {
            for (WeightRecord record : records) {
                // A record the server reports deleted is removed outright rather than stored with
                // its flag. It then drops out of every query, including the unuploaded one.
                if (record.getDeleted() != null && record.getDeleted() != 0) {
                    w.delete("WEIGHT_RECORD", "ID = ?", new String[]{record.getId()});
                    continue;
                }
                // userInfo must be non-null whenever a record arrives without a userId.
                if (record.getUserId() == null) record.setUserId(userInfo.getUserId());
                // Clearing the flag keeps server copies out of getUnuploadedRecords; put writes it
                // as IS_UPDATED 0.
                record.setIsUpdated(false);
                put(w, record);
            }
            w.setTransactionSuccessful();
        } finally {
            w.endTransaction();
        }
    }

    /**
     * Rewrites each record in one transaction, keeping whatever isUpdated and deleted values the
     * records carry.
     */
    public void updateRecords(List<WeightRecord> records, UserInfo userInfo) {
        SQLiteDatabase w = db.getWritableDatabase();
        w.beginTransaction();
        try {
            for (WeightRecord record : records) {
                put(w, record);
            }
            w.setTransactionSuccessful();
        } finally {
            w.endTransaction();
        }
    }

    /**
     * Removes the row itself, unlike a soft delete through the DELETED column, so the unuploaded
     * query no longer sees it.
     */
    public void deleteRecord(WeightRecord record) {
        db.getWritableDatabase().delete("WEIGHT_RECORD", "ID = ?", new String[]{record.getId()});
    }

    public void deleteRecords(List<WeightRecord> records) {
        for (WeightRecord record : records) {
            deleteRecord(record);
        }
    }

    public WeightRecord getRecordById(String id, UserInfo userInfo) {
        if (id == null) return null;
        // Matches on ID alone and returns the first match, or null when there is none.
        List<WeightRecord> list = records("ID = ?", new String[]{id}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<WeightRecord> getRecords(long userId, int page, int pageSize, UserInfo userInfo) {
        // page and pageSize form SQLite's LIMIT offset,count: page 2 with pageSize 20 gives
        // "40,20", which skips 40 rows and returns up to 20.
        return records("USER_ID = ?" + LIVE, args(userId), "MEASURED DESC", page * pageSize + "," + pageSize);
    }

    /** Records still to be uploaded, deletions included, oldest first. */
    public List<WeightRecord> getUnuploadedRecords(long userId, int limit, UserInfo userInfo) {
        // Only rows with IS_UPDATED 1, oldest first, so when limit cuts the list the earliest
        // measurements are the ones kept.
        return records("USER_ID = ? AND IS_UPDATED = 1", args(userId), "MEASURED ASC", String.valueOf(limit));
    }

    public int getRecordCount(long userId) {
        // Counts live rows only, matching what getRecords pages through.
        return count("SELECT COUNT(*) FROM WEIGHT_RECORD WHERE USER_ID = ?" + LIVE, args(userId));
    }

    /** All the user's records by measurement date: "desc" newest first, else oldest first. */
    public List<WeightRecord> getRecordsByOrder(long userId, String desc, boolean liveOnly, UserInfo userInfo) {
        // Any other value, null included, gives ascending order, because equalsIgnoreCase returns
        // false for null.
        String order = "desc".equalsIgnoreCase(desc) ? "MEASURED DESC" : "MEASURED ASC";
        // With liveOnly false, soft-deleted rows are returned too.
        return records("USER_ID = ?" + (liveOnly ? LIVE : ""), args(userId), order, null);
    }

    /** Up to limit records measured before the given one, newest first. */
    public List<WeightRecord> getRecordsBefore(WeightRecord record, long userId, UserInfo userInfo, int limit) {
        Date date = record.getMeasurementDate_Date();
        // An undated reference record uses Long.MAX_VALUE, so every live record qualifies and the
        // newest limit of them are returned.
        long before = date == null ? Long.MAX_VALUE : date.getTime();
        return records("USER_ID = ? AND MEASURED < ?" + LIVE, new String[]{String.valueOf(userId), String.valueOf(before)},
                "MEASURED DESC", String.valueOf(limit));
    }

    /** The user's records measured after the given date text, oldest first. */
    public List<WeightRecord> getRecordsAfter(long userId, String measurementDate, UserInfo userInfo) {
        // The text is turned into a number by AppInfoProvider.parseDate and compared against
        // MEASURED. A row equal to it is excluded by the strict >.
        long after = AppInfoProvider.parseDate(measurementDate);
        return records("USER_ID = ? AND MEASURED > ?" + LIVE, new String[]{String.valueOf(userId), String.valueOf(after)},
                "MEASURED ASC", null);
    }

    // ---- averages computed from the stored records ----

    public List<WeightRecord> getDailyAverageRecords(long userId, int page, int pageSize, UserInfo userInfo) {
        return averages(userId, Calendar.DAY_OF_MONTH, page, pageSize);
    }

    public List<WeightRecord> getWeeklyAverageRecords(long userId, int page, int pageSize, UserInfo userInfo) {
        return averages(userId, Calendar.WEEK_OF_YEAR, page, pageSize);
    }

    public List<WeightRecord> getMonthlyAverageRecords(long userId, int page, int pageSize, UserInfo userInfo) {
        return averages(userId, Calendar.MONTH, page, pageSize);
    }

    public List<WeightRecord> getYearlyAverageRecords(long userId, int page, int pageSize, UserInfo userInfo) {
        return averages(userId, Calendar.YEAR, page, pageSize);
    }

    /**
     * One record per period (day, Monday-based week, month or year) holding the mean of each
     * measured value over the user's records in it; dated at the period's start, newest first.
     */
    private List<WeightRecord> averages(long userId, int period, int page, int pageSize) {
        // LinkedHashMap keeps groups in first-seen order. Since records arrive newest first, the
        // groups come out newest period first.
        Map<Long, List<WeightRecord>> groups = new LinkedHashMap<>();
        // Every call reads all of the user's live records into memory, whatever page is asked for.
        for (WeightRecord record : getRecordsByOrder(userId, "desc", true, null)) {
            Date date = record.getMeasurementDate_Date();
            // Undated or weightless records are left out of every group, so they affect neither
            // group counts nor means.
            if (date == null || record.getWeight() == null) continue;
            long start = periodStart(date, period);
            List<WeightRecord> group = groups.get(start);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(start, group);
            }
            group.add(record);
        }
        List<WeightRecord> result = new ArrayList<>();
        int index = 0;
        for (Map.Entry<Long, List<WeightRecord>> e : groups.entrySet()) {
            // Paging counts periods, not records: page 1 with pageSize 10 skips the 10 newest
            // periods and keeps the next 10.
            if (index++ < page * pageSize) continue;
            if (result.size() >= pageSize) break;
            WeightRecord avg = new WeightRecord();
            // The period start in milliseconds doubles as the id, so a period gets the same id on
            // every call.
            avg.setId(String.valueOf(e.getKey()));
            avg.setUserId(userId);
            avg.setMeasurementDate_Date(new Date(e.getKey()));
            double weight = 0, bmi = 0, pbf = 0;
            int nBmi = 0, nPbf = 0;
            for (WeightRecord r : e.getValue()) {
                // Every grouped record has a weight, so the weight mean divides by the group size.
                // The BMI and body-fat means divide only by the records that carry those values.
                weight += r.getWeight();
                if (r.getBmi() != null) { bmi += r.getBmi(); nBmi++; }
                if (r.getPbf() != null) { pbf += r.getPbf(); nPbf++; }
            }
            // Example: weights 70.0 and 71.5 on one day give 70.75, and BMI values 22.0 and
            // missing give 22.0 with nBmi 1.
            avg.setWeight(round(weight / e.getValue().size()));
            // A period with no BMI at all leaves the average's BMI unset rather than 0.
            if (nBmi > 0) avg.setBmi(round(bmi / nBmi));
            if (nPbf > 0) avg.setPbf(round(pbf / nPbf));
            result.add(avg);
        }
        return result;
    }

    /**
     * Truncates to local midnight, then moves back to the Monday, the 1st of the month or 1
     * January. Any other period value, DAY_OF_MONTH included, stops at the day's midnight.
     */
    private static long periodStart(Date date, int period) {
        // Uses the default time zone, so period boundaries follow local midnight.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (period == Calendar.WEEK_OF_YEAR) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and (d+5)%7 is the number of days
            // since Monday. Monday 2 gives 0, Saturday 7 gives 5 and Sunday 1 gives 6, so weeks
            // start on Monday whatever the locale's first weekday.
            int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            c.add(Calendar.DAY_OF_MONTH, -back);
        } else if (period == Calendar.MONTH) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (period == Calendar.YEAR) {
            c.set(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    private static double round(double v) {
        // Rounds to two decimals: 70.7466 becomes 7074.66, rounds to 7075, and gives 70.75.
        return Math.round(v * 100d) / 100d;
    }

    // ---- moods ----

    public boolean saveMoodRecord(WeightMoodRecord mood) {
        // Same 32-character dashless UUID scheme as weight records.
        if (mood.getId() == null) {
            mood.setId(UUID.randomUUID().toString().replace("-", ""));
        }
        ContentValues values = new ContentValues();
        values.put("ID", mood.getId());
        values.put("USER_ID", mood.getUserId());
        values.put("WEIGHT_ID", mood.getWeightId());
        // Only an explicit TRUE marks the mood for upload; null and false both store 0.
        values.put("IS_UPDATED", Boolean.TRUE.equals(mood.getIsUpdated()) ? 1 : 0);
        values.put("JSON", JSON.toJSONString(mood));
        // Returns true unless the database reports failure with -1.
        return db.getWritableDatabase().insertWithOnConflict("WEIGHT_MOOD", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Replaces a stored mood; false when none with its id is stored. */
    public boolean updateMoodRecord(WeightMoodRecord mood) {
        // Looks for the id alone, then saves through saveMoodRecord, which rewrites IS_UPDATED
        // from the mood's own flag.
        if (mood.getId() == null || count("SELECT COUNT(*) FROM WEIGHT_MOOD WHERE ID = ?", new String[]{mood.getId()}) == 0) {
            return false;
        }
        return saveMoodRecord(mood);
    }

    /** The weight manager's target update hands over the mood record of the target's weight. */
    public boolean updateTargetRecord(WeightMoodRecord mood) {
        return updateMoodRecord(mood);
    }

    public void deleteMoodRecord(WeightMoodRecord mood) {
        db.getWritableDatabase().delete("WEIGHT_MOOD", "ID = ?", new String[]{mood.getId()});
    }

    public WeightMoodRecord getMoodRecordById(String id, long userId) {
        // Matches both id and user, so another user's mood with this id reads as null.
        List<WeightMoodRecord> list = moods("ID = ? AND USER_ID = ?", new String[]{id, String.valueOf(userId)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<WeightMoodRecord> getUnuploadedMoodRecords(long userId, int limit) {
        // Sorted by ID, the fixed order of the moods helper, not by time.
        return moods("USER_ID = ? AND IS_UPDATED = 1", args(userId), String.valueOf(limit));
    }

    public void markMoodRecordsUploaded(List<WeightMoodRecord> moods) {
        for (WeightMoodRecord mood : moods) {
            // Each mood is re-saved on its own, outside a transaction, so a failure part-way
            // leaves the earlier ones already marked.
            mood.setIsUpdated(false);
            saveMoodRecord(mood);
        }
    }

    public List<WeightMoodRecord> getMoodRecordsByWeightIds(List<String> weightIds, long userId) {
        List<WeightMoodRecord> list = new ArrayList<>();
        // One query per weight id. A repeated id returns its moods twice, and an empty id list
        // returns an empty result.
        for (String weightId : weightIds) {
            list.addAll(moods("WEIGHT_ID = ? AND USER_ID = ?", new String[]{weightId, String.valueOf(userId)}, null));
        }
        return list;
    }

    // ---- targets ----

    public void saveTargetRecord(WeightTargetRecord target) {
        ContentValues values = new ContentValues();
        // With no id, the ID column is left out of the insert and the returned row id is written
        // back to the target below.
        if (target.getId() != null) values.put("ID", target.getId());
        values.put("USER_ID", target.getUserId());
        values.put("WEIGHT_ID", target.getWeightId());
        // Serialised before any new id is assigned, so a new target's JSON carries no id.
        values.put("JSON", JSON.toJSONString(target));
        long row = db.getWritableDatabase().insertWithOnConflict("WEIGHT_TARGET", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // On -1 the insert failed and the target keeps no id.
        if (target.getId() == null && row != -1) {
            target.setId(row);
        }
    }

    /**
     * userId arrives as text and is bound against USER_ID as given.
     */
    public WeightTargetRecord getTargetRecord(long targetId, String userId) {
        List<WeightTargetRecord> list = targets("ID = ? AND USER_ID = ?", new String[]{String.valueOf(targetId), userId});
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteTargetRecord(WeightTargetRecord target) {
        db.getWritableDatabase().delete("WEIGHT_TARGET", "ID = ?", new String[]{String.valueOf(target.getId())});
    }

    public List<WeightTargetRecord> getTargetRecordsByWeightIds(List<String> weightIds, long userId) {
        // One query per weight id, as with moods, so repeated ids give repeated targets.
        List<WeightTargetRecord> list = new ArrayList<>();
        for (String weightId : weightIds) {
            list.addAll(targets("WEIGHT_ID = ? AND USER_ID = ?", new String[]{weightId, String.valueOf(userId)}));
        }
        return list;
    }

    // ---- rows ----

    private static void put(SQLiteDatabase w, WeightRecord record) {
        // An undated record gets MEASURED 0, so it sorts oldest and is left out by getRecordsAfter
        // for any bound of 0 or more.
        Date date = record.getMeasurementDate_Date();
        ContentValues values = new ContentValues();
        values.put("ID", record.getId());
        values.put("USER_ID", record.getUserId());
        values.put("MEASURED", date == null ? 0 : date.getTime());
        // As with moods, only an explicit TRUE stores 1.
        values.put("IS_UPDATED", Boolean.TRUE.equals(record.getIsUpdated()) ? 1 : 0);
        values.put("DELETED", record.getDeleted());
        values.put("JSON", JSON.toJSONString(record));
        w.insertWithOnConflict("WEIGHT_RECORD", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<WeightRecord> records(String where, String[] args, String order, String limit) {
        List<WeightRecord> list = new ArrayList<>();
        // Only the JSON column is read and the object is rebuilt from it, so the JSON must hold
        // every field, as put writes it.
        Cursor c = db.getReadableDatabase().query("WEIGHT_RECORD", new String[]{"JSON"}, where, args, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                list.add(JSON.parseObject(c.getString(0), WeightRecord.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private List<WeightMoodRecord> moods(String where, String[] args, String limit) {
        List<WeightMoodRecord> list = new ArrayList<>();
        Cursor c = db.getReadableDatabase().query("WEIGHT_MOOD", new String[]{"JSON"}, where, args, null, null, "ID", limit);
        try {
            while (c.moveToNext()) {
                list.add(JSON.parseObject(c.getString(0), WeightMoodRecord.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private List<WeightTargetRecord> targets(String where, String[] args) {
        List<WeightTargetRecord> list = new ArrayList<>();
        Cursor c = db.getReadableDatabase().query("WEIGHT_TARGET", new String[]{"ID", "JSON"}, where, args, null, null, "ID");
        try {
            while (c.moveToNext()) {
                WeightTargetRecord t = JSON.parseObject(c.getString(1), WeightTargetRecord.class);
                // The column's id overrides the parsed one, which fills it in for targets whose
                // JSON has none.
                t.setId(c.getLong(0));
                list.add(t);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private int count(String sql, String[] args) {
        // Returns 0 when the query yields no row.
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static String[] args(long userId) {
        return new String[]{String.valueOf(userId)};
    }
}
