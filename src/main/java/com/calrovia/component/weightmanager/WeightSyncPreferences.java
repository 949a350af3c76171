/*
 * Persists per-user sync bookkeeping in one private SharedPreferences file. Each value sits under
 * a key made of the user id, an underscore and a fixed name, so several accounts on one device
 * never read each other's cursors. The getters and setters are thin pairs over two private
 * helpers. Every write goes through apply, which updates the in-memory map at once and writes to
 * disk in the background.
 */
package com.calrovia.component.weightmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrovia.foundation.AppContext;

/**
 * Per-user weight sync state: the cursors (server timestamps) of the latest and the history sync
 * of the records and of the daily, weekly and monthly averages, the server's first timestamp,
 * whether older history is left, and the target weight. A cursor never stored reads as 0.
 */
public class WeightSyncPreferences {
    /**
     * Name of the preferences file; changing it leaves every stored cursor and target behind under
     * the old name.
     */
    private static final String PREF_NAME = "weight_sync";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Key example: "weight_last_sync_ts" for user 42 reads "42_weight_last_sync_ts". A key never
     * written yields 0.
     */
    private static long getLong(String key, long userId) {
        return prefs().getLong(userId + "_" + key, 0);
    }

    /**
     * Uses apply rather than commit, so a read right after the write sees the new value while the
     * disk write may still be pending.
     */
    private static void putLong(String key, long userId, long value) {
        prefs().edit().putLong(userId + "_" + key, value).apply();
    }

    public static long getWeightLastSyncTs(long userId) {
        return getLong("weight_last_sync_ts", userId);
    }

    public static void setWeightLastSyncTs(long ts, long userId) {
        putLong("weight_last_sync_ts", userId, ts);
    }

    public static long getWeightHistorySyncTs(long userId) {
        return getLong("weight_history_sync_ts", userId);
    }

    public static void setWeightHistorySyncTs(long ts, long userId) {
        putLong("weight_history_sync_ts", userId, ts);
    }

    public static long getDailyLastSyncTs(long userId) {
        return getLong("daily_last_sync_ts", userId);
    }

    public static void setDailyLastSyncTs(long ts, long userId) {
        putLong("daily_last_sync_ts", userId, ts);
    }

    public static long getDailyHistorySyncTs(long userId) {
        return getLong("daily_history_sync_ts", userId);
    }

    public static void setDailyHistorySyncTs(long ts, long userId) {
        putLong("daily_history_sync_ts", userId, ts);
    }

    public static long getWeeklyLastSyncTs(long userId) {
        return getLong("weekly_last_sync_ts", userId);
    }

    public static void setWeeklyLastSyncTs(long ts, long userId) {
        putLong("weekly_last_sync_ts", userId, ts);
    }

    public static long getWeeklyHistorySyncTs(long userId) {
        return getLong("weekly_history_sync_ts", userId);
    }

    public static void setWeeklyHistorySyncTs(long ts, long userId) {
        putLong("weekly_history_sync_ts", userId, ts);
    }

    public static long getMonthlyLastSyncTs(long userId) {
        return getLong("monthly_last_sync_ts", userId);
    }

    public static void setMonthlyLastSyncTs(long ts, long userId) {
        putLong("monthly_last_sync_ts", userId, ts);
    }

    public static long getMonthlyHistorySyncTs(long userId) {
        return getLong("monthly_history_sync_ts", userId);
    }

    public static void setMonthlyHistorySyncTs(long ts, long userId) {
        putLong("monthly_history_sync_ts", userId, ts);
    }

    public static void setWeightFirstTs(long ts, long userId) {
        putLong("weight_first_ts", userId, ts);
    }

    public static void setDailyFirstTs(long ts, long userId) {
        putLong("daily_first_ts", userId, ts);
    }

    public static void setWeeklyFirstTs(long ts, long userId) {
        putLong("weekly_first_ts", userId, ts);
    }

    public static void setMonthlyFirstTs(long ts, long userId) {
        putLong("monthly_first_ts", userId, ts);
    }

    /**
     * Written directly rather than through putLong because the value is a boolean, not a cursor,
     * but it follows the same user-id prefix.
     */
    public static void setHasMoreWeightHistory(boolean hasMore, long userId) {
        prefs().edit().putBoolean(userId + "_has_more_weight_history", hasMore).apply();
    }

    /**
     * Kept as the decimal text of the double, so 65.5 is stored as "65.5" and parsed back by
     * getTargetWeight.
     */
    public static void setTargetWeight(long userId, double weight) {
        prefs().edit().putString(userId + "_target_weight", String.valueOf(weight)).apply();
    }

    /** The user's target weight in kg, 0 when none is stored. */
    public static double getTargetWeight(long userId) {
        // The default "0" parses to 0.0, and WeightRecordFactory checks for <= 0 before storing a
        // first target.
        return Double.parseDouble(prefs().getString(userId + "_target_weight", "0"));
    }
}
