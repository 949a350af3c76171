/*
 * Builds a bottom picker dialog for one personal-info item, chosen by a static factory that stores
 * the kind and the start value in plain fields. onCreateDialog turns the kind into an EditText or
 * NumberPicker columns through ShowPickViewDialog.column and buildDialog, keeping the pickers in
 * order. OK runs confirm, which reads those columns back by index, converts them to the item's
 * value type and passes the result to the listener. The listener must be set before OK is pressed,
 * or the value is dropped.
 */
package gz.calrovia.lsecg.ui.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.calrovia.component.usermanager.database.entity.User;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.utils.AccountValidator;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.UnitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Editor of one item of the personal info. OK hands the new value to the listener: the name as a
 * String, the sex as an Integer (1 male, 2 female), the height in cm or in inches and the weight in
 * the shown unit as a Double, the birthday as a Date.
 */
public class PersonalInfoDialog extends DialogFragment {
    /**
     * Item kinds; each one picks the branch in both onCreateDialog and confirm, so the two
     * switches must stay in step.
     */
    private static final int NAME = 0, GENDER = 1, HEIGHT_FT = 2, HEIGHT = 3, BIRTHDAY = 4, WEIGHT = 5;

    private int kind;
    private String name;
    /**
     * Start value of the number items: the sex code, the height in inches or cm, or the weight. It
     * is read only in onCreateDialog.
     */
    private double number;
    private Date date;
    private EditText nameEdit;
    /**
     * Columns in the order confirm reads them by index: year, month, day for the birthday, and
     * whole then tenth for the weight.
     */
    private final List<NumberPicker> pickers = new ArrayList<>();
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm(Object data);
    }

    private static PersonalInfoDialog of(int kind) {
        PersonalInfoDialog dialog = new PersonalInfoDialog();
        dialog.kind = kind;
        return dialog;
    }

    public static PersonalInfoDialog newNameDialog(User user) {
        PersonalInfoDialog dialog = of(NAME);
        // A missing user starts the editor with an empty name.
        dialog.name = user == null ? "" : user.getName();
        return dialog;
    }

    public static PersonalInfoDialog newGenderDialog(int sex) {
        PersonalInfoDialog dialog = of(GENDER);
        dialog.number = sex;
        return dialog;
    }

    /** Starts from a height in cm; gives back inches. */
    public static PersonalInfoDialog newHeightFtDialog(int heightCm) {
        PersonalInfoDialog dialog = of(HEIGHT_FT);
        // Kept as a fraction; onCreateDialog rounds it to the nearest whole inch for the column.
        dialog.number = heightCm / UnitUtil.CM_PER_INCH;
        return dialog;
    }

    public static PersonalInfoDialog newHeightDialog(int heightCm) {
        PersonalInfoDialog dialog = of(HEIGHT);
        dialog.number = heightCm;
        return dialog;
    }

    public static PersonalInfoDialog newBirthdayDialog(Date birthday) {
        PersonalInfoDialog dialog = of(BIRTHDAY);
        dialog.date = birthday;
        return dialog;
    }

    /** The weight in the shown unit. */
    public static PersonalInfoDialog newWeightDialog(double weight) {
        PersonalInfoDialog dialog = of(WEIGHT);
        dialog.number = weight;
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after a rotation or a restart: the item, its value and the
        // listener were held only here, so the rebuilt editor closes instead of showing empty.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        // Emptied first so that a second dialog build does not leave old columns in front of the
        // new ones that confirm reads by index.
        pickers.clear();
        List<View> columns = new ArrayList<>();
        String title;
        String unit = null;
        switch (kind) {
            case NAME:
                nameEdit = new EditText(context);
                nameEdit.setId(R.id.et_pick_name);
                nameEdit.setSingleLine();
                nameEdit.setText(name);
                nameEdit.setMinEms(10);
                columns.add(nameEdit);
                title = getString(R.string.pick_name);
                break;
            case GENDER: {
                // The column runs 1..2 with two display labels, so its value is the sex code
                // itself. A stored 0 or any other out-of-range code is clamped by column to the
                // nearest end.
                NumberPicker sex = ShowPickViewDialog.column(context, 1, 2, (int) number);
                sex.setDisplayedValues(new String[]{getString(R.string.male), getString(R.string.female)});
                pickers.add(sex);
                title = getString(R.string.pick_gender);
                break;
            }
            case HEIGHT_FT:
                pickers.add(ShowPickViewDialog.column(context, 20, 100, (int) Math.round(number)));
                title = getString(R.string.pick_height);
                unit = "in";
                break;
            case HEIGHT:
                pickers.add(ShowPickViewDialog.column(context, 50, 250, (int) number));
                title = getString(R.string.pick_height);
                unit = "cm";
                break;
            case BIRTHDAY: {
                Calendar c = Calendar.getInstance();
                // The current year is read before the birthday is loaded, so it stays the upper
                // bound of the year column. With no birthday, the columns start at today.
                int thisYear = c.get(Calendar.YEAR);
                if (date != null) c.setTime(date);
                pickers.add(ShowPickViewDialog.column(context, 1900, thisYear, c.get(Calendar.YEAR)));
                // Calendar months count from 0; the column counts from 1.
                pickers.add(ShowPickViewDialog.column(context, 1, 12, c.get(Calendar.MONTH) + 1));
                pickers.add(ShowPickViewDialog.column(context, 1, 31, c.get(Calendar.DAY_OF_MONTH)));
                title = getString(R.string.pick_birthday);
                break;
            }
            default: {
                // The weight is split on rounded tenths, e.g. 65.37 gives tenths 654, whole 65 and
                // tenth digit 4. Rounding first makes 65.99 show as 66 and 0 rather than 65 and
                // 10.
                int tenths = (int) Math.round(number * 10);
                int whole = tenths / 10;
                pickers.add(ShowPickViewDialog.column(context, 1, 500, whole));
                pickers.add(ShowPickViewDialog.column(context, 0, 9, tenths % 10));
                title = getString(R.string.pick_weight);
                unit = UnitUtil.getWeightUnit().getUnit();
                break;
            }
        }
        columns.addAll(pickers);
        return ShowPickViewDialog.buildDialog(this, title, columns, unit, new Runnable() {
            @Override
            public void run() {
                confirm();
            }
        });
    }

    private void confirm() {
        Object data;
        switch (kind) {
            case NAME:
                // On an invalid name the toast shows and no value goes out. buildDialog still
                // closes the dialog after confirm returns.
                String text = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text) || !AccountValidator.isValidNickname(text)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.register_name_invalid));
                    return;
                }
                data = text;
                break;
            case GENDER:
                data = pickers.get(0).getValue();
                break;
            case BIRTHDAY: {
                Calendar c = Calendar.getInstance();
                // clear drops the time of day, so the picked date starts at midnight. The day is
                // set only after the month so it can be clamped to that month's length, e.g. day
                // 31 in April becomes 30.
                c.clear();
                c.set(pickers.get(0).getValue(), pickers.get(1).getValue() - 1, 1);
                c.set(Calendar.DAY_OF_MONTH, Math.min(pickers.get(2).getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                data = c.getTime();
                break;
            }
            case WEIGHT:
                // Whole plus tenth, e.g. 65 and 4 give 65.4.
                data = pickers.get(0).getValue() + pickers.get(1).getValue() / 10.0;
                break;
            default:
                // Both height kinds land here, passed as a Double in inches or cm.
                data = (double) pickers.get(0).getValue();
                break;
        }
        if (listener != null) listener.onConfirm(data);
    }
}
