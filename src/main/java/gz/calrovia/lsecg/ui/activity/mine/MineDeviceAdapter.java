/*
 * Fills one list row per bound device, showing its name, picture, connection state and battery,
 * with an optional edit mode. In edit mode a checkbox replaces the arrow and reflects each item's
 * selected flag. The connection text and battery block appear only for the active device. A single
 * battery level set from outside is shared by every row. Rows are recycled through a ViewHolder
 * stored as the view tag, so each call resets every visibility it may have changed.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.device.DeviceItem;
import gz.calrovia.lsecg.ui.activity.device.ota.adapter.OtaBaseAdapter;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.ImageUrlUtil;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.TestAccountUtils;

import java.util.List;

public class MineDeviceAdapter extends OtaBaseAdapter {
    private LayoutInflater inflater;
    /**
     * Switches rows between checkbox mode and arrow mode; the change appears only when rows are
     * next drawn.
     */
    private boolean editMode;
    private List<DeviceItem> devices;

    public MineDeviceAdapter(Context context, List<DeviceItem> devices) {
        super(context);
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder stored in the tag.
        if(convertView == null){
            convertView =  inflater.inflate(R.layout.listview_item_mine_device,parent,false);
            holder = new ViewHolder();

            holder.checkIcon = (ImageView)convertView.findViewById(R.id.ivCheck);
            holder.mamboIcon = (ImageView)convertView.findViewById(R.id.fm_mambo_iv);
            holder.powerIcon = (ImageView)convertView.findViewById(R.id.fm_mamboPower_iv);
            holder.powerLayout = (LinearLayout)convertView.findViewById(R.id.fm_power_ll);
            holder.nameText = (TextView)convertView.findViewById(R.id.fm_mambo_tv);
            holder.connectStateText = (TextView)convertView.findViewById(R.id.fm_mamboConnectedState_tv);
            holder.powerText = (TextView)convertView.findViewById(R.id.fm_mamboPower_tv);
            holder.bottomLine = convertView.findViewById(R.id.viewBottomLine);
            holder.arrowIcon = (ImageView)convertView.findViewById(R.id.ivRightArrow);
            holder.sourceText = (TextView)convertView.findViewById(R.id.tvDataSource);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Edit mode keeps the arrow INVISIBLE rather than GONE, so the row layout keeps its width
        // while the checkbox is shown.
        if(editMode){
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.arrowIcon.setVisibility(View.INVISIBLE);

            if(devices.get(position).isSelected()){
                holder.checkIcon.setImageResource(R.mipmap.ic_multiselect);
            }else{
                holder.checkIcon.setImageResource(R.mipmap.ic_unselect);
            }
        }else{
            holder.checkIcon.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
        }

        Device device = devices.get(position).getDevice();
        // For a test account the converted MAC is appended to the name, for example "Band(AA:BB)";
        // otherwise the name stands alone.
        holder.nameText.setText(devices.get(position).getDevice().getName() + (TestAccountUtils.isTestAccount() == true ? "(" + device.getMacConvert() + ")" : ""));
        // The sale type icon serves as the placeholder while the device image URL loads, or if it
        // fails to load.
        int saleTypeIcon = DeviceBindHelper.getSaleTypeIconRes(devices.get(position).getDevice().getSaleType());
        ImageUtil.displayImageWithPlaceholder(ImageUrlUtil.getImageUrl(devices.get(position).getDevice().getDefaultImgUrl()), holder.mamboIcon,saleTypeIcon);



        // The battery block is hidden first, so a recycled row never keeps a battery shown for a
        // different device.
        holder.powerLayout.setVisibility(View.INVISIBLE);
        if(devices.get(position).getDevice().isActive()){
            // The data source label is shown only when the list holds more than one pedometer.
            if(countPedometers() > 1){
                holder.sourceText.setVisibility(View.VISIBLE);
            }else{
                holder.sourceText.setVisibility(View.GONE);
            }

            if(devices.get(position).getConnectState() == DeviceConnectState.CONNECTED_SUCCESS){
                holder.connectStateText.setText(R.string.hint_connect_state_success);
                holder.powerLayout.setVisibility(View.VISIBLE);

                // Power state -1 hides the battery block, 0 shows the shared level, and 1 shows
                // the charging icon. For example, state 0 with batteryLevel 75 shows the level
                // icon and "75%".
                if(devices.get(position).getPowerState() == -1){
                    holder.powerLayout.setVisibility(View.INVISIBLE);
                }else if(devices.get(position).getPowerState() == 0){
                    if(batteryLevel != -1){
                        holder.powerLayout.setVisibility(View.VISIBLE);
                        int batteryIcon = DeviceBindHelper.getBatteryIconRes(batteryLevel);
                        holder.powerIcon.setImageResource(batteryIcon);
                        holder.powerText.setText(batteryLevel+"%");
                    }else{
                        holder.powerLayout.setVisibility(View.INVISIBLE);
                    }
                }else if(devices.get(position).getPowerState() == 1){
                    holder.powerLayout.setVisibility(View.VISIBLE);
                    holder.powerIcon.setImageResource(R.mipmap.icon_battery_charging);
                    holder.powerText.setText(R.string.charging);
                }

            }else{
                // A device that is active but not connected reads "trying to connect" while the
                // manager is connecting, and "connect failed" otherwise.
                if(DeviceManager.getInstance().isConnecting()){
                    holder.connectStateText.setText(R.string.hint_connect_state_try_connecting);
                    holder.powerLayout.setVisibility(View.INVISIBLE);
                }else{
                    holder.connectStateText.setText(R.string.device_connect_fail);
                    holder.powerLayout.setVisibility(View.INVISIBLE);
                }
            }
        }else{
            // Inactive devices never show the source label or the battery block, only the
            // unconnected text.
            holder.sourceText.setVisibility(View.GONE);
            holder.connectStateText.setText(R.string.hint_connect_state_unconnect);
            holder.powerLayout.setVisibility(View.INVISIBLE);
        }

        holder.bottomLine.setVisibility(View.VISIBLE);

        return convertView;
    }

    class ViewHolder{
        ImageView mamboIcon;
        ImageView powerIcon;
        LinearLayout powerLayout;
        TextView nameText;
        TextView connectStateText;
        TextView powerText;
        View bottomLine;
        ImageView checkIcon;
        ImageView arrowIcon;
        TextView sourceText;
    }

    /**
     * The one level used for every connected row; -1 means unknown and keeps the battery block
     * hidden.
     */
    private int batteryLevel = -1;

    public void setBatteryLevel(int batteryLevel){
        this.batteryLevel = batteryLevel;
    }

    /**
     * Returns the first item whose device is active, or null if none is active. The list must not
     * be null here.
     */
    public DeviceItem getActiveDevice(){
        for(int i=0;i<devices.size(); i++){
            if(devices.get(i).getDevice().isActive()){
                return devices.get(i);
            }
        }
        return null;
    }

    /**
     * Counts pedometer devices; getView uses the count to decide whether the source label is
     * needed.
     */
    private int countPedometers(){
        if(devices == null){
            return 0;
        }

        int count = 0;
        for(DeviceItem di : devices){
            if(di.getDevice().isPedometer()){
                count++;
            }
        }
        return count;
    }
}
