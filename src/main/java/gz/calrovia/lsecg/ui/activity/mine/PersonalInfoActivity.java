/*
 * Shows the logged-in user's profile (avatar, name, gender, height, birthday, weight and waist)
 * and lets each field be edited through picker dialogs. Edits go to a cloned User held in `user`,
 * and each confirmed edit is pushed to the server through saveUserInfo. On create, the locally
 * cached user is shown at once and shown again after a server sync, unless edits were already
 * made. A new avatar goes through camera or album, then crop, then file upload, and the returned
 * id is stored as the head image before the user is updated. Leaving the screen sends the profile
 * to a connected device, stores a weight record if the weight changed, and finishes with result
 * code 4.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sanjay.selectorphotolibrary.SelectedPhotoActivity;
import com.example.sanjay.selectorphotolibrary.bean.ImgOptions;
import com.example.sanjay.selectorphotolibrary.utils.CameraUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.calrovia.ble.ReqestComand;
import com.calrovia.ble.RequestCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.protobuf.bean.LSHSetting;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.net.callback.UserUpdateCallback;
import com.calrovia.component.usermanager.net.callback.UserSyncCallback;
import com.calrovia.component.weightmanager.database.module.WeightRecord;
import com.calrovia.utils.PreferenceHelper;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.common.WeightRecordUtil;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.file.manager.FileUploadListener;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.login.PersonalInfoDialog;
import gz.calrovia.lsecg.ui.activity.login.ShowPickViewDialog;
import gz.calrovia.lsecg.ui.view.SwitchView;
import gz.calrovia.lsecg.ui.view.dialog.ReportPopView;
import gz.calrovia.lsecg.ui.view.dialog.SizedDialog;
import gz.calrovia.lsecg.utils.UnitUtil;
import gz.calrovia.lsecg.utils.ImageUrlUtil;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.WeightCalculator;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.StorageUtil;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.NumberUtil;
import gz.calrovia.lsecg.utils.TimeFormatUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PersonalInfoActivity extends BaseActivity {

    /**
     * Request code for the album picker; the camera uses 100 and the crop result arrives under
     * 6709, and onActivityResult tells the three flows apart by these codes.
     */
    private static final int REQUESTCODE_ALBUM = 2;

    private TextView nameTv;
    private TextView heightTv;
    private TextView genderTv;
    private TextView birthdayTv;
    private TextView weightTv;
    private TextView waistTv;

    private RoundedImageView avatarView;
    /**
     * Image file handed to the camera app; it is cropped on success and deleted when the camera
     * returns any other result.
     */
    private File cameraFile;
    private PersonalInfoDialog pickerDialog;
    private ReportPopView avatarDialog;

    /**
     * Working copy of the login user that every edit writes into; it is null until bindUserInfo
     * has succeeded.
     */
    private User user;
    /**
     * Weight in kilograms shown on screen: the latest stored record when it has a non-zero value,
     * else the user's default weight, or the value picked in the weight dialog.
     */
    private double weight = 0d;
    private SizedDialog loadingDialog;
    /**
     * Destination of the current crop, set by startCrop2 and read when the crop result returns; it
     * is null until a crop has been started.
     */
    private Uri cropUri;

    /**
     * Shared flags that tie the avatar upload, the server update and the sync callback together.
     */
    private EditState editState = new EditState();

    /**
     * 是否完成用户信息同步
     */
    private boolean synced;


    private String filePath = "";


    private boolean designated = false;


    private boolean dirty = false;

    /**
     * 性别是否被编辑过
     */
    private boolean genderEdited = false;

    /**
     * 身高是否编辑
     */
    private boolean heightEdited = false;

    /**
     * 体重是否被编辑过
     */
    private boolean weightEdited = false;

    /**
     * 生日是否被编辑过
     */
    private boolean birthdayEdited = false;

    /**
     * Set only by the weight dialog; weight edits do not mark editState dirty, so this flag is
     * checked separately before a sync result may rebind the screen.
     */
    private boolean weightChanged = false;
    private LinearLayout infoLayout;


    /**
     * The switch passes the chosen sex code directly; it is stored on the working user and saved
     * at once.
     */
    SwitchView.OnCheckedChangeListener genderSwitchListener = new SwitchView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked, int sex) {
            editState.dirty = true;
            Log.e(TAG, "onCheckedChanged() called with: isChecked = [" + isChecked + "], gender = [" + sex + "]");
            user.setSex(sex);
            saveUserInfo();
        }
    };

    /**
     * Three independent steps run in order: avatar upload if still needed, a weight record if
     * flagged, then a user update. The loading dialog is created non-cancelable only when
     * something is pending; otherwise finish() is called and the steps below find nothing to do.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (editState.hasPendingChanges()) {
                loadingDialog = SizedDialog.createHalfHeight(mContext, R.layout.dialog_hint_loading);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            } else {
                finish();
            }
            //头像修改后要与服务器同步
            if (editState.uploadPending && !editState.headImgUploaded && !editState.uploading) {
                Log.e(TAG, " file Path=" + filePath);
                LogicServices.getInstance().getFileManager().upload(filePath, new FileUploadListener() {
                    @Override
                    public void onUploadSuccess(String fileName, String junitFileuuid) {
                        Log.e(TAG, "onGetPointSuccess() called with: fileName = [" + fileName + "], url = [" + junitFileuuid + "]");
                        user.setHeadImg(junitFileuuid);
                        editState.headImgUploaded = true;
                        editState.uploadPending = false;
                        if (user == null) {
                            return;
                        }
                        UserManager.getInstance().updateUser(user, new UserUpdateCallback() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "onSuccess() called with: ");
                                loadingDialog.setCancelable(true);
                                loadingDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onFailed(int i, String s) {
                                Log.e(TAG, "onFailed() called with: code = [" + i + "], msg = [" + s + "]");
                                loadingDialog.setCancelable(true);
                                loadingDialog.dismiss();
                                ToastUtils.showToast(mContext, s);
                            }
                        });
                    }

                    @Override
                    public void onUploadFailed(String s, int i) {
                        Log.e(TAG, "onGetPointFailFailed() called with: errMsg = [" + s + "], errCode = [" + i + "]");
                        loadingDialog.setCancelable(true);
                        loadingDialog.dismiss();
                        ToastUtils.showToast(mContext, s);
                    }
                });
            }
            // The record takes its weight from the working user, and both measurement date fields
            // are cleared before it is handed to the weight manager with no callback.
            if (editState.weightRecordPending) {
                WeightRecord record = WeightCalculator.buildRecord(user, user.getWeight());
                record.setMeasurementDate(null);
                record.setMeasurementDate_Date(null);
                LogicServices.getInstance().getWeightManager().addWeight(record, null);
            }
            // Only when no avatar upload is unfinished; an uploaded avatar whose update has not
            // succeeded is sent here. Otherwise the upload callback above performs the update.
            if ((editState.headImgUploaded || !editState.uploadPending) && editState.hasPendingChanges()) {   //没有头像和其它信息修改需要同步到服务器
                Log.e(TAG, "onClick: update user info");
                UserManager.getInstance().updateUser(user, new UserUpdateCallback() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess() called with: ");
                        loadingDialog.setCancelable(true);
                        loadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        Log.e(TAG, "onFailed() called with: code = [" + i + "], msg = [" + s + "]");
                        loadingDialog.setCancelable(true);
                        loadingDialog.dismiss();
                        ToastUtils.showToast(mContext, s);
                    }

                });
            }
        }
    };

    /**
     * Plain explicit intent; callers may add the boolean extra "isDesignated", which defaults to
     * false.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, PersonalInfoActivity.class);
    }

    @Override
    protected void initHeader() {
        setHeader_Title(R.string.title_activity_personal_info);
        setStatusBarDarkIcon(true);
        setHeader_LeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_personal_info);
        initViews();
        // Read after initViews, so the views already exist when the sync callbacks below make the
        // layout visible.
        designated = getIntent().getBooleanExtra("isDesignated", false);
        LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "myview_userinfo_click", null, null, null, null);

        synced = false;
        //需要从服务器同步数据
        UserManager.getInstance().syncFromServer(new UserSyncCallback() {
            @Override
            public void onSyncSuccess(boolean b) {
                synced = true;
                infoLayout.setVisibility(View.VISIBLE);
                if (!editState.hasPendingChanges() && !weightChanged) {
                    bindUserInfo();
                }
            }

            @Override
            public void onSyncFailed(int i, String s) {
                synced = true;
                infoLayout.setVisibility(View.VISIBLE);
                if (!editState.hasPendingChanges() && !weightChanged) {
                    bindUserInfo();
                }
            }
        });
        // The cached login user is shown right away without waiting for the sync, so the screen is
        // filled even while the network call is pending.
        infoLayout.setVisibility(View.VISIBLE);
        bindUserInfo();
    }

    /**
     * Sends the profile to the device first, then marks the per-user "isShowed" preference, stores
     * a weight record only if the weight dialog changed it, and closes any popup before finishing
     * with result code 4.
     */
    private void saveAndFinish() {

        syncDeviceUserInfo(user, weight);

        LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "checkinformation_confirm_click", null, null, null, null);
        // The key is the user id followed by "isShowed"; for example, a user with id 42 writes
        // "42isShowed" as true.
        PreferenceHelper.putBoolean(mContext, user.getId() + "isShowed", true);

        if (weightChanged) {
            //保存体重信息到服务器
            WeightRecord weightRecord = WeightCalculator.buildRecord(user, weight);
            if (weightRecord != null) {
                LogicServices.getInstance().getWeightManager().addWeight(weightRecord, null);
            }
        }

        DialogManager.getInstance().dismissPopupWindow();
        setResult(4);
        finish();
    }

    /**
     * Pushes age, height, weight and sex to the device linked to the login user, but only while
     * its connection state is CONNECTED_SUCCESS. The result callbacks are empty, so a failed send
     * is not reported or retried.
     */
    private void syncDeviceUserInfo(final User user, double weight) {
        Device Device = DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
        if (Device == null || TextUtils.isEmpty(Device.getId())) {
            return;
        }
        DeviceConnectState state = DeviceManager.getInstance().getDeviceConnectState(Device.getId());
        if (state == DeviceConnectState.CONNECTED_SUCCESS) {
            ReqestComand comand = new ReqestComand((byte) 41, "设置用户信息", (byte) 2);
            // Height and weight are truncated to whole numbers; for example, 172.6 cm and 65.8 kg
            // are sent as 172 and 65. The sex value is shifted down by one, so the codes 1 and 2
            // used on screen become 0 and 1.
            LSHSetting.LSHUserInfo userInfo = LSHSetting.LSHUserInfo.newBuilder()
                    .setAge(user.getAge())
                    .setHight((int) (user.getHeight()))
                    .setWeight((int) weight)
                    .setSexValue(user.getSex() - 1)
                    .build();
            comand.setConent(userInfo.toByteArray());
            DeviceManager.getInstance().sendCommand(Device.getId(), comand, new RequestCallback() {
                @Override
                public void onSuccess(DeviceDataPackage deviceDataPackage, LsDeviceInfo lsDeviceInfo) {
                }

                @Override
                public void onFail(int i) {

                }
            });
        }
    }


    /**
     * Both the header back arrow and the system back key end here, so leaving the screen always
     * runs the device sync and the preference write.
     */
    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    @SuppressLint("SetTextI18n")
    private void bindUserInfo() {
        User oldUser = UserManager.getInstance().getLoginUser();
        if (oldUser == null) {
            return;
        }
        try {
            // Edits are applied to the object returned by clone() rather than to the instance held
            // by UserManager. If cloning throws, `user` keeps its earlier value, and it is null on
            // the first call.
            this.user = oldUser.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (user == null) {
            return;
        }

        // The default avatar is chosen by gender. It is shown when there is no head image and also
        // when loading the image URL fails.
        int defaultAvatar = user.isFemale() ?
                R.mipmap.icon_female_1 :
                R.mipmap.icon_male_1;

        if (TextUtils.isEmpty(user.getHeadImg())) {
            avatarView.setImageResource(defaultAvatar);
        } else {
            ImageUtil.displayImageWithListener(ImageUrlUtil.buildUrl(user.getHeadImg()), avatarView, defaultAvatar, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    avatarView.setImageResource(defaultAvatar);
                }
            });
        }
        nameTv.setText(user.getName());
        // Sex code 1 shows male and 2 shows female; any other value, including 0, shows the
        // "choose" prompt.
        if (user.getSex() == 1) {
            genderTv.setText(getString(R.string.male));
        } else if (user.getSex() == 2) {
            genderTv.setText(getString(R.string.female));
        } else {
            genderTv.setText(getString(R.string.choose));
        }
        // Height is stored in centimetres. In imperial mode it is converted to feet and rounded to
        // a whole number; otherwise the centimetre value is formatted with the double format
        // string.
        if (UnitUtil.getLengthUnit() == UnitUtil.LengthUnit.IMPERIAL) {
            heightTv.setText(NumberUtil.roundToInt(UnitUtil.cmToFt(user.getHeight())) + getString(R.string.ft));
        } else {
            heightTv.setText(String.format(getString(R.string.register_height_format_double), user.getHeight()));
        }
        waistTv.setText(UnitUtil.formatLength(0, user.getWaist()));

        Calendar cal = Calendar.getInstance();
        if (user.getBirthday() != null) {
            cal.setTime(user.getBirthday());

            SimpleDateFormat sdf = new SimpleDateFormat(TimeFormatUtils.getYearMonthDayPattern(), AppLocaleUtil.getDefaultLocale());
            birthdayTv.setText(sdf.format(cal.getTime()));
        }


        WeightRecord weightRecord = WeightRecordUtil.getLatestWeightRecord();
        // A record whose weight is null or exactly 0 is ignored, so the user's default weight is
        // shown instead of a zero.
        if (weightRecord != null && weightRecord.getWeight() != null && weightRecord.getWeight() != 0d) {
            this.weight = WeightRecordUtil.getWeightValue(weightRecord);
        } else {
            this.weight = user.getDefaultWeight();
        }
        weightTv.setText(UnitUtil.formatWeight(weight));

        // The dialog is recreated on every bind, so a rebind after sync replaces the instance that
        // saveUserInfo and the upload callbacks use.
        loadingDialog = SizedDialog.createHalfHeight(mContext, R.layout.dialog_hint_loading);

    }


    public void initViews() {

        nameTv = (TextView) findViewById(R.id.api_name_tv);
        infoLayout = (LinearLayout) findViewById(R.id.personal_info);
        heightTv = (TextView) findViewById(R.id.api_height_tv);
        genderTv = (TextView) findViewById(R.id.api_gender_tv);
        birthdayTv = (TextView) findViewById(R.id.api_year_tv);
        weightTv = (TextView) findViewById(R.id.api_weight_tv);
        waistTv = (TextView) findViewById(R.id.api_waist_tv);

        avatarView = (RoundedImageView) findViewById(R.id.api_avatar_riv);
    }

    /**
     * 点击姓名
     */
    public void onNameClick(View view) {
        // Every picker confirm below follows the same order: update the working user, update the
        // text view, call saveUserInfo, then destroy and clear the dialog.
        pickerDialog = PersonalInfoDialog.newNameDialog(this.user);
        pickerDialog.setOnConfirmListener(new PersonalInfoDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                editState.dirty = true;
                user.setName(data.toString().trim());
                nameTv.setText(data.toString().trim());
                saveUserInfo();
                pickerDialog.onDestroy();
                pickerDialog = null;
            }
        });
        pickerDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * 点击性别
     */
    public void onGenderClick(View view) {
        // The label is picked with isFemale(), so any confirmed value that is not female is shown
        // as male.
        pickerDialog = PersonalInfoDialog.newGenderDialog(this.user.getSex());
        pickerDialog.setOnConfirmListener(new PersonalInfoDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                user.setSex((int) data);
                editState.dirty = true;
                genderTv.setText(getStringById(user.isFemale() ? R.string.female : R.string.male));
                saveUserInfo();
                pickerDialog.onDestroy();
                pickerDialog = null;
            }
        });
        pickerDialog.show(getSupportFragmentManager(), null);
        // The edited flags are set when the dialog opens, not when a value is confirmed.
        genderEdited = true;
    }

    /**
     * 点击身高
     */
    public void onHeightClick(View view) {
        // Truncates the stored centimetres to an int for the metric picker; for example, 170.8
        // becomes 170.
        int height = (int) this.user.getHeight();
        if (UnitUtil.getLengthUnit() == UnitUtil.LengthUnit.IMPERIAL) {

            // The imperial dialog returns a Double in feet. It is stored as rounded centimetres,
            // but only its integer part is displayed; for example, a returned 5.9 is shown as 5
            // followed by the feet unit.
            pickerDialog = PersonalInfoDialog.newHeightFtDialog((int) user.getHeight());
            pickerDialog.setOnConfirmListener(new PersonalInfoDialog.OnConfirmListener() {
                @Override
                public void onConfirm(Object data) {
                    Double dataFloat = (Double) data;
                    int mHeightCm = NumberUtil.roundToInt(UnitUtil.imperialToCm(dataFloat));
                    user.setHeight(mHeightCm);
                    editState.dirty = true;
                    heightTv.setText((int) dataFloat.doubleValue() + getString(R.string.ft));
                    Log.e(TAG, " data=" + data);
                    saveUserInfo();
                    pickerDialog.onDestroy();
                    pickerDialog = null;
                }
            });
            pickerDialog.show(getSupportFragmentManager(), null);
        } else {
            pickerDialog = PersonalInfoDialog.newHeightDialog(height);
            pickerDialog.setOnConfirmListener(new PersonalInfoDialog.OnConfirmListener() {
                @Override
                public void onConfirm(Object data) {
                    // The metric picker also returns a Double, which is truncated to whole
                    // centimetres before it is stored and shown.
                    int dataInt = (int) ((Double) data).doubleValue();
                    user.setHeight(dataInt);
                    editState.dirty = true;
                    heightTv.setText(String.format(getString(R.string.register_height_format), String.valueOf(dataInt)));
                    Log.e(TAG, " data=" + data);
                    saveUserInfo();
                    pickerDialog.onDestroy();
                    pickerDialog = null;
                }
            });
            pickerDialog.show(getSupportFragmentManager(), null);
        }

        heightEdited = true;
    }

    /**
     * 点击年份
     */
    public void onYearClick(View view) {
        pickerDialog = PersonalInfoDialog.newBirthdayDialog(this.user.getBirthday());
        pickerDialog.setOnConfirmListener(this::onBirthdaySelected);
        pickerDialog.show(getSupportFragmentManager(), null);
        birthdayEdited = true;
    }

    /**
     * Used as the confirm listener for the birthday dialog, so the value received is cast to Date.
     * It is formatted with the same locale pattern as bindUserInfo.
     */
    private void onBirthdaySelected(Object data) {
        editState.dirty = true;
        Date date = (Date) data;
        user.setBirthday(date);

        SimpleDateFormat sdf = new SimpleDateFormat(TimeFormatUtils.getYearMonthDayPattern(), AppLocaleUtil.getDefaultLocale());
        birthdayTv.setText(sdf.format(date));
        saveUserInfo();
        pickerDialog.onDestroy();
        pickerDialog = null;
    }

    /**
     * 点击体重
     */
    public void onWeightClick(View view) {
        // The dialog works in the display unit. The picked value is shown as it is, but stored in
        // kilograms via toKg, both in the weight field and on the user.
        pickerDialog = PersonalInfoDialog.newWeightDialog(UnitUtil.toDisplayWeight(this.weight));
        pickerDialog.setOnConfirmListener(new PersonalInfoDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                weightTv.setText(((Double) data) + UnitUtil.getWeightUnit().getUnit());
                weight = UnitUtil.toKg((Double) data);
                weightChanged = true;
                user.setWeight(weight);
                saveUserInfo();
                pickerDialog.onDestroy();
                pickerDialog = null;
            }
        });
        pickerDialog.show(getSupportFragmentManager(), null);
        weightEdited = true;
    }

    /**
     * 点击腰围
     */
    public void onWaistClick(View view) {

        if (UnitUtil.getLengthUnit() == UnitUtil.LengthUnit.IMPERIAL) {
            // In imperial mode the picker is given a title and a unit label, and its string result
            // is parsed as a double and stored in centimetres. The metric branch parses the result
            // as an integer instead, so both require a numeric string.
            ShowPickViewDialog PickViewDialog = ShowPickViewDialog.newInstanceWithTitle(2, getResources().getString(R.string.register_waist), UnitUtil.getLengthUnit().getUnit(0).trim());
            PickViewDialog.setDefaultValue(UnitUtil.formatLengthValue(0, user.getWaist(), false));
            PickViewDialog.setOnPickListener(new ShowPickViewDialog.OnPickListener() {
                @Override
                public void onPick(String data) {
                    double waist = Double.valueOf(data);
                    editState.dirty = true;
                    user.setWaist(UnitUtil.imperialToCm(waist));
                    waistTv.setText(UnitUtil.formatLength(0, user.getWaist()));
                    saveUserInfo();
                }
            });
            PickViewDialog.show(getSupportFragmentManager(), null);
        } else {
            ShowPickViewDialog PickViewDialog = ShowPickViewDialog.newInstance(4);
            PickViewDialog.setDefaultValue((int) user.getWaist() + "");
            PickViewDialog.setOnPickListener(new ShowPickViewDialog.OnPickListener() {
                @Override
                public void onPick(String data) {
                    editState.dirty = true;
                    user.setWaist(Integer.valueOf(data));
                    waistTv.setText(UnitUtil.formatLength(0, user.getWaist()));
                    saveUserInfo();
                }
            });
            PickViewDialog.show(getSupportFragmentManager(), null);
        }


    }

    /**
     * 点击头像
     */
    public void onAvatarClick(View v) {
        // The popup and its listener are created on the first tap and reused for later taps.
        if (avatarDialog == null) {
            avatarDialog = new ReportPopView(this);
            // The status bar is made transparent while the popup is up. Any action, including
            // dismissing, sets it back to white.
            avatarDialog.setListener(new ReportPopView.OnActionListener() {
                @Override
                public void onAction(boolean cameraSelected, boolean dismiss) {
                    if (!dismiss) {
                        if (cameraSelected) {
                            // The camera choice goes through launchCamera and request code 100.
                            // The album choice opens the photo selector under REQUESTCODE_ALBUM.
                            launchCamera();
                        }
                        else {
                            ImgOptions defaultOptions = new ImgOptions(0, true);
                            Intent intent = SelectedPhotoActivity.createIntent(getApplicationContext(), defaultOptions);
                            startActivityForResult(intent, REQUESTCODE_ALBUM);
                        }
                    }
                    setStatusBarStyle(false);
                }
            });
        }
        // The status bar is switched to transparent just before the popup appears.
        setStatusBarStyle(true);
        avatarDialog.showPopup();
    }

    /**
     * 设置状态栏style
     *
     * @param transparency true 透明 false 白色
     */
    public void setStatusBarStyle(boolean transparency) {
        // Both styles keep dark status bar icons; only the bar colour changes, between white and
        // transparent.
        if (!transparency) {
            ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).init();
        } else {
            ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.transparent).init();
        }
    }

    /**
     * 跳转相机app
     */
    private void launchCamera() {
        // The file is created before the camera starts so that onActivityResult can find it
        // through cameraFile.
        cameraFile = CameraUtil.createImageFile(mContext);
        cameraApply(cameraFile, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //相机回调
        if (requestCode == 100) {
            // Only a successful capture is cropped. Any other result deletes the half-made image
            // file if it exists.
            if (resultCode == Activity.RESULT_OK) {
                //剪切
                if (cameraFile != null) {
                    Log.e(TAG, " dist=" + cameraFile.getAbsolutePath());
                    startCrop2(Uri.fromFile(cameraFile));
                }
            } else {
                if (cameraFile != null && cameraFile.exists()) {
                    cameraFile.delete();
                }
            }
        }
        //相册回调
        if (requestCode == REQUESTCODE_ALBUM && resultCode == Activity.RESULT_OK) {
            // The selector returns its paths in the "extra_data" list, and only the first entry is
            // cropped.
            ArrayList<String> list = data.getStringArrayListExtra("extra_data");

            String path = list.get(0);

            //剪切
            File file = new File(path);
            startCrop2(Uri.fromFile(file));
        }

        //剪切回调
        if (requestCode == 6709 && resultCode == Activity.RESULT_OK) {
            // A crop result with no recorded destination is ignored.
            if (cropUri == null) return;
            data.setData(cropUri);
            // uploadPending stays true until a later user update succeeds, while uploading only
            // covers the file transfer. After a failed upload, the save handler's check sees a
            // pending, unfinished upload and tries again.
            editState.uploadPending = true;
            editState.uploading = true;
            this.filePath = cropUri.getPath();
            loadingDialog.showCancelable();
            Log.d(TAG, "onActivityResult:" + filePath);
            LogicServices.getInstance().getFileManager().upload(filePath, new FileUploadListener() {
                @Override
                public void onUploadSuccess(String fileName, String junitFileuuid) {
                    Log.e(TAG, "onGetPointSuccess() called with: fileName = [" + fileName + "], url = [" + junitFileuuid + "]");
                    // The head image is set to the id returned by the upload, and saveUserInfo
                    // then sends it. The new avatar is shown only after that update succeeds.
                    user.setHeadImg(junitFileuuid);
                    loadingDialog.dismiss();
                    editState.headImgUploaded = true;
                    editState.uploading = false;
                    saveUserInfo();
                }

                @Override
                public void onUploadFailed(String s, int i) {
                    Log.e(TAG, "onGetPointFailFailed() called with: errMsg = [" + s + "], errCode = [" + i + "]");
                    editState.uploading = false;
                    loadingDialog.setCancelable(true);
                    loadingDialog.dismiss();
                    ToastUtils.showToast(mContext, s);
                }
            });
        }
    }

    /**
     * Every crop, whether from the camera or the album, writes to the single path from
     * StorageUtil, so a new crop replaces the last one. The parent directory is created first if
     * it does not exist.
     */
    private void startCrop2(Uri source) {
        Log.e(TAG, source.toString());
        File cropFile = new File(StorageUtil.getCropFilePath());
        File parent = cropFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        cropUri = Uri.fromFile(cropFile);
        startCrop(source, cropUri);
        DialogManager.getInstance().dismissPopupWindow();
    }


    /**
     * Shows a cancelable loading dialog and sends the whole working user to the server. When the
     * stored weight is exactly 0, the weight of the latest record is filled in first.
     */
    public void saveUserInfo() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.showCancelable();
        }
        if (user == null) {
            return;
        }

        if (user.getWeight() == 0) {
            WeightRecord weightRecord = WeightRecordUtil.getLatestWeightRecord();
            if (weightRecord != null) {
                // Unlike bindUserInfo, this uses the record's raw weight value without a zero
                // check, so a zero record leaves the weight at 0.
                user.setWeight(weightRecord.getWeight());
            }
        }

        UserManager.getInstance().updateUser(user, new UserUpdateCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess() called with: ");
                loadingDialog.dismissSafely();
                // Clears the pending-avatar flag and shows the uploaded image only after the
                // update that carried the new head image has succeeded, and only if that image id
                // is non-empty.
                if (editState.uploadPending && editState.headImgUploaded && !TextUtils.isEmpty(user.getHeadImg())) {
                    editState.uploadPending = false;
                    ImageLoader.getInstance().displayImage(ImageUrlUtil.buildUrl(user.getHeadImg()), avatarView);
                }

            }

            @Override
            public void onFailed(int i, String s) {
                Log.e(TAG, "onFailed() called with: code = [" + i + "], msg = [" + s + "]");
                loadingDialog.dismissSafely();
                ToastUtils.showToast(mContext, s);
            }
        });
    }


    /**
     * 用户信息编辑状态
     */
    public class EditState {
        /**
         * True while an avatar is still waiting to be sent or the inner dirty flag is set.
         * weightRecordPending is not counted here.
         */
        public boolean hasPendingChanges() {
            return uploadPending || dirty;
        }

        /**
         * 是否有未完成的头像上传
         */
        boolean uploadPending = false;
        /**
         * 是否有未完成的体重记录上传
         */
        boolean weightRecordPending = false;
        /**
         * 是否有修改的信息尚未通过 UserManager.getInstance().updateUser 同步
         */
        boolean dirty = false;

        /**
         * 头像是否已上传至服务器
         */
        boolean headImgUploaded = false;

        /**
         * Whether the cropped avatar upload is still in flight.
         */
        boolean uploading = false;
    }


}
