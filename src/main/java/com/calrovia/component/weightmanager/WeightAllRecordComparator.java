package com.calrovia.component.weightmanager;

import com.calrovia.component.weightmanager.database.module.WeightAllRecord;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders history lines newest first; at the same time a target (type 2) comes before the weight
 * (type 1) it was set at. Lines without a date go last.
 */
public class WeightAllRecordComparator implements Comparator<WeightAllRecord> {
    @Override
    public int compare(WeightAllRecord a, WeightAllRecord b) {
        Date da = a.getMeasurementDate_Date();
        Date db = b.getMeasurementDate_Date();
        if (da == null || db == null) {
            return da == null ? (db == null ? 0 : 1) : -1;
        }
        int byDate = db.compareTo(da);
        return byDate != 0 ? byDate : b.getType() - a.getType();
    }
}
