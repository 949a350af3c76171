/*
 * Reads weight values: the logged-in user's latest record, taken as the first entry the weight
 * manager returns for arguments 0 and 1, or null when none come back. The other two helpers just
 * read the weight off a record or a user.
 */
package gz.calrovia.lsecg.common;

import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.weightmanager.database.module.WeightRecord;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;

import java.util.List;

/**
 * @Description：封装一些常用方法
 */

public class WeightRecordUtil {

    public static WeightRecord getLatestWeightRecord() {
        final long userId3 = CalroviaApplication.getLoginUserId2();

        List<WeightRecord> weightRecords = LogicServices.getInstance().getWeightManager().getWeightRecordByUserId(userId3,0, 1);
        WeightRecord weightRecord= null;
        // A null or empty result list gives null.
        if(weightRecords != null && !weightRecords.isEmpty()){
            weightRecord = weightRecords.get(0);
        }
        return weightRecord;
    }


    public static double getWeightValue(WeightRecord weightRecord){
        // The record must not be null; there is no check here.
        return weightRecord.getWeight();
    }

    public static double getUserWeight(User user){
        // The user must not be null; there is no check here.
        return user.getWeight();
    }

}
