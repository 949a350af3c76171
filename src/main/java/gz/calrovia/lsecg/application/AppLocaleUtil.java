/*
 * Keeps the app language as either simplified Chinese or English, stored as a language code under
 * the "language" key of ConfigStore, and pushes that choice into the application Resources
 * configuration and the business request layer. isChineseLanguage is the single source of truth:
 * it reads the stored code, falls back to the system locale's language, and finally to "zh" when
 * the system locale cannot be read. applyCurrentLanguage and switchLanguage each set the request
 * language, apply the locale and save it, while switchLanguage also clears weather and device
 * data. wrapContext applies the stored locale to a given context and then refreshes the
 * process-wide default locale list on API 24 and above.
 */
package gz.calrovia.lsecg.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicRequest;
import com.calrovia.commonlogic.config.ConfigStore;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;

import gz.calrovia.lsecg.logic.device.manage.DeviceBusinessManager;

import java.util.Locale;

public class AppLocaleUtil {

    /**
     * 按当前保存的语言设置应用语言
     */
    public static void applyCurrentLanguage() {
        // Any stored code other than "zh" resolves to English here, so a stored "fr" is rewritten
        // as "en" by the save below.
        Locale locale = isChineseLanguage() ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        BaseBusinessLogicRequest.setAppLanguages(locale.getLanguage());
        applyLocale(locale);
        saveLanguage(locale) ;
    }

    /**
     * 中英文切换
     */
    public static void switchLanguage() {
        // Flips the current choice: stored "zh" gives English, and any other code, "en" or "fr"
        // alike, gives Chinese.
        Locale locale = isChineseLanguage() ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        applyLocale(locale);
        saveLanguage(locale) ;

        BaseBusinessLogicRequest.setAppLanguages(locale.getLanguage());

        // Only a switch clears the cached weather list and deletes every stored device;
        // applyCurrentLanguage leaves both untouched.
        DeviceBusinessManager.getInstance().cleanWeatherList();
        DeviceDbHelper.deleAllDevice();
    }

    /**
     * 应用指定语言
     */
    private static void applyLocale(Locale locale) {
        Resources resources = CalroviaApplication.getInstance().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // setLocale exists from API 17; older releases only accept the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, dm);
    }
    /**
     * 应用指定语言到指定的 Context
     * @param locale 语言
     */
    private static void applyLocaleToContext(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, dm);

        // Runs after the passed context is updated and works on the application context with the
        // stored language, not on the locale argument.
        refreshLocaleList();
    }

    /**
     * 更新 Android 24+ 语言列表
     */
    public static void refreshLocaleList() {
        // Below API 24 this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = CalroviaApplication.getInstance();
            if(null == context) return;
            Resources resources = context.getApplicationContext().getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();

            Locale locale = getDefaultLocale();
            config.locale = locale;
            LocaleList localeList = new LocaleList(locale);
            // Sets both the default LocaleList and the default Locale for the whole process to the
            // single stored locale.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);

            context.getApplicationContext().createConfigurationContext(config);
            Locale.setDefault(locale);
            resources.updateConfiguration(config, dm);
        }
    }

    /**
     * 检查当前是否为中文环境
     * @return true 中文，false 非中文
     */
    public static boolean isChineseLanguage(){
        // Example: no stored value and a system locale of zh_TW give the default "zh", so this
        // returns true.
        return getSavedLanguage().equals("zh");
    }

    /**
     * 保存语言设置
     */
    private static void saveLanguage(Locale locale) {
        ConfigStore.getInstance().putString("language", locale.getLanguage());
    }

    /**
     * 获取保存的语言设置
     */
    private static String getSavedLanguage() {
        Locale systLocale = getSystemLocale();
        if(systLocale == null){
            return ConfigStore.getInstance().getString("language", "zh");
        }else {
            return ConfigStore.getInstance().getString("language",systLocale.getLanguage());
        }
    }

    /**
     * 检查语言变化并触发应用
     */
    public static void checkLanguageChanged() {
        Locale systLocale = getSystemLocale();
        if(systLocale == null) return;
        // With no stored value the default equals the system language, so nothing happens; with
        // system "en" and stored "zh", applyCurrentLanguage reapplies the stored "zh", not the
        // system language.
        if (!systLocale.getLanguage().equals(ConfigStore.getInstance().getString("language", systLocale.getLanguage()))) {
            applyCurrentLanguage();
        }
    }

    /**
     * 获取默认locale
     * @return Locale实例
     */
    public static Locale getDefaultLocale(){
        return isChineseLanguage() ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
    }

    /**
     * 获取Android系统当前语言
     * @return Locale实例
     */
    private static Locale getSystemLocale(){
        try {
            Locale locale;
            // Before API 24 the deprecated locale field is read; from API 24 the first entry of
            // the locale list is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locale = CalroviaApplication.getInstance().getResources().getConfiguration().locale;
            } else {
                locale = CalroviaApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
            }
            return locale;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the same context object after changing its resources configuration.
     */
    public static Context wrapContext(Context context) {
        applyLocaleToContext(context, getDefaultLocale());
        return context;
    }

    /**
     * 获取语言相关的单词间距（根据当前语言环境自动调整）
     * @return 一个空格（英文）或无空格（中文）
     */
    public static String getWordSpacing() {
        if (isChineseLanguage()) {
            // Chinese text is joined without a space between words.
            return "";
        }
        return " ";
    }

    /**
     * 获取语言相关的CJK字符间距（根据当前语言环境自动调整）
     * @return 间距空间（中文）或无空格（英文）
     */
    public static String getCjkSpacing() {
        if (isChineseLanguage()) {
            // Two spaces in Chinese mode; English gets none.
            return "  ";
        }
        return "";
    }

}
