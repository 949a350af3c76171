package gz.calrovia.lsecg.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.calrovia.foundation.AppContext;

import java.util.Locale;

/**
 * The user's units (length: metric or imperial; weight: kg, jin, lb or st:lb) and conversions
 * between stored values (cm, kg) and shown ones. The units are set from the login user and from
 * the units screen.
 */
public final class UnitUtil {
    public static final double CM_PER_INCH = 2.54;
    public static final double LB_PER_KG = 2.20462262;

    public enum LengthUnit {
        INTERNATION(1, " cm", " m"), IMPERIAL(2, " in", " ft");

        private final int code;
        private final String smallUnit;
        private final String largeUnit;

        LengthUnit(int code, String smallUnit, String largeUnit) {
            this.code = code;
            this.smallUnit = smallUnit;
            this.largeUnit = largeUnit;
        }

        public int getCode() {
            return code;
        }

        /** kind 0: the unit of short lengths (waist); else of long ones. */
        public String getUnit(int kind) {
            return kind == 0 ? smallUnit : largeUnit;
        }

        static LengthUnit of(int code) {
            return code == IMPERIAL.code ? IMPERIAL : INTERNATION;
        }
    }

    public enum WeightUnit {
        KG(1, "kg", 1.0), JIN(2, "斤", 2.0), LB(3, "lb", LB_PER_KG), ST_LB(4, "lb", LB_PER_KG);

        private final int code;
        private final String unit;
        private final double perKg;

        WeightUnit(int code, String unit, double perKg) {
            this.code = code;
            this.unit = unit;
            this.perKg = perKg;
        }

        public int getCode() {
            return code;
        }

        public String getUnit() {
            return unit;
        }

        static WeightUnit of(int code) {
            for (WeightUnit u : values()) {
                if (u.code == code) {
                    return u;
                }
            }
            return KG;
        }
    }

    private static volatile LengthUnit lengthUnit = LengthUnit.INTERNATION;
    private static volatile WeightUnit weightUnit = WeightUnit.KG;

    private UnitUtil() {
    }

    public static LengthUnit getLengthUnit() {
        return lengthUnit;
    }

    /** Unknown codes fall back to metric. */
    public static void setLengthUnit(int code) {
        lengthUnit = LengthUnit.of(code);
    }

    public static WeightUnit getWeightUnit() {
        return weightUnit;
    }

    /** Unknown codes fall back to kg. */
    public static void setWeightUnit(int code) {
        weightUnit = WeightUnit.of(code);
    }

    // ---- weight ----

    /** kg in the user's weight unit, one decimal. */
    public static double toDisplayWeight(double kg) {
        return round1(kg * weightUnit.perKg);
    }

    /** A weight in the user's unit back to kg. */
    public static double toKg(double shown) {
        return shown / weightUnit.perKg;
    }

    public static String formatWeightValue(double kg, boolean withUnit) {
        if (weightUnit == WeightUnit.ST_LB) {
            long pounds = Math.round(kg * LB_PER_KG);
            return (pounds / 14) + (withUnit ? " st " : ":") + (pounds % 14) + (withUnit ? " lb" : "");
        }
        String value = String.format(Locale.US, "%.1f", toDisplayWeight(kg));
        return withUnit ? value + weightUnit.unit : value;
    }

    public static String formatWeight(double kg) {
        return formatWeightValue(kg, true);
    }

    // ---- length ----

    public static double cmToFt(double cm) {
        return cm / CM_PER_INCH / 12.0;
    }

    public static double inchesToCm(double inches) {
        return inches * CM_PER_INCH;
    }

    /** A length in imperial units (inches) to cm. */
    public static double imperialToCm(double inches) {
        return inchesToCm(inches);
    }

    /** cm as {feet, inches, tenths of an inch}. */
    public static int[] toFeetInches(double cm) {
        long tenths = Math.round(cm / CM_PER_INCH * 10);
        int inchesTotal = (int) (tenths / 10);
        return new int[]{inchesTotal / 12, inchesTotal % 12, (int) (tenths % 10)};
    }

    /** A short length (kind 0) in the user's unit: cm as a whole number, inches with one decimal. */
    public static String formatLengthValue(int kind, double cm, boolean withUnit) {
        String value = lengthUnit == LengthUnit.IMPERIAL
                ? String.format(Locale.US, "%.1f", cm / CM_PER_INCH)
                : String.valueOf(Math.round(cm));
        return withUnit ? value + (lengthUnit == LengthUnit.IMPERIAL ? " in" : " cm") : value;
    }

    public static String formatLength(int kind, double cm) {
        return formatLengthValue(kind, cm, true);
    }

    /** A height: "170 cm", or "5'7\"" in imperial. */
    public static String formatHeight(int kind, double cm) {
        if (lengthUnit == LengthUnit.IMPERIAL) {
            int[] fi = toFeetInches(cm);
            return fi[0] + "'" + fi[1] + "\"";
        }
        return Math.round(cm) + " cm";
    }

    /** The height with its numbers in one text style and its units in another. */
    public static CharSequence formatHeightSpannable(double cm, int valueStyle, int unitStyle, boolean space) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (lengthUnit == LengthUnit.IMPERIAL) {
            int[] fi = toFeetInches(cm);
            appendStyled(sb, String.valueOf(fi[0]), valueStyle);
            appendStyled(sb, (space ? " " : "") + "ft" + (space ? " " : ""), unitStyle);
            appendStyled(sb, String.valueOf(fi[1]), valueStyle);
            appendStyled(sb, (space ? " " : "") + "in", unitStyle);
        } else {
            appendStyled(sb, String.valueOf(Math.round(cm)), valueStyle);
            appendStyled(sb, (space ? " " : "") + "cm", unitStyle);
        }
        return sb;
    }

    private static void appendStyled(SpannableStringBuilder sb, String text, int style) {
        int start = sb.length();
        sb.append(text);
        sb.setSpan(new TextAppearanceSpan(AppContext.getContext(), style), start, sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static double round1(double v) {
        return Math.round(v * 10.0) / 10.0;
    }
}
