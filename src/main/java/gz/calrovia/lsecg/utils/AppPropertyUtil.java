/*
 * Reads and writes app settings as strings through ConfigManager, plus a few version numbers
 * through PreferenceHelper. Most typed getters parse the stored string and fall back to a default
 * when the key is absent. Per-user keys are built by appending getLoginUserId2() or a passed
 * loginUserId. getConfigLong and setConfigLong append the current login id themselves, while
 * getConfigString and setConfigString use the key exactly as given. hasNewVersion ties
 * getAppVersion, the stored version code and the previous-version key together, and updates the
 * stored code when it reports true.
 */
package gz.calrovia.lsecg.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calrovia.commonlogic.config.ConfigManager;
import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.utils.PreferenceHelper;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.common.LSConstant;

/**
 * Thin wrappers over ConfigManager string and long values. Keys built with
 * CalroviaApplication.getLoginUserId2() keep a separate value for each login, so one user's goals
 * and flags are not seen under another login.
 */
public class AppPropertyUtil {


    /**
     * True only for the exact lowercase string "true"; a missing key yields null and so false.
     */
    public static boolean isOpenMidSetting() {
        String s = getConfigString("open_mid_setting", null);
        return s != null && s.equals("true");
    }

    /**
     * Writes a new step source only when the id is non-empty and differs from the stored one,
     * ignoring case, so repeated calls with the same device leave the stored value alone.
     */
    public static void setActivityPedometer(String activityDeviceId) {
        if (TextUtils.isEmpty(activityDeviceId)) {
            return;
        }
        String oldActivityDeviceId = getStepSource();
        Log.i("RENKO", "PropertyPresistanceUtil setActivityPedometer oldActivityDeviceId = "
                + oldActivityDeviceId + " activityDeviceId = " + activityDeviceId);
        // getStepSource returns lowercase, so equalsIgnoreCase lets "Band" match a stored "band"
        // and skips the write.
        if (activityDeviceId.equalsIgnoreCase(oldActivityDeviceId)) {
            return;
        }
        Log.i("RENKO", "PropertyPresistanceUtil setActivityPedometer switchActivityDevice");
        setStepSource(activityDeviceId);
    }


    //计步源
    public static void setStepSource(String stepSource) {
        //记录计步源
        setConfigString("step_source" + CalroviaApplication.getLoginUserId2(), stepSource);
    }

    public static String getStepSource() {
        // Stored as given by setStepSource but returned lowercased; an unset source comes back as
        // an empty string.
        String stepSource = getConfigString("step_source" + CalroviaApplication.getLoginUserId2(), "");
        return stepSource.toLowerCase();
    }

    //判断是否开启计步源
    public static boolean isOpenStepCounter() {
        // Defaults to enabled: a missing key parses as true, and any stored text other than "true"
        // (in any case) parses as false.
        return Boolean.parseBoolean(getConfigString("isOpenStepCounter", "true"));
    }

    public static double getTargetStep(long loginUserId) {
        // setTargetStep stores an int, but it is read back as a double; text that is not a number
        // makes parseDouble throw.
        double targetStep = Double.parseDouble(getConfigString("TARGET_STEP" + loginUserId, "0"));
        // Zero or negative means no goal and falls back to 8000; 30000 or more is capped, so a
        // stored 45000 returns 30000 while 12000 passes through unchanged.
        if (targetStep <= 0) {
            targetStep = 8000;
        }
        if (targetStep >= 30000) {
            targetStep = 30000;
        }
        return targetStep;
    }

    public static void setTargetType(long loginUserId, int type) {
        setConfigString("target_type" + loginUserId, String.valueOf(type));
    }

    public static int getTargetType(long loginUserId) {
        // Returns -1 when this user has no stored target type; Integer.valueOf throws on
        // non-numeric text.
        return Integer.valueOf(getConfigString("target_type" + loginUserId, "-1"));
    }

    public static void setTargetCalories(long loginUserId, double targetCalories) {
        setConfigString("target_calories" + loginUserId, String.valueOf(targetCalories));
    }

    public static double getTargetCalories(long loginUserId) {
        // A missing value reads as 0; unlike getTargetStep, no default goal or cap is applied.
        double calories = Double.parseDouble(getConfigString("target_calories" + loginUserId, "0"));
        return calories;
    }

    public static void setTargetDistance(long loginUserId, double distance) {
        setConfigString("target_distance" + loginUserId, String.valueOf(distance));

    }

    public static double getTargetDistance(long loginUserId) {
        // Same as calories: 0 when unset, no clamping.
        double distance = Double.parseDouble(getConfigString("target_distance" + loginUserId, "0"));
        return distance;
    }

    public static void setTargetStep(long loginUserId, int targetStep) {
        setConfigString("TARGET_STEP" + loginUserId, String.valueOf(targetStep));
    }

    public static void setAppIgnoreVersion(String version) {
        setConfigString("app_ignore_version", version);
    }

    /**
     * 标记消息列表是否已经读取了活动
     *
     * @return
     */
    public static boolean isChallengeRead() {
        // Case-insensitive match; an absent key counts as not read.
        return getConfigString("ChallengeRead", "false").equalsIgnoreCase("true");
    }

    public static String getAppIgnoreVersion() {
        return getConfigString("app_ignore_version", "");
    }

    public static Boolean isLaunched() {
        // Returns true when launched_string is absent or empty, as judged by
        // DeviceInfoProvider.isEmpty.
        return DeviceInfoProvider.isEmpty(getConfigString("launched_string", null));
    }

    public static void setTargetStepSucceed(boolean isSucceed) {
        // The key carries the current login id, so the goal-reached flag is kept per user; the
        // getter defaults to false.
        setConfigString("PROPERTY_TARGET_STEP_SUCCEED" + String.valueOf(CalroviaApplication.getLoginUserId2()), String.valueOf(isSucceed));
    }

    public static boolean isTargetStepSucceed() {
        return Boolean.valueOf(getConfigString("PROPERTY_TARGET_STEP_SUCCEED" + String.valueOf(CalroviaApplication.getLoginUserId2()), "false"));
    }

    //心率第一次收到数据的标记
    public static boolean setFirstReceiveHeart(boolean isFirst) {
        return setConfigString("is_first_receive_heart", isFirst ? "true" : "false");
    }

    public static boolean isFirstReceiveHeart() {
        String value = getConfigString("is_first_receive_heart", "false");
        return !DeviceInfoProvider.isEmpty(value) && value.equals("true");
    }

    //判断是否进入引导页
    public static boolean setFinishGuidance(boolean isFinish) {
        return setConfigString("is_finish_guidance", isFinish ? "true" : "false");
    }

    public static boolean isFinishGuidance() {
        // Defaults to true, so a fresh install reads as guidance finished until false is stored.
        String value = getConfigString("is_finish_guidance", "true");
        return !DeviceInfoProvider.isEmpty(value) && value.equals("true");
    }

    public static String getConfigString(String key, String defVal) {
        return ConfigManager.getInstance()
                .getString(key, defVal);
    }

    /**
     * Appends the current login id, so values pair with setConfigLong; a value written with
     * setConfigString under the same base key is not found here.
     */
    public static long getConfigLong(String key, long defVal) {
        return ConfigManager.getInstance()
                .getLong(key + CalroviaApplication.getLoginUserId2(), defVal);
    }

    public static boolean setConfigString(String key, String value) {
        return ConfigManager.getInstance().putString(key, value);
    }

    public static void setUmengChannel(String channel) {

        // Only the first non-empty channel is kept; once one is stored, later calls do nothing.
        if (TextUtils.isEmpty(getConfigString("UMENG_CHANNEL", ""))) {
            setConfigString("UMENG_CHANNEL", channel);
        }
    }

    public static String getUmengChannel() {
        return getConfigString("UMENG_CHANNEL", "");
    }

    public static boolean setConfigLong(String key, long value) {
        return ConfigManager.getInstance()
                .putLong(key + CalroviaApplication.getLoginUserId2(), value);
    }

    public static int getSyncCollectPoint(int defaultPoint) {
        // The login id is added by getConfigLong; the stored long is narrowed to int.
        return (int) getConfigLong("sync_collectino_point", defaultPoint);
    }

    public static String getWeightBanner() {
        return getConfigString("weight_banner", "");
    }

    public static void setWeightBanner(String banner) {
        setConfigString("weight_banner", banner);
    }


    public static long getAutostartManagerEnable() {
        // Per-user long that defaults to 0 when never set.
        return getConfigLong("autostartmanager_enable", 0);
    }

    public static void setAutostartManagerEnable(long time) {
        setConfigLong("autostartmanager_enable", time);
    }

    public static void setAutostartManagerPackageName(String packagename) {
        setConfigString("autostartmanager_packagename", packagename);
    }

    public static void setAutostartManagerActivityName(String classname) {
        setConfigString("autostartmanager_activityname", classname);
    }

    // 第一次启动app
    public static boolean setFirstStart(boolean isFirst) {
        return setConfigString("is_first_start", isFirst ? "true" : "false");
    }

    // 第一次启动app
    public static boolean isFirstStart() {
        String isFirstStart = getConfigString("is_first_start", null);
        return TextUtils.isEmpty(isFirstStart) || "true".equals(isFirstStart);
    }

    // 是否显示挑战界面小红点
    public static boolean isShowChallengeRedDot() {
        String isShowChallengeDot = getConfigString("is_show_challenge_red_dot", null);
        return "true".equals(isShowChallengeDot);
    }


    /**
     * Returns "versionName,versionCode", for example "3.2.1,45", or null if the package lookup or
     * anything else throws.
     */
    public static String getAppVersion(Context context) {
        String result;
        try {
            String packageName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
            result = versionName + "," + versionCode;
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    private static String sportRedDotKey = "SPORT_RED_DOT1";

    /**
     * 设置上一个版本
     */
    public static void setPreviousVersionCode(Context context, int value) {
        // A null context is ignored; these version keys live in PreferenceHelper storage, not in
        // ConfigManager.
        if (context == null) {
            return;
        }
        PreferenceHelper.put(context,
                LSConstant.lastVersionCodeKey, value);
    }

    public static void setLatestVersionCode(Context context, int value) {
        if (context == null) {
            return;
        }
        PreferenceHelper.put(context,
                LSConstant.oldDbVersionKey, value);
    }

    public static void setStoredVersionCode(Context context, int value) {
        PreferenceHelper.put(context, LSConstant.versionCodeKey,
                value);
    }

    public static int getStoredVersionCode(Context context) {
        // 0 means no version has been stored yet, which hasNewVersion treats as a first install.
        return PreferenceHelper.getInt(context,
                LSConstant.versionCodeKey, 0);
    }

    public static boolean hasNewVersion(Context context) {
        boolean result = false;
        String version = getAppVersion(context);
        // Only the name part before the comma is used; the numeric versionCode is not compared.
        String[] arr = version.split(",");
        String tempVersion = arr[0];
        // Drops any suffix from an ASCII or full-width opening parenthesis on, so "3.2.1(beta)"
        // becomes "3.2.1".
        if (tempVersion.contains("(")) {
            String[] versionArr = tempVersion.split("\\(");
            tempVersion = versionArr[0];
        } else if (tempVersion.contains("\uff08")) {
            String[] versionArr = tempVersion.split("\uff08");
            tempVersion = versionArr[0];
        }
        int storedVersionCode = getStoredVersionCode(context);
        int currentVersionCode = 0;
        try {
            // Removing the dots turns "3.2.1" into 321; if parsing fails, the code stays 0.
            currentVersionCode = Integer.valueOf(tempVersion.replace(".",
                    ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Records the stored code as the previous version before the comparison.
        setPreviousVersionCode(context, storedVersionCode);
        if (storedVersionCode != 0) {
            int len = String.valueOf(storedVersionCode).length();
            int subLen = String.valueOf(currentVersionCode).length() - len;
            // Pads with trailing zeros when the current code has fewer digits. Example: stored
            // 3210 and current "3.3" gives 33, padded to 3300, which is newer; "3.2.1" gives 321,
            // padded to 3210, which is not.
            if (subLen < 0) {
                // 位数不足时补齐到与已存版本号相同的位数
                currentVersionCode = (int) (currentVersionCode * (Math.pow(
                        10, -subLen)));
            }
            if (currentVersionCode > storedVersionCode) {
                result = true;
                // The padded value is stored, so later comparisons keep the same digit count.
                setStoredVersionCode(context, currentVersionCode);
            } else {
                result = false;
            }
        } else {// 初次安装
            // With nothing stored, any version counts as new and becomes the stored code.
            result = true;
            setStoredVersionCode(context, currentVersionCode);
        }
        if (result) {
            // 上一个版本
            setPreviousVersionCode(context, storedVersionCode);
        }

        return result;
    }

    //设置是否需要刷新积分的 new
    public static boolean setNeedUpdateChallengeNewMark(boolean value) {
        // Per-user flag: the key carries the current login id.
        return setConfigString("is_need_update_challenge_new_mark" + CalroviaApplication.getLoginUserId2(), value ? "true" : "false");
    }

    //是否有新的比赛
    public static boolean hasNewChallenge() {
        String value = getConfigString("has_new_challenge", null);
        return value != null && "true".equals(value);
    }


    /**
     * 开启数据处理 服务
     *
     * @param value
     */
    public static void setStartCoreService(boolean value) {
        setConfigString("is_start_coreservice", value ? "true" : "false");
    }

    public static boolean isStartCoreService() {
        // Only the exact "true" turns the flag on; an absent key reads as false.
        String value = getConfigString("is_start_coreservice", null);
        return value != null && "true".equals(value);
    }

    /**
     * 设置游泳距离
     *
     * @param defaultPoint
     */

    public static void setSwimSingleDistance(int defaultPoint) {
        // The login id is appended here and again inside setConfigLong; getSwimSingleDistance
        // builds the key the same way, so the two stay matched.
        setConfigLong("swim_single_distance" + CalroviaApplication.getLoginUserId2(), defaultPoint);
    }

    /**
     * 获取游泳距离
     */

    public static int getSwimSingleDistance() {
        // Defaults to 25 when unset; the long is narrowed to int.
        int defaultPoint = (int) getConfigLong("swim_single_distance" + CalroviaApplication.getLoginUserId2(), 25);
        return defaultPoint;
    }

    //设置当前计步设备的ID
    public static void setActivePedometerId(String activePedometerId) {
        setConfigString("active_pedometer_id", activePedometerId);
    }

    /**
     * 获取当前计步设备的ID
     */
    public static String getActivePedometerId() {
        // Not tied to the login id, unlike the step source; returns empty when unset.
        return getConfigString("active_pedometer_id", "");
    }
}
