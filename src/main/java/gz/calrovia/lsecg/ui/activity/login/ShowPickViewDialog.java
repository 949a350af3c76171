/*
 * Shows a bottom dialog of NumberPicker columns for a single value chosen by kind, and provides
 * the shared column and buildDialog helpers that PersonalInfoDialog also uses. A factory sets the
 * kind and either a start array (feet/inch, date) or, through setSelectedValue, a string start
 * value. onCreateDialog builds the columns for the kind and fills a missing title or unit with a
 * default. OK runs deliver, which reads the columns by index and calls the listener that matches
 * the kind before the dialog closes. Listeners and start values are plain fields, so they must be
 * set before the dialog is shown.
 */
package gz.calrovia.lsecg.ui.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.utils.UnitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom picker of one value. Kinds by number: 2 a value with one decimal (the weight in the shown
 * unit, or another measure given a title and unit), 3 the height in cm, 4 the waist in cm, 8 the
 * swimming pool length in metres; and the feet/inch/tenth and year/month/day pickers. OK hands the
 * picked value to the listeners and closes.
 */
public class ShowPickViewDialog extends DialogFragment {
    /**
     * Kept well above the caller-given numeric kinds 2, 3, 4 and 8, so the two sets never share a
     * number.
     */
    private static final int KIND_FEET_INCH = 100;
    private static final int KIND_DATE = 101;

    private int kind;
    private String title;
    private String unit;
    /**
     * String start value for the numeric kinds; a null or unparsable value falls back to a
     * per-kind default in onCreateDialog.
     */
    private String selectedValue;
    /**
     * Start columns for the feet/inch and date kinds only. It stays null for the numeric kinds, so
     * those two kinds must come from their own factories.
     */
    private int[] start;
    private final List<NumberPicker> pickers = new ArrayList<>();

    private OnValueSelectedListener valueListener;
    private OnPickListener pickListener;
    private OnFeetInchSelectedListener feetInchListener;
    private OnDateSelectedListener dateListener;

    public interface OnValueSelectedListener {
        void onValueSelected(String value);
    }

    public interface OnPickListener {
        void onPick(String value);
    }

    public interface OnFeetInchSelectedListener {
        void onFeetInchSelected(int feet, int inch, int tenth);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    public static ShowPickViewDialog newInstance(int kind) {
        ShowPickViewDialog dialog = new ShowPickViewDialog();
        dialog.kind = kind;
        return dialog;
    }

    public static ShowPickViewDialog newInstanceWithTitle(int kind, String title, String unit) {
        ShowPickViewDialog dialog = newInstance(kind);
        dialog.title = title;
        dialog.unit = unit;
        return dialog;
    }

    public static ShowPickViewDialog newFeetInchInstance(int feet, int inch, int tenth) {
        ShowPickViewDialog dialog = newInstance(KIND_FEET_INCH);
        dialog.start = new int[]{feet, inch, tenth};
        return dialog;
    }

    /** month is 1..12. */
    public static ShowPickViewDialog newDateInstance(int year, int month, int day) {
        ShowPickViewDialog dialog = newInstance(KIND_DATE);
        dialog.start = new int[]{year, month, day};
        return dialog;
    }

    /** The value shown first, as the listeners get it back (e.g. "65.0" or "175"). */
    public void setSelectedValue(String value) {
        selectedValue = value;
    }

    /**
     * An alias of setSelectedValue; both set the same start value.
     */
    public void setDefaultValue(String value) {
        setSelectedValue(value);
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        valueListener = listener;
    }

    public void setOnPickListener(OnPickListener listener) {
        pickListener = listener;
    }

    public void setOnFeetInchSelectedListener(OnFeetInchSelectedListener listener) {
        feetInchListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    /** A column of whole numbers min..max, showing value (clamped). */
    static NumberPicker column(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Out-of-range start values are clamped, e.g. 300 in a 50..250 column opens at 250.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // No wrapping, so scrolling past max does not jump back to min.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    /** Title, the columns with a unit, and the cancel/OK row; OK runs onOk and closes. */
    static Dialog buildDialog(final DialogFragment fragment, String title, List<? extends View> columns, String unit,
                              final Runnable onOk) {
        Context context = fragment.getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // The padding is in raw pixels.
        root.setPadding(24, 24, 24, 24);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (View column : columns) row.addView(column);
        if (unit != null) {
            TextView unitView = new TextView(context);
            unitView.setText(unit);
            row.addView(unitView);
        }
        root.addView(row);
        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setId(R.id.tv_pick_cancel);
        cancel.setText(R.string.cancel);
        TextView ok = new TextView(context);
        ok.setId(R.id.tv_pick_ok);
        ok.setText(R.string.sure);
        for (TextView b : new TextView[]{cancel, ok}) {
            b.setGravity(Gravity.CENTER);
            b.setPadding(0, 24, 0, 24);
            b.setTextSize(16);
            // Zero width with weight 1 gives each button half of the row.
            buttons.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the dialog close even after the activity state has
                // been saved.
                fragment.dismissAllowingStateLoss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onOk runs before the dismiss, while the picker columns still hold the chosen
                // values. The dialog then closes whatever onOk did.
                onOk.run();
                fragment.dismissAllowingStateLoss();
            }
        });
        root.addView(buttons);
        Dialog dialog = new Dialog(context, R.style.MyDialogStyleWithWhite);
        dialog.setContentView(root);
        // getWindow may be null, in which case the dialog keeps its default placement.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Any failure, including a null value, returns the fallback, e.g. parse(null, 60) gives 60.
     */
    private static double parse(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        // Cleared so that a second build does not keep old columns ahead of the new ones that
        // deliver reads by index.
        pickers.clear();
        String shownTitle = title;
        String shownUnit = unit;
        switch (kind) {
            case KIND_FEET_INCH:
                // Columns for feet 1..8, inches 0..11 and tenths 0..9, started from the start
                // array and clamped.
                pickers.add(column(context, 1, 8, start[0]));
                pickers.add(column(context, 0, 11, start[1]));
                pickers.add(column(context, 0, 9, start[2]));
                if (shownTitle == null) shownTitle = getString(R.string.pick_height);
                if (shownUnit == null) shownUnit = "ft / in";
                break;
            case KIND_DATE:
                // The year column ends at the current year, so a later start year is clamped to
                // it.
                int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                pickers.add(column(context, 1900, thisYear, start[0]));
                pickers.add(column(context, 1, 12, start[1]));
                pickers.add(column(context, 1, 31, start[2]));
                if (shownTitle == null) shownTitle = getString(R.string.pick_birthday);
                break;
            case 2: {
                // A null or bad value starts at 60.0. The value is split into whole and tenth,
                // e.g. "65.37" gives 65 and round(3.7) = 4, while "65.96" gives 65 and 10, which
                // the 0..9 column clamps to 9.
                double v = parse(selectedValue, 60);
                int whole = (int) v;
                pickers.add(column(context, 1, 500, whole));
                pickers.add(column(context, 0, 9, (int) Math.round((v - whole) * 10)));
                if (shownTitle == null) shownTitle = getString(R.string.pick_weight);
                if (shownUnit == null) shownUnit = UnitUtil.getWeightUnit().getUnit();
                break;
            }
            case 3:
                // The cast truncates, e.g. "175.8" starts at 175.
                pickers.add(column(context, 50, 250, (int) parse(selectedValue, 170)));
                if (shownTitle == null) shownTitle = getString(R.string.pick_height);
                if (shownUnit == null) shownUnit = "cm";
                break;
            case 4:
                pickers.add(column(context, 40, 200, (int) parse(selectedValue, 80)));
                if (shownTitle == null) shownTitle = getString(R.string.pick_waist);
                if (shownUnit == null) shownUnit = "cm";
                break;
            // Kind 8 and any other unlisted kind get the pool-length column 10..100 m, starting at
            // 25.
            default:
                pickers.add(column(context, 10, 100, (int) parse(selectedValue, 25)));
                if (shownTitle == null) shownTitle = getString(R.string.pick_pool_length);
                if (shownUnit == null) shownUnit = "m";
                break;
        }
        return buildDialog(this, shownTitle, pickers, shownUnit, new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        if (kind == KIND_FEET_INCH) {
            if (feetInchListener != null) {
                feetInchListener.onFeetInchSelected(pickers.get(0).getValue(), pickers.get(1).getValue(), pickers.get(2).getValue());
            }
            return;
        }
        if (kind == KIND_DATE) {
            Calendar month = Calendar.getInstance();
            month.clear();
            // The month is set on day 1 so that getActualMaximum gives that month's length. The
            // picked day is then clamped to it, e.g. day 31 of month 2 in a leap year becomes 29.
            month.set(pickers.get(0).getValue(), pickers.get(1).getValue() - 1, 1);
            int day = Math.min(pickers.get(2).getValue(), month.getActualMaximum(Calendar.DAY_OF_MONTH));
            // The year and month go out as picked, with the month still 1..12.
            if (dateListener != null) dateListener.onDateSelected(pickers.get(0).getValue(), pickers.get(1).getValue(), day);
            return;
        }
        // Kind 2 joins the two columns with a dot, e.g. 65 and 4 give "65.4"; the other kinds give
        // the whole number as text.
        String value = kind == 2 ? pickers.get(0).getValue() + "." + pickers.get(1).getValue()
                : String.valueOf(pickers.get(0).getValue());
        // Both listeners, when set, get the same string.
        if (valueListener != null) valueListener.onValueSelected(value);
        if (pickListener != null) pickListener.onPick(value);
    }
}
