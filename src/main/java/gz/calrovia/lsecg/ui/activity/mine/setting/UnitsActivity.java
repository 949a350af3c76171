/*
 * Lets the logged-in user pick a length unit and a weight unit, marking the current choice with a
 * check icon at the right of its text. Each click stores the unit code, logs an analytics event
 * and redraws the checks. Nothing is saved until back is pressed. If either code differs from its
 * starting value, the user is updated on the server, and only a successful update stores the units
 * locally, pushes the distance unit to the sport device and closes the screen. With no logged-in
 * user the screen closes at once.
 */
package gz.calrovia.lsecg.ui.activity.mine.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.net.callback.UserUpdateCallback;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.UnitUtil;

public class UnitsActivity extends BaseActivity implements View.OnClickListener {

    private TextView kmView, ftView;
    private TextView kgView, jinView, lbView, stLbView;
    /**
     * Both arrays are indexed by unit code. Index 0 repeats the km and kg views, so codes 1 to 2
     * and 1 to 4 map straight to views.
     */
    private TextView[] lengthViews, weightViews;
    private User user;
    /**
     * The original codes are kept so that back can tell whether anything changed and needs
     * uploading.
     */
    private int originalWeightUnit, weightUnit;
    private int originalLengthUnit, lengthUnit;
    private Drawable checkDrawable;

    @Override
    protected void initHeader() {
        setHeader_Title(R.string.mine_setting_units);
        setHeader_LeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_setting_units);
        user = UserManager.getInstance().getLoginUser();
        // Returning here skips initViews, so the arrays and units stay unset while the screen
        // closes.
        if (user == null) {
            finish();
            return;
        }
        initViews();
        this.updateCheckmarks();
    }

    private void initViews() {
        // setCompoundDrawables draws a drawable only with the bounds it already has, so the bounds
        // are set to its minimum size once, here.
        checkDrawable = mContext.getResources().getDrawable(R.mipmap.unit_ic_choose);
        checkDrawable.setBounds(0, 0, checkDrawable.getMinimumWidth(), checkDrawable.getMinimumHeight());
        lengthViews = new TextView[3];
        weightViews = new TextView[5];
        kmView = (TextView) findViewById(R.id.tvMiKm);
        ftView = (TextView) findViewById(R.id.tvInFt);
        kgView = (TextView) findViewById(R.id.tvKg);
        jinView = (TextView) findViewById(R.id.tvJin);
        lbView = (TextView) findViewById(R.id.tvLb);
        stLbView = (TextView) findViewById(R.id.tvStLb);
        lengthViews[0] = kmView;
        lengthViews[1] = kmView;
        lengthViews[2] = ftView;
        weightViews[0] = kgView;
        weightViews[1] = kgView;
        weightViews[2] = jinView;
        weightViews[3] = lbView;
        weightViews[4] = stLbView;
        // kmView and kgView appear twice in the arrays and so get the same listener twice, which
        // has no further effect.
        for (TextView i : weightViews)
            i.setOnClickListener(this);
        for (TextView i : lengthViews)
            i.setOnClickListener(this);
        // The working codes start from the stored units, and the copies below fix the baseline for
        // change detection.
        lengthUnit = UnitUtil.getLengthUnit().getCode();
        weightUnit = UnitUtil.getWeightUnit().getCode();
        originalLengthUnit = lengthUnit;
        originalWeightUnit = weightUnit;
    }

    private void updateCheckmarks() {
        // Clamps the code to 1..2, treating 0 as 1. For example, -3 becomes 0 and then 1, while 7
        // becomes 2. Because clamping can alter a stored value, back may then see a change and
        // upload it.
        lengthUnit = Math.max(0, lengthUnit);
        lengthUnit = Math.min(2, lengthUnit);
        if (lengthUnit == 0) {
            lengthUnit = 1;
        }
        for (int i = 0; i < lengthViews.length; i++) {
            // The order matters. Index 0 is kmView, so with code 1 it is cleared first and then
            // checked at index 1. With code 2, kmView is cleared twice and ftView gets the check.
            if (i == lengthUnit) {
                lengthViews[i].setCompoundDrawables(null, null, checkDrawable, null);
            } else {
                lengthViews[i].setCompoundDrawables(null, null, null, null);
            }
        }

        // Weight uses the same rule, clamped to 1..4, so 9 becomes 4 and 0 becomes 1.
        weightUnit = Math.max(0, weightUnit);
        weightUnit = Math.min(4, weightUnit);
        if (weightUnit == 0) {
            weightUnit = 1;
        }
        for (int i = 0; i < weightViews.length; i++) {
            if (i == weightUnit) {
                weightViews[i].setCompoundDrawables(null, null, checkDrawable, null);
            } else {
                weightViews[i].setCompoundDrawables(null, null, null, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a changed length or weight code triggers the server update; otherwise the screen
        // just closes.
        if (lengthUnit != originalLengthUnit || weightUnit != originalWeightUnit) {
            // The fetched user object takes the new units before the request is sent, so it still
            // holds them if the update fails.
            user.setWeightUnit(weightUnit);
            user.setLengthUnit(lengthUnit);
            DialogManager.getInstance().showLoadingDialog(mContext);
            // The screen waits for the server: success closes it, a failure shows the message and
            // keeps it open for another try.
            UserManager.getInstance().updateUser(user, new UserUpdateCallback() {

                @Override
                public void onSuccess() {
                    DialogManager.getInstance().dismissAll();
                    // The local unit settings change only after the server accepts them.
                    UnitUtil.setWeightUnit(weightUnit);
                    UnitUtil.setLengthUnit(lengthUnit);

                    LengthUnit sportDeviceUnits = LengthUnit.KILOMETER;
                    // International length maps to kilometres on the sport device; every other
                    // length unit maps to miles.
                    if (UnitUtil.getLengthUnit() == UnitUtil.LengthUnit.INTERNATION) {
                        sportDeviceUnits = LengthUnit.KILOMETER;
                    } else {
                        sportDeviceUnits = LengthUnit.MILE;
                    }
                    // 同步运动手环设备距离单位
                    LogicServices.getInstance().getSportDeviceManager().setDeviceLengthUnit(false, sportDeviceUnits);
                    finish();
                }

                @Override
                public void onFailed(int code, String msg) {
                    DialogManager.getInstance().dismissAll();

                    ToastUtils.showShort(msg);
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Each option sets its code, then reports an event whose name depends on whether device
        // sync is enabled.
        switch (v.getId()) {
            case R.id.tvMiKm:
                lengthUnit = 1;
                if(CalroviaApplication.isDeviceSyncEnabled()){
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_gongli");
                }else{
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_km");
                }
                break;
            case R.id.tvInFt:
                lengthUnit = 2;
                if(CalroviaApplication.isDeviceSyncEnabled()){
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_yingli");
                }else{
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_mi");
                }
                break;
            case R.id.tvKg:
                weightUnit = 1;
                if(CalroviaApplication.isDeviceSyncEnabled()) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_gongjin");
                }else{
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_kg");
                }
                break;
            case R.id.tvJin:
                weightUnit = 2;
                if(CalroviaApplication.isDeviceSyncEnabled()) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_jin_zh");
                }else{
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_jin");
                }
                break;
            case R.id.tvLb:
                weightUnit = 3;
                if(CalroviaApplication.isDeviceSyncEnabled()) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_bang");
                }else{
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_lb");
                }
                break;
            case R.id.tvStLb:
                weightUnit = 4;
                if(CalroviaApplication.isDeviceSyncEnabled()) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_yingshi");
                }else{
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("me_settings_units_st");
                }
                break;
        }
        // Redraws the checks after every click, which also clamps the new code.
        updateCheckmarks();
    }
}
