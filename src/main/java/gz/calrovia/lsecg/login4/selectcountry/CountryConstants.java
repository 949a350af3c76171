package gz.calrovia.lsecg.login4.selectcountry;

import android.content.Context;
import android.text.TextUtils;

import com.calrovia.foundation.AppContext;
import com.calrovia.utils.PreferenceHelper;

import gz.calrovia.lsecg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries a mobile number may be entered for (res/values/strings_login.xml, "name|code" items),
 * the one last used for a login (kept in the settings), and how a number is written with its code.
 */
public class CountryConstants {
    private static final String KEY_COUNTRY_CODE = "login_country_code";
    /** The default when nothing was chosen or saved: the first entry of the list. */
    private static final String DEFAULT_CODE = "86";

    public static List<CountryBean> getCountries(Context context) {
        List<CountryBean> list = new ArrayList<>();
        for (String item : context.getResources().getStringArray(R.array.login_countries)) {
            int split = item.lastIndexOf('|');
            list.add(new CountryBean(item.substring(0, split), item.substring(split + 1)));
        }
        return list;
    }

    /** The country saved by the last login, or the default one. */
    public static CountryBean getSavedCountry() {
        Context context = AppContext.getContext();
        String code = PreferenceHelper.getString(context, KEY_COUNTRY_CODE, DEFAULT_CODE);
        CountryBean fallback = null;
        for (CountryBean bean : getCountries(context)) {
            if (bean.code.equals(code)) return bean;
            if (fallback == null) fallback = bean;
        }
        return fallback;
    }

    /** Keeps the country used by a successful login; null keeps the one saved before. */
    public static void saveCountry(CountryBean country) {
        if (country == null || TextUtils.isEmpty(country.code)) return;
        PreferenceHelper.putString(AppContext.getContext(), KEY_COUNTRY_CODE, country.code);
    }

    private static String codeOf(CountryBean country) {
        CountryBean c = country != null ? country : getSavedCountry();
        return c == null ? DEFAULT_CODE : c.code;
    }

    /**
     * The number as the server takes it: the calling code followed by the digits of the number,
     * e.g. "8613800000001". A null country means the saved one.
     */
    public static String getFullNumber(CountryBean country, String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return codeOf(country) + digits;
    }

    /** The same full number, as the bind requests send it. */
    public static String formatMobile(CountryBean country, String number) {
        return getFullNumber(country, number);
    }

    /** The number as shown to the user: an 11-digit number grouped 3-4-4, others as entered. */
    public static String formatNumber(String number) {
        if (number == null) return "";
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() != 11) return number;
        return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
    }
}
