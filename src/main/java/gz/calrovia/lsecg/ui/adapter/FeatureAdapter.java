/*
 * Backs the feature rows of a device page: each FeatureItem carries a row type, and getView binds
 * its title and value and attaches a click listener that passes the row to onItemClick. The user
 * and Wi-Fi rows start activities for result with the device id, under request codes 1 and 2, on
 * the context cast to Activity. The unit row shows UnitDialog, which maps the chosen index to a
 * unit code and calls setUnit. setUnit writes the code through DeviceManager and, on success,
 * stores it on the item and redraws. Clicks do nothing until setDevice has been called.
 */
package gz.calrovia.lsecg.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.device.DeviceUserActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceWifiSetActivity;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 设备详情页的功能列表：设备用户（0）、Wi-Fi（1）、称重单位（2）。
 * 用户与 Wi-Fi 行打开对应页面（结果码 1、2 回到宿主页），单位行弹出单位选择并写到设备。
 * context 必须是宿主 Activity。
 */
public class FeatureAdapter extends BaseListAdapter<FeatureAdapter.FeatureItem> {
    public static final int TYPE_USER = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_UNIT = 2;
    /** Weight unit codes, as the user's units use them. */
    private static final int[] UNIT_CODES = {1, 2, 3, 4};
    private static final int[] UNIT_NAMES = {R.string.label_tv_kg, R.string.label_tv_jin, R.string.label_tv_lb, R.string.label_tv_st_lb};

    /**
     * Used only to show UnitDialog.
     */
    private final FragmentManager fragmentManager;
    /**
     * Null until setDevice; while null, row clicks are ignored.
     */
    private Device device;

    /** One row: its type and the value shown on its right. */
    public static class FeatureItem {
        private final int type;
        private String subtitle;
        /**
         * -1 means no unit has been set, so getSubtitle falls back to the text subtitle.
         */
        private int unit = -1;

        public FeatureItem(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        /** The unit row shows the name of the weight unit code. */
        public void setSubtitle(int unit) {
            this.unit = unit;
            // Cleared so getSubtitle derives the text from the unit code rather than from an
            // earlier string.
            this.subtitle = null;
        }

        String getSubtitle(Context context) {
            // A text subtitle wins; only without one does a unit code of 0 or more become its
            // name.
            if (subtitle == null && unit >= 0) {
                return unitName(context, unit);
            }
            return subtitle;
        }
    }

    public FeatureAdapter(FragmentManager fragmentManager, Context context) {
        super(context);
        this.fragmentManager = fragmentManager;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeatureItem item = getItem(position);
        // Views are reused as they are, so every child's state below is set again on each bind.
        View view = convertView != null ? convertView : View.inflate(context, R.layout.device_obvious_item, null);
        TextView titleView = (TextView) view.findViewById(R.id.deviceObviousTitle);
        TextView valueView = (TextView) view.findViewById(R.id.deviceObviousValue);
        view.findViewById(R.id.deviceSliip).setVisibility(View.GONE);
        view.findViewById(R.id.deviceObviousNext).setVisibility(View.VISIBLE);
        // The last row hides its divider; with 3 rows, position 2 gets none.
        view.findViewById(R.id.divider_line).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        titleView.setText(titleOf(item.getType()));
        valueView.setText(item.getSubtitle(context));
        // The host disables its list, so each row takes its own clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
        return view;
    }

    /**
     * Any type other than Wi-Fi or unit, TYPE_USER included, gets the user title.
     */
    private int titleOf(int type) {
        switch (type) {
            case TYPE_WIFI:
                return R.string.device_wifi_set;
            case TYPE_UNIT:
                return R.string.feature_unit;
            default:
                return R.string.device_user;
        }
    }

    private void onItemClick(FeatureItem item) {
        if (device == null) {
            return;
        }
        // The cast needs the adapter to have been built with an Activity context; results go back
        // to that activity's onActivityResult.
        Activity activity = (Activity) context;
        switch (item.getType()) {
            case TYPE_USER: {
                Intent intent = new Intent(activity, DeviceUserActivity.class);
                intent.putExtra("deviceId", device.getId());
                activity.startActivityForResult(intent, 1);
                break;
            }
            case TYPE_WIFI: {
                Intent intent = new Intent(activity, DeviceWifiSetActivity.class);
                intent.putExtra("deviceId", device.getId());
                activity.startActivityForResult(intent, 2);
                break;
            }
            case TYPE_UNIT:
                // The dialog gets the adapter and item through fields, not through arguments.
                UnitDialog dialog = new UnitDialog();
                dialog.adapter = this;
                dialog.item = item;
                dialog.show(fragmentManager, "unit");
                break;
            default:
                break;
        }
    }

    /** Writes the unit to the scale; the row shows it once the scale took it. */
    private void setUnit(final FeatureItem item, final int unit) {
        // The row changes only after the scale accepted the unit; on failure the row keeps its old
        // value and the message is toasted.
        DeviceManager.getInstance().setWeightUnit(device.getId(), unit, new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                item.setSubtitle(unit);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(context, msg);
            }
        });
    }

    private static String unitName(Context context, int unit) {
        for (int i = 0; i < UNIT_CODES.length; i++) {
            // Linear search over the four codes; an unknown code falls through to the line below.
            if (UNIT_CODES[i] == unit) {
                return context.getString(UNIT_NAMES[i]);
            }
        }
        // 0 is the default unit, kilograms.
        return context.getString(R.string.label_tv_kg);
    }

    /** The list of weight units to choose from. */
    public static class UnitDialog extends DialogFragment {
        FeatureAdapter adapter;
        FeatureItem item;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Names are built in UNIT_NAMES order, so which indexes UNIT_CODES directly, e.g.
            // which 0 sends code 1.
            String[] names = new String[UNIT_NAMES.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = getString(UNIT_NAMES[i]);
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.feature_unit)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no adapter set, a choice only closes the dialog.
                            if (adapter != null) {
                                adapter.setUnit(item, UNIT_CODES[which]);
                            }
                        }
                    })
                    .create();
        }
    }
}
