package com.calrovia.component.weightmanager;

import com.calrovia.component.weightmanager.database.module.WeightRecord;

import java.util.Date;

/**
 * Builds weight records and fills in what the user's data gives.
 */
public class WeightRecordFactory {

    /**
     * The record a new user's history starts with, measured now. A target weight is kept as the
     * user's target unless one is stored already.
     */
    public static WeightRecord createInitialRecord(long userId, String clientId, double height, double targetWeight, double weight) {
        WeightRecord record = new WeightRecord();
        record.setUserId(userId);
        record.setClientId(clientId);
        record.setWeight(weight);
        record.setBmi(bmi(weight, height));
        Date now = new Date();
        record.setMeasurementDate_Date(now);
        record.setCreated(record.getMeasurementDate());
        record.setUpdated(now.getTime());
        record.setDeleted(0);
        if (targetWeight > 0 && WeightSyncPreferences.getTargetWeight(userId) <= 0) {
            WeightSyncPreferences.setTargetWeight(userId, targetWeight);
        }
        return record;
    }

    /** Gives the record to the user and fills its BMI from the user's height when missing. */
    public static WeightRecord applyUserInfo(WeightRecord record, UserInfo userInfo) {
        record.setUserId(userInfo.getUserId());
        if (record.getClientId() == null) {
            record.setClientId(userInfo.getClientId());
        }
        if ((record.getBmi() == null || record.getBmi() <= 0) && record.getWeight() != null) {
            record.setBmi(bmi(record.getWeight(), userInfo.getHeight()));
        }
        return record;
    }

    /** weight (kg) / height (m)^2, rounded to one decimal; 0 without a height. */
    static double bmi(double weight, double heightCm) {
        if (heightCm <= 0 || weight <= 0) return 0;
        double m = heightCm / 100d;
        return Math.round(weight / (m * m) * 10d) / 10d;
    }
}
