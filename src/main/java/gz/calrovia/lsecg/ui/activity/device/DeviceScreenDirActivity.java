/*
 * Lets the user pick one of two screen directions for a device and sends the choice to it.
 * loadDirections reads the current direction from DeviceManager and builds two rows, type 1
 * portrait and type 0 landscape, whose order depends on a firmware version check. Tapping a row
 * makes it the only checked one, and saveDirection sends its type while the device reports
 * CONNECTED_SUCCESS. If the send fails, the rows are re-marked from the direction DeviceManager
 * reports. The adapter shares the activity's items list, so each change appears after
 * notifyDataSetChanged.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.bean.devicesetting.ScreenDirectionCfg;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.adapter.BaseListAdapter;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;

public class DeviceScreenDirActivity extends BaseActivity implements View.OnClickListener {

    ListView listView;
    DirAdapter adapter;
    ArrayList<DirItem> items;

    private String deviceId;

    @Override
    protected void initHeader() {
        setHeader_Title(R.string.device_screen_dir);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCenterView(R.layout.activity_device_screen_dir);

        loadDirections();

        listView = (ListView) this.findViewById(R.id.listScreenDir);
        adapter = new DirAdapter();
        listView.setAdapter(adapter);
        // This item click only selects. The per-row click listener set in getView both selects and
        // saves, for positions 0 and 1.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // toggle item
                selectItem(position);
            }
        });

        // layout_left closes the screen through onClick.
        findViewById(R.id.layout_left).setOnClickListener(this);
    }

    /**
     * 加载可选的屏幕方向
     */
    void loadDirections() {
        deviceId = getIntent().getStringExtra("deviceId");
        // items is created before the null check, so the adapter gets an empty list even when the
        // device is missing and the activity finishes.
        items = new ArrayList<DirItem>();
        Device pedometers = DeviceManager.getInstance().getDevice(deviceId);
        if(pedometers == null){
            finish();
            return;
        }
        boolean isNewVersion = true;
        // The version check applies only to product type code "04" with sale type MamboGold or
        // MamboMT; every other device keeps isNewVersion true.
        if(pedometers.getProductTypeCode().equals("04") &&
                (SaleType.MamboGold.equals(pedometers.getSaleType()) || SaleType.MamboMT.equals(pedometers.getSaleType()))){
            String hawkVersionName = pedometers.getSoftwareVersion();
            if(hawkVersionName!=null && hawkVersionName.length() > 1){
                // Drops the first character and parses the rest as an integer. Example: a version
                // of X44 gives 44, which is below 45, so the old order is used. X45, a non-numeric
                // remainder, or a null or one-character version keeps the new order.
                String  versionPrex = hawkVersionName.substring(1,hawkVersionName.length());
                try {
                    int prersion = Integer.parseInt(versionPrex);
                    if(prersion < 45 ){
                        isNewVersion  = false;
                    }else {
                        isNewVersion  = true;
                    }
                }catch (Exception e){
                    isNewVersion  = true;
                }

            }else {
                isNewVersion  = true;
            }

        }
        // Both branches build the same two rows and check the one whose type equals the current
        // direction; only the order differs. The new layout puts type 1 first and the old one puts
        // type 0 first. A direction other than 0 or 1 leaves both rows unchecked.
        if(isNewVersion){
            int type = DeviceManager.getInstance().getScreenDirection(deviceId);
            ScreenDirectionCfg oldDirectionCfg = new ScreenDirectionCfg();
            oldDirectionCfg.setType(1);
            ScreenDirectionCfg newDirectionCfg = new ScreenDirectionCfg();
            newDirectionCfg.setType(0);
            items.add(new DirItem(oldDirectionCfg, type==1));
            items.add(new DirItem(newDirectionCfg, type==0));

        }else {
            int type = DeviceManager.getInstance().getScreenDirection(deviceId);
            ScreenDirectionCfg oldDirectionCfg = new ScreenDirectionCfg();
            oldDirectionCfg.setType(0);
            ScreenDirectionCfg newDirectionCfg = new ScreenDirectionCfg();
            newDirectionCfg.setType(1);
            items.add(new DirItem(oldDirectionCfg,type==0));
            items.add(new DirItem(newDirectionCfg,type==1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;

            default:
                break;
        }
    }

    private void saveDirection() {
        Log.e(TAG, "isUpdateScreenContent: ");
        // Sends the type of the first checked row, or 0 when no row is checked.
        int type = 0;
        for (int i = 0; i < items.size(); i++) {
            DirItem item = items.get(i);
            if (item.checked) {
                type = item.config.getType();
                break;
            }
        }
        if (DeviceManager.getInstance().getConnectState(deviceId) == DeviceConnectState.CONNECTED_SUCCESS) {
           DeviceManager.getInstance().setScreenDirection(deviceId, type, new DeviceSettingCallback() {
               @Override
               public void onSuccess() {
                   Log.e(TAG, "onSuccess: ");
                   setResult(RESULT_OK);
               }

               @Override
               public void onFailed(int i, String s) {
                   Log.e(TAG, "onFailed() called with: " + "errorCode = [" + i + "], msg = [" + s + "]");
                   // The rows are re-marked from the direction DeviceManager reports, undoing the
                   // selection that selectItem made before the send.
                   int current = DeviceManager.getInstance().getScreenDirection(deviceId);
                   for (DirItem dirItem : items) {
                       dirItem.checked = dirItem.config.getType() == current;
                   }
                   adapter.notifyDataSetChanged();
                   ToastUtils.showToast(mContext,mContext.getResources().getString(R.string.set_failed));
               }
           });
        }else {
            ToastUtils.showToast(mContext,mContext.getResources().getString(R.string.bluetooth_not_connect));
        }
    }

    /**
     * Clears every row and then checks the one at position, which gives a single choice. A
     * position outside the list leaves all rows cleared, and a following save would then send 0.
     */
    private void selectItem(final int position) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            DirItem item = items.get(i);
            item.checked = false;
            if (i == position) {
                item.checked = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    class DirAdapter extends BaseListAdapter<DirItem> {

        DirAdapter() {
            super(DeviceScreenDirActivity.this);
            items = DeviceScreenDirActivity.this.items;
        }

        private class DirViewHolder {
            public TextView titleView;
            public ImageView iconView;
            public CheckBox checkBox;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            DirViewHolder holder;
            final DirItem item = (DirItem) items.get(position);
            if (view == null) {
                holder = new DirViewHolder();
                view = View.inflate(context, R.layout.activity_device_screen_dir_listitem, null);
                holder.titleView = (TextView) view.findViewById(R.id.tvdir);
                holder.iconView = (ImageView) view.findViewById(R.id.imgdir);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cbdir);

                view.setTag(holder);
            } else {
                holder = (DirViewHolder) view.getTag();
            }

            // A new listener is set on every bind so that it captures the current position;
            // positions other than 0 and 1 are ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                        case 1:
                            selectItem(position);
                            saveDirection();
                            break;

                        default:
                            break;
                    }
                }
            });

            holder.titleView.setText(item.title);
            holder.iconView.setImageResource(item.iconRes);
            // The check box is shown only on the checked row. setChecked runs in both branches so
            // a recycled view never keeps a stale state.
            if (item.checked) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.checked);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(item.checked);
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }
    }

    private class DirItem {

        private ScreenDirectionCfg config;
        private int iconRes;
        private String title;
        private boolean checked;

        /**
         * Type 0 gets the landscape title and icon, and type 1 the portrait ones. Any other type
         * leaves title null, iconRes 0 and checked false.
         */
        DirItem(ScreenDirectionCfg config, boolean checked) {
            this.config = config;
            switch (this.config.getType()) {
                case 0:
                    this.title = DeviceScreenDirActivity.this.getResources().getString(R.string.device_screen_landscape);
                    iconRes = R.mipmap.img_corssscreen;
                    this.checked = checked;
                    break;
                case 1:
                    this.title = DeviceScreenDirActivity.this.getResources().getString(R.string.device_screen_portrait);
                    iconRes = R.mipmap.img_verticalscreen;
                    this.checked = checked;
                    break;
                default:
                    break;
            }
        }
    }

}
