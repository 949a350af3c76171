package gz.calrovia.lsecg.login4.selectcountry;

/**
 * Text checks for country and region names.
 */
public class CountryTextUtils {
    /**
     * Whether the text holds a Chinese (CJK) character.
     */
    public static boolean isChineseText(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }
}
