/*
 * Builds weight records for the current user and classifies body mass index. buildRecord fills
 * record metadata and substitutes a default weight when none is given. When a user is known, it
 * passes the record to fillBmiAndLevel, which divides the height by 100, computes BMI and asks the
 * singleton for a level code.
 */
package gz.calrovia.lsecg.utils;

import com.calrovia.utils.AppInfoProvider;
import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.weightmanager.database.module.WeightRecord;

import java.util.Date;

public class WeightCalculator {
    private static String logTag = "WeightUtil";
    /**
     * Band edges for BMI. getBmiLevel repeats 18.5, 24 and 28 as literals, so a change here needs
     * a matching change there.
     */
    public static final float[] bmiThresholds = {
            0f, 18.5f, 24.0f, 28.0f, 45.0f
    };
    private static WeightCalculator instance;
    /**
     * 体重数据上传时 产品类型
     */
    private String appType = "LS202";

/*
    bmi<18.5为“偏瘦" (level = 0),
    18.5≤bmi<24为“适中" (level = 1),
    24≤bmi<28为“偏胖”(level = 3),
    bmi≥28为“肥胖”(level = 2)。*/

    public static WeightCalculator getInstance() {
        if (instance == null) {
            instance = new WeightCalculator();
        }
        return instance;
    }

    /**
     * bmi = 实际体重 （kg) /  height^2  \
     *
     * @param user
     * @param weight 体重
     * @return
     */
    public static WeightRecord buildRecord(User user, double weight) {

        WeightRecord weightRecord = new WeightRecord();

        if (user != null)
            weightRecord.setUserId(user.getId());
        weightRecord.setMeasurementDate_Date(new Date());
        weightRecord.setAppType(AppConfig.getAppType());
        weightRecord.setClientId(UserManager.getInstance().getClientId());
        weightRecord.setUpdated(System.currentTimeMillis());
        weightRecord.setDeviceId("");
        weightRecord.setDeviceType(0);
        weightRecord.setDeviceUserNo(0);
        weightRecord.setCreated(weightRecord.getMeasurementDate());
        weightRecord.setIp("ip");
        weightRecord.setId(DeviceInfoProvider.createId());

        // A zero weight is replaced only when a user is known: 65 when sex is 1, otherwise 50.
        if (weight == 0 && user != null)
            if (user.getSex() == 1)
                weight = 65;
            else
                weight = 50;

        weightRecord.setWeight(weight);


        // Without a user, no BMI or level is set.
        return user != null ? fillBmiAndLevel(weightRecord, user.getHeight(), AppInfoProvider.getAge(user.getBirthday()), user.getSex()) : weightRecord;
    }

    public static WeightRecord fillBmiAndLevel(WeightRecord weightRecord, double height, int age, int gender) {
        // Example: 70 kg and a height of 175 give 1.75, so BMI is 70 / 3.0625 ≈ 22.86, which is
        // level 1.
        double bmi = computeBmi(weightRecord.getWeight(), height / 100);
        int level = WeightCalculator.getInstance().getBmiLevel(bmi);

        weightRecord.setBmi(bmi);
        weightRecord.setLevel(level);

        return weightRecord;
    }

    public static double computeBmi(double weight, double height) {
        // A zero height returns 0 instead of dividing by zero, and getBmiLevel then files that as
        // level 0.
        if (height == 0) return 0;

        return weight / (height * height);
    }

    /**
     * 获得bmi级别，
     * 0 偏瘦、1 适中 ，2 肥胖， 3偏胖
     *
     * @param bmi 体质指数
     * @return
     */
    public int getBmiLevel(double bmi) {

        // The codes are not in ascending order of BMI: 0 below 18.5, 1 up to 24, 3 up to 28, and 2
        // for 28 or more.
        if (bmi < 18.5)
            return 0;
        if (bmi >= 18.5 && bmi < 24.0)
            return 1;
        if (bmi >= 24.0 && bmi < 28.0)
            return 3;
        else
            return 2;

    }


}
