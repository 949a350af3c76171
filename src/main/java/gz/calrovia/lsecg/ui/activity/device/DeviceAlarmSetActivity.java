/*
 * Edits one alarm of a device or adds a new one, using hour and minute wheels, a shock-duration
 * sheet, a label picker and seven weekday toggles. onCreate binds the views first, then initData
 * reads deviceId and the alarm index from the intent and fills the wheels and dialogs. When that
 * index points at an existing AlarmClockCfg from DeviceManager, initData copies its time, shock
 * time, label and weekday string into the controls. The controls feed selectedHour,
 * selectedMinute, weekSelection and the text of the shock and label rows, and saveAlarm reads
 * those back into an AlarmClockCfg. Weekdays use index 0 for Monday through 6 for Sunday, both in
 * weekSelection and in the seven-character weeks string.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.common.display.DpUtil;
import com.calrovia.component.devicemanager.bean.devicesetting.AlarmClockCfg;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.utils.DeviceAlarmShockSheetDialog;
import gz.calrovia.lsecg.ui.activity.device.utils.TagSelectDialog;
import gz.calrovia.lsecg.ui.view.statusbar.StatusBarUtils;
import gz.calrovia.lsecg.ui.view.wheel.RecycleWheelView;
import gz.calrovia.lsecg.ui.view.wheel.WheelAdapter;
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 闹钟设置
 */

public class DeviceAlarmSetActivity extends BaseActivity implements View.OnClickListener{
    private TextView firstRightText, secondRightText, shockTimeText, deviceTagText, titleText;
    private RecycleWheelView hourWheel, minuteWheel;
    /**
     * Four labels built in initData for 5, 15, 30 and 60; the sheet's item index picks the label
     * shown in shockTimeText.
     */
    private String[] shockTimeOptions;
    //选中小时
    private int selectedHour;
    //选中分钟
    private int selectedMinute = 0;
    private WheelAdapter<String> hourAdapter, minuteAdapter;
    private DeviceAlarmShockSheetDialog shockSheetDialog;
    private TagSelectDialog tagSheetDialog;
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    private String deviceId;
    /**
     * Weekday index (0 Monday to 6 Sunday) to selected flag; a missing key counts as not selected.
     */
    private Map<Integer, Boolean> weekSelection = new HashMap<>();
    private View headerLayout, titleBarView;
    /**
     * Index into the device's alarm list passed by the caller; -1 means a new alarm is being
     * added.
     */
    private int alarmSelection;
    //星期日
    private View sunView;
    //星期六
    private View saturdayView;
    //星期五
    private View fridayView;
    //星期四
    private View thursdayView;
    //星期三
    private View wednesdayView;
    //星期二
    private View tuesdayView;
    //星期一
    private View mondayView;
    //设备标签布局
    private View deviceTagView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_set);
        // Views must be bound before initData, which writes into the wheels and text rows.
        initViews();
        initData();
    }
    //初始化view
    private void initViews() {
        titleBarView = findViewById(R.id.tvTitleBar);
        View leftView = findViewById(R.id.layout_left);
        leftView.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.device_alarm_add));
        firstRightText = (TextView) findViewById(R.id.first_right);
        secondRightText = (TextView) findViewById(R.id.second_right);
        firstRightText.setOnClickListener(this);
        secondRightText.setOnClickListener(this);
        hourWheel = (RecycleWheelView) findViewById(R.id.alarmHour);
        hourWheel.setLabelGravity(Gravity.LEFT);
        hourWheel.setLabel("");
        minuteWheel = (RecycleWheelView) findViewById(R.id.alarmMinute);
        shockTimeText = (TextView) findViewById(R.id.device_shock_time);
        // Default shock time for a new alarm: 30 followed by the locale word spacing and the
        // seconds unit; saveAlarm later reads the number back out of this text.
        shockTimeText.setText(String.valueOf(30) + AppLocaleUtil.getWordSpacing() + getString(R.string.device_second));
        View deviceShockRel = findViewById(R.id.device_shock_rl);
        deviceShockRel.setOnClickListener(this);

        deviceTagView = findViewById(R.id.deviceTag);
        deviceTagView.setOnClickListener(this);
        deviceTagText = (TextView) findViewById(R.id.deviceTagTV);
        sunView = findViewById(R.id.alarmSun);
        sunView.setOnClickListener(this);
        saturdayView = findViewById(R.id.alarmSat);
        saturdayView.setOnClickListener(this);
        fridayView = findViewById(R.id.alarmFri);
        fridayView.setOnClickListener(this);
        thursdayView = findViewById(R.id.alarmThu);
        thursdayView.setOnClickListener(this);
        wednesdayView = findViewById(R.id.alarmWed);
        wednesdayView.setOnClickListener(this);
        tuesdayView = findViewById(R.id.alarmTue);
        tuesdayView.setOnClickListener(this);
        mondayView = findViewById(R.id.alarmMon);
        mondayView.setOnClickListener(this);
        initStatusBar();
    }

    @Override
    protected void initHeader() {

    }

    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        headerLayout = findViewById(R.id.layout_header);
        // From API 19 the status bar is made translucent so the header can draw under it; the
        // navigation flag is added and then cleared, leaving the navigation bar not translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (headerLayout != null) {
                // From API 23 the placeholder title bar is hidden and the header itself grows by
                // the status bar height, with the same amount as top padding so its content stays
                // below the bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (titleBarView != null) {
                        titleBarView.setVisibility(View.GONE);
                    }
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
                    layoutParams.height += ScreenUtils.getStatusBarHeight(this);
                    headerLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
                    headerLayout.setLayoutParams(layoutParams);
                    StatusBarUtils.setStatusBarLightMode(this, true);
                } else {
                    // Below API 23 the placeholder view is shown instead, sized to the status bar
                    // height, and the header keeps its height.
                    if (titleBarView != null) {
                        titleBarView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = titleBarView.getLayoutParams();
                        params.height = ScreenUtils.getStatusBarHeight(this);
                        titleBarView.setLayoutParams(params);
                    }
                }
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        // -1 when the extra is absent, which selects the add path below.
        alarmSelection = intent.getIntExtra("DEVICE_ALARM_SELECTION", -1);
        shockTimeOptions = new String[]{String.format(getString(R.string.device_alarm_shock_time), 5), String.format(getString(R.string.device_alarm_shock_time), 15)
                , String.format(getString(R.string.device_alarm_shock_time), 30), String.format(getString(R.string.device_alarm_shock_time), 60)};

        // Hours are "00" to "23", so a wheel position equals its hour value, e.g. position 7 holds
        // "07" and parses to 7.
        for (int i = 0; i <= 23; i++)
            hours.add(String.format("%02d", i));
        hourAdapter = new WheelAdapter<>(this);
        hourWheel.setOnSelectListener(new RecycleWheelView.OnSelectListener() {
            @Override
            public void onSelect(int pos) {
                // Out-of-range positions leave selectedHour unchanged but are still passed to the
                // adapter as the highlighted position.
                if (pos >= 0 && pos < hours.size()) {
                    selectedHour = Integer.parseInt(hours.get(pos));
                }
                hourAdapter.setSelectedPosition(pos);
                hourAdapter.notifyDataSetChanged();
            }
        });
        hourAdapter.setData(hours);
        hourWheel.setAdapter(hourAdapter);
        // The wheel is selected only once it has been laid out; the listener selects the position
        // equal to selectedHour and then unregisters itself.
        hourWheel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (hours == null) {
                            return;
                        }
                        if (selectedHour >= 0 && selectedHour < hours.size()) {
                            int pos = selectedHour;
                            hourWheel.setSelectedItem(pos);
                            DpUtil.removeOnGlobalLayoutListener(hourWheel, this);
                        }
                    }
                });
        // Minutes are "00" to "59", so here too a position equals its minute value.
        for (int i = 0; i < 60; i++)
            minutes.add(String.format("%02d", i));
        minuteAdapter = new WheelAdapter<>(this);
        minuteAdapter.setData(minutes);
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setLabel("");
        minuteWheel.setOnSelectListener(new RecycleWheelView.OnSelectListener() {
            @Override
            public void onSelect(int pos) {
                // Unlike the hour listener, this one has no range check and does not refresh the
                // adapter.
                selectedMinute = Integer.parseInt(minutes.get(pos));
                minuteAdapter.setSelectedPosition(pos);
            }
        });
        minuteWheel.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (minutes == null) {
                            return;
                        }
                        if (selectedMinute >= 0 && selectedMinute < minutes.size()) {
                            int pos = selectedMinute;
                            minuteWheel.setSelectedItem(pos);
                            DpUtil.removeOnGlobalLayoutListener(minuteWheel, this);
                        }
                    }
                });
        shockSheetDialog = new DeviceAlarmShockSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // Each option's click handler receives its index, which maps straight back into
        // shockTimeOptions.
        for (String option : shockTimeOptions) {
            shockSheetDialog.addSheetItem(option, DeviceAlarmShockSheetDialog.SheetItemColor.Gray,
                    new DeviceAlarmShockSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            shockTimeText.setText(shockTimeOptions[which]);
                        }
                    });
        }
        shockSheetDialog.setSheetItems();
        // Selecting a tag only changes the label text; saveAlarm copies that text into the config.
        tagSheetDialog = new TagSelectDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .setOnTagClickListener(new TagSelectDialog.OnTagClickListener() {
                    @Override
                    public void onClick(String tag) {
                        deviceTagText.setText(tag);
                    }
                });
        List<AlarmClockCfg> alarmClockCfgs = DeviceManager.getInstance().getAlarmClockCfgs(deviceId);
        // Edit mode needs a valid index and a list long enough to hold it; otherwise the screen
        // stays in add mode.
        if (alarmSelection != -1 && alarmClockCfgs != null && alarmClockCfgs.size() > alarmSelection) {
            AlarmClockCfg alarmClockCfg = alarmClockCfgs.get(alarmSelection);
            deviceTagText.setText(alarmClockCfg.getLabel());
            // An alarm whose clock type is 1 has its label row disabled, so the tag dialog cannot
            // be opened for it.
            if (alarmClockCfg.getClockType() == 1) {
                deviceTagView.setEnabled(false);
            } else {
                deviceTagView.setEnabled(true);
            }
            // The stored shock time is shown in the same number, spacing, unit form as the
            // default, so saveAlarm can parse it the same way.
            shockTimeText.setText(String.valueOf(alarmClockCfg.getShockTime()) + AppLocaleUtil.getWordSpacing() + getString(R.string.device_second));
            int startHour = alarmClockCfg.getStartHour();
            hourWheel.setSelectedItem(startHour);
            minuteWheel.setSelectedItem(alarmClockCfg.getStartMin());
            // Each character of weeks is one day starting at Monday; only the digit '1' (char
            // minus 48 equal to 1) selects a day. For example "1010000" selects Monday and
            // Wednesday. Since weekSelection starts empty, each toggle here turns its day on.
            String week = alarmClockCfg.getWeeks();
            if (!TextUtils.isEmpty(week)) {
                for (int i = 0; i < week.length(); i++) {
                    if (week.charAt(i) - 48 == 1) {
                        switch (i) {
                            case 0: {
                                toggleWeekDay(0, mondayView);
                                break;
                            }
                            case 1: {
                                toggleWeekDay(1, tuesdayView);
                                break;
                            }
                            case 2: {
                                toggleWeekDay(2, wednesdayView);
                                break;
                            }
                            case 3: {
                                toggleWeekDay(3, thursdayView);
                                break;
                            }
                            case 4: {
                                toggleWeekDay(4, fridayView);
                                break;
                            }
                            case 5: {
                                toggleWeekDay(5, saturdayView);
                                break;
                            }
                            case 6: {
                                toggleWeekDay(6, sunView);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        } else {
            // In add mode the second header button is hidden, leaving only the first.
            secondRightText.setVisibility(View.GONE);
        }
        // Both adapters are refreshed after any selection changes made above.
        hourAdapter.notifyDataSetChanged();
        minuteAdapter.notifyDataSetChanged();
        // The warning is shown on every open while Bluetooth is off; the screen still opens.
        if (!DeviceManager.getInstance().isBluetoothEnabled()) {
            ToastUtils.showMessage(this, getString(R.string.device_alarm_error));
        }
    }
    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Day views pass the same indexes as initData, from alarmMon as 0 to alarmSun as 6.
        switch (v.getId()) {
            case R.id.alarmFri:
                toggleWeekDay(4, v);
                break;
            case R.id.alarmMon:
                toggleWeekDay(0, v);
                break;
            case R.id.alarmSat:
                toggleWeekDay(5, v);
                break;
            case R.id.alarmSun:
                toggleWeekDay(6, v);
                break;
            case R.id.alarmThu:
                toggleWeekDay(3, v);
                break;
            case R.id.alarmTue:
                toggleWeekDay(1, v);
                break;
            case R.id.alarmWed:
                toggleWeekDay(2, v);
                break;
            case R.id.deviceTag:
                // The dialog is primed with the current label so it can mark that tag as selected.
                tagSheetDialog.setSelectedTag(deviceTagText.getText().toString());
                tagSheetDialog.show();
                break;
            case R.id.device_shock_rl:
                shockSheetDialog.show();
                break;
            case R.id.first_right:
                // The button is disabled only for the duration of the synchronous call and enabled
                // again right after.
                v.setEnabled(false);
                checkExistingAlarm();
                v.setEnabled(true);
                break;
            case R.id.layout_left:
                finish();
                break;
            case R.id.second_right:
                // The button is disabled while saveAlarm runs, then enabled again.
                v.setEnabled(false);
                saveAlarm();
                v.setEnabled(true);
                break;
        }
    }

    /**
     * Flips one day between selected (white text on a blue circle) and unselected (no background,
     * tv_import text color); the text color is only set when the view is a TextView.
     */
    private void toggleWeekDay(int day, View view) {
        TextView textView = null;
        if (view instanceof TextView) {
            textView = (TextView) view;
        }
        if (weekSelection.containsKey(day)) {
            if (weekSelection.get(day)) {
                weekSelection.put(day, false);
                view.setBackground(null);
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.tv_import));
                }
            } else {
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }
                weekSelection.put(day, true);
                view.setBackgroundResource(R.drawable.shape_blue_circle);
            }
        } else {
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }
            weekSelection.put(day, true);
            view.setBackgroundResource(R.drawable.shape_blue_circle);
        }
    }
    //根据界面选择填充闹钟配置
    private void saveAlarm() {
        // Nothing is built without a device id.
        if (deviceId == null) {
            return;
        }
        List<AlarmClockCfg> alarmClockCfgs = DeviceManager.getInstance().getAlarmClockCfgs(deviceId);
        AlarmClockCfg alarmClockCfg = null;
        // An index past the end of the list, or -1, falls through to a new config with a freshly
        // generated UUID.
        if (alarmSelection >= 0 && alarmClockCfgs.size() > alarmSelection)
            alarmClockCfg = alarmClockCfgs.get(alarmSelection);
        if (alarmClockCfg == null) {
            alarmClockCfg = new AlarmClockCfg();
            alarmClockCfg.setUuid(DeviceInfoProvider.generateUuid());
        }

        // Time comes from the wheel listeners' fields, not from reading the wheels.
        alarmClockCfg.setStartMin(selectedMinute);
        alarmClockCfg.setStartHour(selectedHour);
        alarmClockCfg.setEnable(true);
        String shockTimeStr = shockTimeText.getText().toString();

        // Every non-digit character is stripped from the shock label before parsing, so a label
        // showing 15 followed by a unit yields 15.
        alarmClockCfg.setShockTime(Integer.parseInt(Pattern
                .compile("[^0-9]").matcher(shockTimeStr).replaceAll("").trim()));
        String week = "";
        StringBuilder weekBuilder = new StringBuilder();
        // Builds the seven-character weeks string in Monday-first order, '1' for selected days and
        // '0' otherwise; with only Friday and Sunday on, it is "0000101".
        for (int i = 0; i < 7; i++) {
            Boolean zero = weekSelection.get(i);
            if (zero != null && zero) {
                weekBuilder.append("1");
            } else {
                weekBuilder.append("0");
            }
        }
        week = weekBuilder.toString();
        alarmClockCfg.setWeeks(week);
        alarmClockCfg.setLabel(deviceTagText.getText().toString());

    }
    /**
     * Looks up the alarm at alarmSelection. If that index is past the end of a non-empty list, it
     * uses the last alarm instead. A null list or a negative index leaves no alarm.
     */
    private void checkExistingAlarm() {
        List<AlarmClockCfg> alarmClockCfgs = DeviceManager.getInstance().getAlarmClockCfgs(deviceId);
        AlarmClockCfg alarmClockCfg = null;
        if (alarmSelection >= 0 && alarmClockCfgs != null) {
            if (alarmClockCfgs.size() > alarmSelection) {
                alarmClockCfg = alarmClockCfgs.get(alarmSelection);
            } else if (!alarmClockCfgs.isEmpty()) {
                alarmClockCfg = alarmClockCfgs.get(alarmClockCfgs.size() - 1);
            }
        }
        if (alarmClockCfg != null) {
            if (deviceId != null) {
                return;
            }
        }
    }
}
