/*
 * Holds the app's preference keys, file names and input limits as static values. Fixed keys are
 * plain public static fields, while per-user keys are built on each call by appending the
 * logged-in user id, so they follow whoever is logged in at call time. Example: with user id 42,
 * getHomePopupTimeKey returns "home_popup_time42" and getWeightGoalKey returns "WEIGHT_GOAL_42".
 */
package gz.calrovia.lsecg.common;

import android.app.Activity;

import gz.calrovia.lsecg.application.CalroviaApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class LSConstant {
    /**
     * Mutable process-wide strings that start empty, and any code may overwrite them.
     */
    public static String sourceText = "";
    public static String targetText = "";

    /**
     * Marker annotation with no members; SOURCE retention means it is dropped at compile time and
     * cannot be seen at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface Direction {
    }

    /**
     * These key fields are not final, so any reassignment changes the key for every later reader.
     */
    public static String idKey = "id";

    public static String stepComboKey = "STEP_COMBO";
    public static String stepTemptsKey = "STEP_TEMPTS";
    public static String stepAchievedKey = "STEP_ACHIEVED";
    // 以下键名带有当前登录用户的 id
    public static String getWeightOriginKey() { return "WEIGHT_ORIGIN_" + CalroviaApplication.getLoginUserId2(); }
    public static String getWeightGoalKey() { return "WEIGHT_GOAL_" + CalroviaApplication.getLoginUserId2(); }
    public static String getWeightUpdatedKey() { return "WEIGHT_UPDATED_" + CalroviaApplication.getLoginUserId2(); }

    public static String versionCodeKey = "VERSION_CODE";
    public static String lastVersionCodeKey = "lastVersionCode";
    public static String oldDbVersionKey = "oldDbVersion";

    /**
     * Range pairs: height 40 to 150 cm, weight 20 to 150 kg, and age up to 200 years.
     */
    public static int maxHeightCm = 150;
    public static int maxWeightKg = 150;
    public static int minWeightKg = 20;
    public static int minHeightCm = 40;
    public static int maxAgeYears = 200;
    public static String remainSendCodeTimeKey = "REMAIN_SENDCODETIME";

    public static String exitRegisterTimeKey = "EXIT_REGISTER_TIME";
    public static String regPhoneKey = "REG_PHONE";
    public static String mapRegPhoneKey = "MAP_REG_PHONE";

    public static String getSportFileName() {
        // No separator before the id, unlike the weight keys: user 7 gives "SPORT_FILENAME7".
        return "SPORT_FILENAME" + CalroviaApplication.getLoginUserId2();
    }

    public static String getEcgFileName() {
        // User 7 gives "ecg_7".
        return "ecg_" + CalroviaApplication.getLoginUserId2();
    }

    public static String getQqAsyncUpdateTimeKey() {
        return "qq_async_update_time" + CalroviaApplication.getLoginUserId2();
    }

    public static String getQqBindingTimeKey() {
        return "qq_binding_time" + CalroviaApplication.getLoginUserId2();
    }

    public static String getQqBindingStateKey() {
        return "qq_binding_state" + CalroviaApplication.getLoginUserId2();
    }

    public static String getQqAccessTokenKey() {
        return "qq_access_token" + CalroviaApplication.getLoginUserId2();
    }

    public static String getQqExpiresInKey() {
        return "qq_expires_in" + CalroviaApplication.getLoginUserId2();
    }

    public static String getQqOpenIdKey() {
        return "qq_open_id" + CalroviaApplication.getLoginUserId2();
    }

    public static String getQqNameKey() {
        return "qq_name" + CalroviaApplication.getLoginUserId2();
    }

    public static String getFirstQqBindingKey() {
        return "is_first_qq_binding" + CalroviaApplication.getLoginUserId2();
    }

    public static String getHomePopupTimeKey() {
        return "home_popup_time" + CalroviaApplication.getLoginUserId2();
    }

    public static String getBackgroundCutTimeKey() {
        return "background_cut_time" + CalroviaApplication.getLoginUserId2();
    }

    public static String getHomePressedTimeKey() {
        return "home_pressed_time" + CalroviaApplication.getLoginUserId2();
    }

    public static String getFirstSetMobileStepSwitchKey() {
        // Unlike its neighbours this key carries no user id, so one value is shared by every
        // account on the device.
        return "is_first_set_mobile_step_switch";
    }

    private static volatile List<Activity> activityStack = new ArrayList<Activity>();
}
