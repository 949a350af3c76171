/*
 * Collects sex, birthday, height and weight for a User passed in through the Intent, then confirms
 * them and moves on to naming. loadUser reads the user and fills default birthday, height and
 * weight values, and the picker dialogs then update the user, the text views and the separate
 * weight field. Tapping a sex enables the next-step button and resets height and weight to sex
 * defaults, but only for values the user has not picked. Next step builds a confirmation popup
 * from the displayed texts. Confirming saves a weight record and starts RegisterNameActivity with
 * the same user.
 */
package gz.calrovia.lsecg.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.net.callback.RequestCallback;
import com.calrovia.component.weightmanager.database.module.WeightRecord;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.user.database.module.UserConfirmInfo;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.TimeFormatUtils;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.UnitUtil;
import gz.calrovia.lsecg.utils.WeightCalculator;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RegisterUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView heightTv;
    private TextView yearTv;
    private TextView weightTv;
    private User user;
    /**
     * Current weight in kilograms, kept apart from the user; it is copied into the user when
     * loadUser runs and again on confirm.
     */
    private double weight = 65;
    private TextView nextStepButton;
    //弹性窗
    private TextView confirmTv;
    private TextView resetTv;
    private TextView maleTv;
    private TextView femaleTv;

    /**
     * Set by the weight and height pickers so that selectSex stops overwriting a value the user
     * chose with the sex default.
     */
    private boolean weightChanged = false;
    private boolean heightChanged = false;

    /**
     * Packs the user under "extra_key", the same key loadUser reads back.
     */
    public static Intent newIntent(Context context, User user) {
        Intent intent1 = new Intent(context, RegisterUserInfoActivity.class);
        return intent1.putExtra("extra_key", user);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent is needed because loadUser reads getIntent(); without it the
        // old user would be reloaded.
        setIntent(intent);
        loadUser();
        Log.e(TAG, "onNewIntent() called with: user =" + user);
    }

    @Override
    protected void initHeader() {
        this.setHeader_Title(R.string.title_personal_info);
        this.hideHeader_leftImage();
        this.setTitleLineVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_register_user_info);
        initView2();
    }

    public void initView2() {
        heightTv = findViewById(R.id.arui_height_tv);
        nextStepButton = findViewById(R.id.next_step);
        // Stays disabled until selectSex runs, so a sex must be chosen before moving on.
        nextStepButton.setEnabled(false);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextStepClick(view);
            }
        });
        yearTv = findViewById(R.id.arui_year_tv);
        weightTv = findViewById(R.id.arui_weight_tv);
        maleTv = findViewById(R.id.tvMale);
        maleTv.setOnClickListener(this);
        femaleTv = findViewById(R.id.tvFemale);
        femaleTv.setOnClickListener(this);

        loadUser();
        Log.e(TAG, "initView() called with: " + user);
    }

    private void loadUser() {
        try {
            // If there are no extras, getExtras() returns null and the call throws; the catch then
            // falls back to an empty User. A bundle that lacks the key instead yields null, and
            // the activity finishes below.
            user = getIntent().getExtras().getParcelable("extra_key");
        } catch (Exception e) {
            user = new User();
        }
        Log.e(TAG, "initView() called with: " + user);
        if (user == null) {
            finish();
            return;
        }
        if (user.getBirthday() == null) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so 6 - 1 gives a default of 1 June 1995, with the
            // current time of day kept.
            calendar.set(1995, 6 - 1, 1);
            user.setBirthday(calendar.getTime());
        }
        Calendar user_birthday = Calendar.getInstance();
        user_birthday.setTime(user.getBirthday());
        yearTv.setText(
                new SimpleDateFormat(TimeFormatUtils.getYearMonthDayPattern(), AppLocaleUtil.getDefaultLocale()).format
                        (user_birthday.getTime()));
        // Only displays 175; the user's own height is set later, in selectSex or a height pick.
        showHeight(175);

        // The default weight depends on the sex already on the incoming user: 50 kg for female, 65
        // kg otherwise.
        if (user.isFemale()) {
            weight = 50.0;
        } else {
            weight = 65.0;
        }
        weightTv.setText(UnitUtil.formatWeight(weight));
        user.setWeight(weight);
    }

    public void onHeightClick(View view) {
        if (UnitUtil.getLengthUnit() == UnitUtil.LengthUnit.IMPERIAL) {
            /**
             * 英制 - 英尺&英寸
             */
            int[] heights = UnitUtil.toFeetInches(user.getHeight());
            ShowPickViewDialog fragment = ShowPickViewDialog.newFeetInchInstance(heights[0], heights[1], heights[2]);
            fragment.setOnFeetInchSelectedListener(new ShowPickViewDialog.OnFeetInchSelectedListener() {
                @Override
                public void onFeetInchSelected(int feet, int inch, int ii) {
                    heightChanged = true;
                    //将计算出的 【英寸】传回给 "厘米"
                    user.setHeight(UnitUtil.inchesToCm(feet * 12f + inch + ii / 10f));

                    CharSequence h = UnitUtil.formatHeightSpannable(user.getHeight(), R.style.main_item_size_value,
                            R.style.main_item_size_unit, false);
                    heightTv.setText(h);

                    // Only the imperial path pushes the user to the server after each pick.
                    updateUser2();
                }
            });
            fragment.show(getSupportFragmentManager(), null);
        } else {
            /**
             * 公制 - 厘米
             */
            ShowPickViewDialog fragment = ShowPickViewDialog.newInstance(3);
            // The cast truncates, so 175.8 cm preselects "175".
            fragment.setSelectedValue((int) user.getHeight() + "");
            fragment.setOnValueSelectedListener(new ShowPickViewDialog.OnValueSelectedListener() {
                @Override
                public void onValueSelected(String str) {
                    heightChanged = true;
                    // The picked string is parsed as whole centimetres.
                    user.setHeight(Integer.valueOf(str).intValue());
                    heightTv.setText(String.format(getString(R.string.register_height_format), str));
                    Log.e(TAG, " data=" + str);
                }
            });
            fragment.show(getSupportFragmentManager(), null);
        }
    }

    public void onYearClick(View view) {
        // Guard for a missing user: a new User gets the same 1 June 1995 default birthday that
        // loadUser uses.
        if (user == null) {
            user = new User();
            PLogUtil.e("打补丁：onYearClick  mUser == null");
            if (user.getBirthday() == null) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(1995, 6 - 1, 1);
                user.setBirthday(calendar.getTime());
            }
        }
        Calendar mCalender = Calendar.getInstance();
        mCalender.setTime(user.getBirthday());

        // MONTH is zero-based, so 1 is added for the picker, and the listener subtracts it again.
        ShowPickViewDialog fragment = ShowPickViewDialog.newDateInstance(mCalender.get(Calendar.YEAR), mCalender.get(Calendar
                .MONTH) + 1, mCalender.get(Calendar.DATE));
        fragment.setOnDateSelectedListener(new ShowPickViewDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                Calendar forUser = Calendar.getInstance();
                forUser.set(year, month - 1, day);
                user.setBirthday(forUser.getTime());
                Log.e(TAG, " year=" + year + " month=" + month + " day=" + day);
                yearTv.setText(new SimpleDateFormat(TimeFormatUtils.getYearMonthDayPattern(), AppLocaleUtil
                        .getDefaultLocale()).format(forUser
                        .getTime()));
            }
        });
        fragment.show(getSupportFragmentManager(), null);
    }

    public void onWeightClick(View view) {
        ShowPickViewDialog fragment = ShowPickViewDialog.newInstance(2);
        // Preselects the current weight as a plain value without its unit label.
        fragment.setSelectedValue(UnitUtil.formatWeightValue(weight, false));
        fragment.setOnValueSelectedListener(new ShowPickViewDialog.OnValueSelectedListener() {
            @Override
            public void onValueSelected(String str) {
                weightChanged = true;
                weight = Double.valueOf(str);
                // The picker works in the display unit, so the value is converted back and weight
                // stays in kilograms.
                weight = UnitUtil.toKg(weight);
                weightTv.setText(UnitUtil.formatWeight(weight));
            }
        });
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * 更新用户信息
     */
    public void updateUser2() {
        // Sends the whole user. Both outcomes dismiss the current dialog, and a failure also shows
        // the server message as a toast.
        UserManager.getInstance().updateUser(user, new RequestCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissCurrentDialog();
                Log.e(TAG, "onSuccess() called with: ");
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "onFailed() called with: code = [" + code + "], msg = [" + msg + "]");
                DialogManager.getInstance().dismissCurrentDialog();
                ToastUtils.showToast(mContext, msg);
            }
        });
    }


    public void onNextStepClick(View view) {
        PLogUtil.e("onNextStepClick");
        // Nothing happens when there is no user or the weight is 0.
        if (user != null && weight != 0) {
            UserConfirmInfo confirmInfo = new UserConfirmInfo();
            // The sex is set again from the selection state of femaleTv, so an unselected state
            // counts as male.
            if (femaleTv.isSelected()) {
                user.setSex(2);
                confirmInfo.setConfirmSex(mContext.getString(R.string.female));
            } else {
                user.setSex(1);
                confirmInfo.setConfirmSex(mContext.getString(R.string.male));
            }
            // The popup shows the already formatted display texts, not the raw user fields.
            confirmInfo.setConfirmBirthday(yearTv.getText().toString());
            confirmInfo.setConfirmHeight(heightTv.getText().toString());
            confirmInfo.setConfirmWeight(weightTv.getText().toString());
            LogicServices.getInstance().getEventReportManager()
                    .addCommonEventReport(mContext, true, true, "register_checkinformation_promt", null,
                            null, null, null);
            DialogManager.getInstance().showUserConfirmPopup(this, confirmInfo);
            // If the popup has no view, its buttons are left unwired.
            View popupView = DialogManager.getInstance().getPopupView();
            if (popupView == null) {
                return;
            }
            confirmTv = popupView.findViewById(R.id.tvConfirm);
            resetTv = popupView.findViewById(R.id.tvReset);
            resetTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogicServices.getInstance().getEventReportManager()
                            .addCommonEventReport(mContext, true, true, "checkinformation_remodify_click",
                                    null, null, null, null);
                    // Reset only closes the popup, so the form stays open for editing.
                    DialogManager.getInstance().dismissPopupWindow();
                }
            });
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogManager.getInstance().dismissPopupWindow();
                    LogicServices.getInstance().getEventReportManager()
                            .addCommonEventReport(mContext, true, true, "register_checkinformation_confirm_click",
                                    null, null, null, null);

                    // The weight is copied into the user here, before the record is built from it.
                    user.setWeight(weight);
                    WeightRecord record = WeightCalculator.buildRecord(user, user.getWeight());
                    // The record id is the user's id as a string. addWeight gets no callback, so
                    // its result is not awaited before navigating.
                    record.setId(String.valueOf(user.getId()));
                    LogicServices.getInstance().getWeightManager().addWeight(record, null);
                    startActivity(RegisterNameActivity.newIntent(mContext, user));
                }
            });
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMale:
                selectSex(1);
                break;
            case R.id.tvFemale:
                selectSex(2);
                break;
        }
    }

    // 1 = male, 2 = female
    private void selectSex(int sexCode) {
        // Without a user, the taps are ignored and the next-step button stays disabled.
        if (user == null) {
            return;
        }
        nextStepButton.setEnabled(true);
        if (sexCode == 1) {
            maleTv.setSelected(true);
            femaleTv.setSelected(false);

            user.setSex(1);
        } else if (sexCode == 2) {
            maleTv.setSelected(false);
            femaleTv.setSelected(true);

            user.setSex(2);
        }
        // A height the user has picked survives a sex change. Otherwise the sex default replaces
        // it and is written into the user as well.
        if (!heightChanged) {
            // Defaults are 160 cm for female and 175 cm for male. They apply only while the user
            // has not picked a height.
            user.setHeight(user.isFemale() ? 160 : 175);
            showHeight(user.getHeight());
        }
        if (!weightChanged) {
            // As with height, a sex change resets the weight only if the user has not picked one.
            weight = user.isFemale() ? 50 : 65;
            weightTv.setText(UnitUtil.formatWeight(weight));
        }
    }

    /**
     * Imperial heights use styled value and unit text, while metric goes through formatHeight with
     * a first argument of 0.
     */
    private void showHeight(double height) {
        if (UnitUtil.getLengthUnit() == UnitUtil.LengthUnit.IMPERIAL) {
            CharSequence h = UnitUtil.formatHeightSpannable(height, R.style.main_item_size_value,
                    R.style.main_item_size_unit, false);
            heightTv.setText(h);
        } else {
            heightTv.setText(UnitUtil.formatHeight(0, height));
        }
    }
}
