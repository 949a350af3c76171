package gz.calrovia.lsecg.login4.selectcountry;

import java.io.Serializable;

/**
 * A country or region that a mobile number can belong to: its name and its calling code (digits
 * only, e.g. "86").
 */
public class CountryBean implements Serializable {
    public String name;
    public String code;

    public CountryBean() {
    }

    public CountryBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /** The calling code as shown before a number, e.g. "+86". */
    public String getDisplayCode() {
        return "+" + code;
    }

    @Override
    public String toString() {
        return name + " " + getDisplayCode();
    }
}
