/*
 * Shows found devices as rows with a check mark. Tapping a row sets each item's selected flag to
 * whether it is the tapped one and redraws the list, so after a tap exactly one row is selected.
 * The list object is held rather than copied, so the caller reads the selection from its own
 * FoundDevice items.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.adapter.BaseListAdapter;
import gz.calrovia.lsecg.utils.TestAccountUtils;

/**
 * 搜索到多台设备时的列表：点一行即选中它（单选），"立即绑定"绑定被选中的那台。
 */
public class DeviceListAdapter extends BaseListAdapter<FoundDevice> {

    public DeviceListAdapter(Context context, List<FoundDevice> items) {
        super(context);
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_device_found, null);
        }
        final FoundDevice device = items.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tvFoundDeviceName);
        ImageView checkView = (ImageView) convertView.findViewById(R.id.ivFoundDeviceCheck);
        String name = device.getDeviceName();
        // For test accounts the MAC is appended without colons: "AA:BB:CC:DD:EE:FF" shows as
        // "name(AABBCCDDEEFF)".
        if (TestAccountUtils.isTestAccount() && device.getMacAddress() != null) {
            name = name + "(" + device.getMacAddress().replaceAll(":", "") + ")";
        }
        nameView.setText(name);
        checkView.setSelected(device.isSelected());
        // Set on every bind, because a recycled row view would otherwise keep the listener for an
        // earlier position's device.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (FoundDevice d : items) {
                    // Compared by identity, so two entries with equal fields are still told apart.
                    d.setSelected(d == device);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
