/*
 * Backs a device settings list in which each Item's type code picks the row's view type, its click
 * behaviour and whether an arrow or a switch is shown. getView builds a row once per recycled view
 * and wires a listener chosen by type, then on every call rebinds title, value, switch state and
 * divider from the current Item. Most rows open a settings screen for the current device, many
 * only while it is connected. Type 16 writes a switch value straight to the device, and type 5
 * opens a wheel dialog for the wearing wrist and refreshes its row through findByType once the
 * device confirms. setDevice must be called before rows are tapped, because every listener reads
 * the device field at click time.
 */
package gz.calrovia.lsecg.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.device.DeviceCallActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceDialStyleActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceHeartModeActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceNightModeActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceNotificationActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceScreenContentActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceScreenDirActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceSitActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceSmsNotificationActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceSportItemActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceSwimPoolLengthActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceWechatNotificationActivity;
import gz.calrovia.lsecg.ui.activity.device.setting.DeviceAppNotification;
import gz.calrovia.lsecg.ui.activity.device.setting.DeviceNoDisturbModeActivity;
import gz.calrovia.lsecg.ui.view.device.SlipButton;
import gz.calrovia.lsecg.ui.view.dialog.SizedDialog;
import gz.calrovia.lsecg.ui.view.wheel.RecycleWheelView;
import gz.calrovia.lsecg.ui.view.wheel.WheelAdapter;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备明显设置界面列表适配器
 *
 */
public class DeviceObviousAdapter extends BaseListAdapter<DeviceObviousAdapter.Item> {

    /**
     * Device whose settings the rows act on. Listeners read it when tapped, not when built, so a
     * later setDevice call also affects rows already on screen.
     */
    private Device device;

    /**
     * One row of the list. type must be between 0 and 17 because it is returned as the view type
     * and getViewTypeCount reports 18, and it also selects the behaviour wired in getView. value
     * is the secondary text, and checked is applied to the switch, which only type 16 rows show.
     */
    public static class Item {
        public int    type;
        public String title;
        public String value;
        public boolean checked;

        public Item(int type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    public DeviceObviousAdapter(Context context) {
        super(context);
    }

    /**
     * Linear scan that returns the first Item with the given type, or null when the list is unset
     * or has no match. With duplicate types only the first is found. It is used after a wrist
     * write succeeds, to locate the type 5 row.
     */
    public Item findByType(int type){
        if(items==null){
            return null;
        }
        Item result = null;
        for(Item item : items){
            if (item.type==type){
                result = item;
                break;
            }
        }
        return result;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Item item = items.get(position);
        View view;
        final ViewHolder holder;
        // Listeners are attached only when a row view is first created. ListView hands back a
        // convertView only of the same view type, and getItemViewType returns item.type, so a
        // recycled view keeps listeners that match its new item.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.device_obvious_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.deviceObviousTitle);
            holder.valueView = (TextView) view.findViewById(R.id.deviceObviousValue);
            holder.switchButton = (SlipButton) view.findViewById(R.id.deviceSliip);
            holder.arrowView = (ImageView) view.findViewById(R.id.deviceObviousNext);
            holder.dividerView = view.findViewById(R.id.divider_line);
            // 如果存在右箭头，必然没有开关按钮，反之同理
            holder.switchButton.setVisibility(View.GONE);

            // Types 2, 3, 10, 11 and 17 show the arrow and open their screen with no connection
            // check. Type 16 shows the switch. All other listed types check the connection first
            // and show a Bluetooth warning toast when not connected. Types 0, 12 and any other
            // unlisted value get no listener.
            switch (getItemViewType(position)) {
                case 1:
                    // Opens DeviceSitActivity for a result with request code 2 and passes the
                    // device id as the deviceId extra. The cast requires context to be an
                    // Activity, as in the other for-result rows.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The state is read at tap time, so the row follows the current
                            // connection without being rebuilt.
                            if (DeviceManager.getInstance().getConnectState(device.getId()) == DeviceConnectState.CONNECTED_SUCCESS) {
                                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                        "towalk_function_click", null, null, null, null);
                                Intent intent = new Intent(context, DeviceSitActivity.class);
                                intent.putExtra("deviceId", device.getId());
                                ((Activity) context).startActivityForResult(intent, 2);
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 2:
                    holder.arrowView.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                    "call_function_click", null, null, null, null);
                            // With no connection check here, the event is reported and the screen
                            // opened on every tap.
                            context.startActivity(DeviceCallActivity.buildIntent(context, device));
                        }
                    });
                    break;
                case 3:
                    holder.arrowView.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                    "message_function_click", null, null, null, null);
                            context.startActivity(DeviceNotificationActivity.buildIntent(context, device));
                        }
                    });
                    break;
                // Types 3, 10, 11 and 17 all report message_function_click but open different
                // notification screens.
                case 10:
                    holder.arrowView.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                    "message_function_click", null, null, null, null);
                            context.startActivity(DeviceSmsNotificationActivity.buildIntent(context, device));
                        }
                    });
                    break;
                case 11:
                    holder.arrowView.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                    "message_function_click", null, null, null, null);
                            context.startActivity(DeviceWechatNotificationActivity.buildIntent(context, device));
                        }
                    });
                    break;
                case 15:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceManager.getInstance().getConnectState(device.getId()) == DeviceConnectState.CONNECTED_SUCCESS) {
                                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                        "nightmode_function_click", null, null, null, null);
                                // Request code 5 is also used by type 8 for
                                // DeviceNightModeActivity.
                                Intent intent = new Intent(context, DeviceNoDisturbModeActivity.class);
                                intent.putExtra("deviceId", device.getId());
                                ((Activity) context).startActivityForResult(intent, 5);
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 6:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The state is read and the event reported before the check, so this
                            // row records the tap even while disconnected. Connected rows start
                            // the screen with request code 6.
                            DeviceConnectState state = DeviceManager.getInstance().getConnectState(device.getId());
                            LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                    "displaymode_funciton_click", null, null, null, null);
                            if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                                Intent intent = new Intent(context, DeviceScreenDirActivity.class);
                                intent.putExtra("deviceId", device.getId());
                                ((Activity) context).startActivityForResult(intent, 6);
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 7:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceManager.getInstance().getConnectState(device.getId()) == DeviceConnectState.CONNECTED_SUCCESS) {
                                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                        "custom_screen_function_click", null, null, null, null);
                                Intent intent = new Intent(context, DeviceScreenContentActivity.class);
                                intent.putExtra("deviceId", device.getId());
                                ((Activity) context).startActivityForResult(intent, 7);
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 9:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceManager.getInstance().getConnectState(device.getId()) == DeviceConnectState.CONNECTED_SUCCESS) {
                                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                        "custom_screen_function_click", null, null, null, null);
                                // Shares its event name with type 7 and starts the dial screen
                                // with startActivity, so no result comes back.
                                Intent intent = new Intent(context, DeviceDialStyleActivity.class);
                                intent.putExtra("deviceId", device.getId());
                                context.startActivity(intent);
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 8:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceManager.getInstance().getConnectState(device.getId()) == DeviceConnectState.CONNECTED_SUCCESS) {
                                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                        "nightmode_function_click", null, null, null, null);
                                Intent intent = new Intent(context, DeviceNightModeActivity.class);
                                // Same request code 5 as the type 15 row.
                                intent.putExtra("deviceId", device.getId());
                                ((Activity) context).startActivityForResult(intent, 5);
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 14:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceManager.getInstance().getConnectState(device.getId()) == DeviceConnectState.CONNECTED_SUCCESS) {
                                // No event is reported for this row. The sport item screen uses
                                // request code 8.
                                Intent intent = new Intent(context, DeviceSportItemActivity.class);
                                intent.putExtra("deviceId", device.getId());
                                ((Activity) context).startActivityForResult(intent, 8);
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 4:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As with type 6, the event is reported before the connection check.
                            // Connected taps start the heart mode screen with request code 3.
                            DeviceConnectState state = DeviceManager.getInstance().getConnectState(device.getId());
                            LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true,
                                    "sustain_measure_heartrate_function_click", null, null, null, null);
                            if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                                Intent intent = new Intent(context, DeviceHeartModeActivity.class);
                                intent.putExtra("deviceId", device.getId());
                                ((Activity) context).startActivityForResult(intent, 3);
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 13:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceManager.getInstance().getConnectState(device.getId()) == DeviceConnectState.CONNECTED_SUCCESS) {
                                // Started without a request code, so no result is returned.
                                Intent intent = new Intent(context, DeviceSwimPoolLengthActivity.class);
                                intent.putExtra("deviceId", device.getId());
                                context.startActivity(intent);
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 5:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceManager.getInstance().getConnectState(device.getId()) == DeviceConnectState.CONNECTED_SUCCESS) {
                                // Instead of a new screen, a wheel dialog edits the wearing wrist
                                // in place.
                                showWristDialog();
                            } else {
                                ToastUtils.showWarning(context, context.getResources().getString(R.string.bluetooth_not_connect));
                            }
                        }
                    });
                    break;
                case 17:
                    holder.arrowView.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogicServices.getInstance().getEventReportManager()
                                    .addCommonEventReport(context, true, true, "message_function_click", null, null, null,
                                            null);
                            context.startActivity(DeviceAppNotification.buildIntent(context, device));
                        }
                    });
                    break;
                case 16:
                    // Only type 16 rows show the switch, and it writes to the device directly
                    // instead of opening a screen.
                    holder.switchButton.setVisibility(View.VISIBLE);
                    holder.switchButton.setOnChangedListener(new SlipButton.OnChangedListener() {
                        @Override
                        public void onChanged(final boolean checked) {
                            // Reads the switch itself rather than the checked argument, so value
                            // holds the new state as 1 or 0.
                            final int value = holder.switchButton.isChecked() ? 1 : 0;
                            // Taken from the holder when the switch changes, because a recycled
                            // view may by then be bound to a different Item than when the listener
                            // was made. The Item is updated first so that a rebind during the
                            // write shows the new state.
                            final Item boundItem = holder.item;
                            if (boundItem != null) {
                                boundItem.setChecked(value == 1);
                            }
                            DialogManager.getInstance().showLoadingDialog(context);
                            // The device receives the inverse of the switch. Turning it on gives
                            // value 1 and sends 1 ^ 1 = 0, and turning it off sends 1.
                            DeviceManager.getInstance().setSwitchValue(device.getId(), value ^ 1, new DeviceSettingCallback() {
                                @Override
                                public void onSuccess() {
                                    ToastUtils.showMessage(CalroviaApplication.getInstance().getString(R.string.device_setting_success));
                                    // The loading dialog shown before the write is closed on both
                                    // outcomes.
                                    DialogManager.getInstance().dismissAll();
                                }

                                @Override
                                public void onFailed(int code, String message) {
                                    // On failure the switch and the Item go back to the opposite
                                    // of value, which is the state before the change. For example,
                                    // a failed switch-on with value 1 restores unchecked.
                                    holder.switchButton.setCheck(value == 0);
                                    if (boundItem != null) {
                                        boundItem.setChecked(value == 0);
                                    }
                                    ToastUtils.showMessage(message);
                                    DialogManager.getInstance().dismissAll();
                                }
                            });
                        }
                    });
                    break;
                default:
                    break;
            }
            // The holder is stored on the view so later calls with this convertView skip inflation
            // and findViewById.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // 设置标题文本
        if (holder.titleView != null && !TextUtils.isEmpty(item.title)) {
            // Title and value are set only when non-empty. An empty string or null leaves whatever
            // text the view already has.
            holder.titleView.setText(item.title);
        }

        // 设置详情文本
        if (holder.valueView != null && !TextUtils.isEmpty(item.value)) {
            holder.valueView.setText(item.value);
        }

        // 设置开关按钮状态
        if (holder.switchButton != null) {
            // Every rebind applies the Item's checked state and records the Item, which the type
            // 16 listener then updates.
            holder.switchButton.setCheck(item.checked);
            holder.item = item;
        }

        // 列表中最后一条数据不需要显示分割线
        if (position == (getCount() - 1)) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Shows a single-column wheel with left and right entries, preselected from the device's
     * current wrist, and writes the chosen wrist back when confirmed.
     */
    private void showWristDialog() {
        final SizedDialog dialog = new SizedDialog(context,R.layout.dialog_recycle_wheel_single);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
        TextView confirmText = (TextView) dialog.findViewById(R.id.confirm_text);
        final RecycleWheelView wheelView = (RecycleWheelView) dialog.findViewById(R.id.recycle_wheel_view);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses the dialog without writing anything.
                dialog.dismiss();
            }
        });
        final WheelAdapter wheelAdapter = new WheelAdapter(context);
        // Entry order fixes the mapping used on confirm: left is index 0 and right is index 1.
        List<String> list = new ArrayList<>();
        list.add(CalroviaApplication.getInstance().getResources().getString(R.string.device_wrist_left));
        list.add(CalroviaApplication.getInstance().getResources().getString(R.string.device_wrist_right));
        wheelAdapter.setData(list);
        // Confirm reads the adapter's selected index, so the adapter must track the wheel on each
        // selection.
        wheelView.setOnSelectListener(new RecycleWheelView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                wheelAdapter.setSelectedIndex(position);
            }
        });
        wheelView.setAdapter(wheelAdapter);
        // Stays 0, the left entry, when reading the wrist throws. Values other than 0 or 1 leave
        // the wheel on its own default selection.
        int wrist = 0;
        try {
            wrist = DeviceManager.getInstance().getWearingWrist(device.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wrist == 0) {
            wheelView.setSelectedItem(0);
        } else if (wrist == 1) {
            wheelView.setSelectedItem(1);
        }
        wheelView.setLabel("");

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the write result arrives. Index 1 maps to 1 (right) and
                // any other index maps to 0 (left).
                dialog.dismiss();
                int index = wheelAdapter.getSelectedIndex();
                int value = 0;
                if (index == 1) {
                    value = 1;
                }
                DeviceManager.getInstance().setWearingWrist(device.getId(), value, new DeviceSettingCallback() {
                    @Override
                    public void onSuccess() {
                        // On success the type 5 row's value text is refreshed from the wrist the
                        // manager now reports, not from the value sent: 0 shows left and anything
                        // else shows right. notifyDataSetChanged makes getView pick up the new
                        // text.
                        Item wristItem = findByType(5);
                        if (wristItem == null) {
                            return;
                        }
                        int wrist = DeviceManager.getInstance().getWearingWrist(device.getId());
                        if (0 == wrist) {
                            wristItem.setValue(context.getResources().getString(R.string.device_wrist_left));
                        } else {
                            wristItem.setValue(context.getResources().getString(R.string.device_wrist_right));
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // On failure only an error toast is shown, and the row keeps its previous
                        // text.
                        ToastUtils.showError(context, context.getString(R.string.set_failed));
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public int getViewTypeCount() {
        return 18;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's view type is its Item type, which keeps recycled views paired with the
        // listeners built for that type.
        final Item item = items.get(position);
        return item.type;
    }

    /**
     * Must be called before any row is tapped, because listeners use the device id for connection
     * checks, intent extras and writes.
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * 视图容器
     *
     */
    private class ViewHolder {

        /**
         * 设置项目的标题文本
         */
        public TextView titleView;

        /**
         * 设置项目的详细文本
         */
        public TextView valueView;

        /**
         * 设置开关按钮，点击后执行打开或关闭操作
         */
        public SlipButton switchButton;

        /**
         * 进入相应的设置界面
         */
        public ImageView arrowView;

        /**
         * 当前项目的分割线
         */
        public View dividerView;

        /**
         * 当前绑定的数据项
         */
        public Item item;
    }
}
