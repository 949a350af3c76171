/*
 * Stores conflicting readings as JSON in the CONFLICT_WEIGHT table, with ID, USER_ID and an
 * IGNORED flag as separate columns so listing and counting can filter without parsing. Saving
 * updates an existing row or inserts a new one. Ignoring only flips the flag, and both readers
 * skip flagged rows.
 */
package com.calrovia.component.weightmanager.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.calrovia.component.weightmanager.database.module.ConflictWeightRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Conflicting scale readings waiting for the user. Ignored ones stay stored but are no longer
 * listed or counted.
 */
public class ConflictWeightDao {
    private final WeightDatabaseManager db;

    ConflictWeightDao(WeightDatabaseManager db) {
        this.db = db;
    }

    public void saveConflictRecord(ConflictWeightRecord record) {
        ContentValues values = new ContentValues();
        values.put("ID", record.getId());
        values.put("USER_ID", record.getConflict_userId());
        values.put("JSON", JSON.toJSONString(record));
        SQLiteDatabase w = db.getWritableDatabase();
        // Updating first leaves IGNORED untouched, so re-saving a record the user already ignored
        // keeps it hidden. Only when no row has this id is a fresh row inserted, with IGNORED 0.
        if (w.update("CONFLICT_WEIGHT", values, "ID = ?", new String[]{String.valueOf(record.getId())}) == 0) {
            values.put("IGNORED", 0);
            w.insertWithOnConflict("CONFLICT_WEIGHT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * A null list does nothing. Each id is its own update outside a transaction, and an id with no
     * row changes nothing.
     */
    public void ignoreConflictRecords(List<String> ids) {
        if (ids == null) return;
        ContentValues values = new ContentValues();
        values.put("IGNORED", 1);
        for (String id : ids) {
            db.getWritableDatabase().update("CONFLICT_WEIGHT", values, "ID = ?", new String[]{id});
        }
    }

    public int getConflictRecordCount(long userId) {
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM CONFLICT_WEIGHT WHERE USER_ID = ? AND IGNORED = 0", new String[]{String.valueOf(userId)});
        try {
            // 0 when the user has no unignored conflicts.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public List<ConflictWeightRecord> getConflictRecords(long userId) {
        List<ConflictWeightRecord> list = new ArrayList<>();
        // Ordered by the ID column, not by measurement time.
        Cursor c = db.getReadableDatabase().query("CONFLICT_WEIGHT", new String[]{"JSON"},
                "USER_ID = ? AND IGNORED = 0", new String[]{String.valueOf(userId)}, null, null, "ID");
        try {
            while (c.moveToNext()) {
                list.add(JSON.parseObject(c.getString(0), ConflictWeightRecord.class));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
