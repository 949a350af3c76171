/*
 * Shows the sport types stored for one device as a checkbox list and writes each change back to
 * the device. onCreate reads the device id and builds sportItems from DeviceManager's sport types.
 * initListView then gives that same list to SportAdapter, which reads it directly. Every tap goes
 * through a, which toggles one item, re-applies the rules of at most three checked by tapping and
 * at least one checked, redraws the list and sends the whole list to the device. Loading must run
 * before the list is set up, since the adapter takes sportItems when it is built.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.component.devicemanager.bean.SportType;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.yydcdut.sdlv.c;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.adapter.BaseListAdapter;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc 运动项目设置
 */
public class DeviceSportItemActivity extends BaseActivity implements SlideAndDragListView.b {
    SlideAndDragListView sportListView;
    SportAdapter adapter;
    /**
     * Rows in display order. The same list object is shared with the adapter, so a change to an
     * item's checked or enabled flag shows after notifyDataSetChanged.
     */
    ArrayList<SportItem> sportItems;
    /**
     * Types as read from the device manager, including types 12 and 13, which never get a row.
     */
    private List<SportType> sportTypes;
    private String deviceId;

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_sport_item_setting));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initListView looks up listSport. loadSportTypes runs
        // before initListView because the adapter captures sportItems in its constructor.
        setCenterView(R.layout.activity_device_sport_item);
        loadSportTypes();
        initListView();
    }

    private void initListView() {
        sportListView = (SlideAndDragListView) findViewById(R.id.listSport);
        sportListView.setLongClickDragEnable(false);
        adapter = new SportAdapter();
        sportListView.setMenu(new c(true, true));
        sportListView.setAdapter(adapter);
        sportListView.a(null, sportItems);

        // Registers this activity, so item taps reach a(View, int).
        sportListView.setOnListItemClickListener(this);
        // The tip text is added as a footer, so it appears after the rows.
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.textview_device_tips, null);
        textView.setText(R.string.device_sport_item_prompt);
        sportListView.addFooterView(textView);

    }

    void loadSportTypes() {
        // Without a device id or a sport type list there is nothing to show, so the screen closes.
        deviceId = getIntent().getStringExtra("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }

        sportTypes = DeviceManager.getInstance().getSportTypes(deviceId);
        if (sportTypes == null) {
            finish();
            return;
        }

        sportItems = new ArrayList<>();
        int size = sportTypes.size();
        for (int i = 0; i < size; i++) {
            SportType type = sportTypes.get(i);
            boolean enable = type.isEnable();
            // 运动类型 12、13 不在此列表中展示
            if (type.getSportsType() != 12 && type.getSportsType() != 13) {
                // Each row starts with the enabled flag the device reported as its checked state.
                // For example, types 0, 1 and 2 enabled and 3 to 11 disabled give three checked
                // rows.
                sportItems.add(new SportItem(type.getSportsType(), enable));
            }
        }

        // With three or more rows already checked on load, the unchecked rows start disabled. With
        // two or fewer, all unchecked rows stay enabled.
        if (hasEnoughChecked()) {
            setDisabledItemsEnabled(false);
        } else {
            setDisabledItemsEnabled(true);
        }
    }

    @Override
    public void a(View view, int position) {
        // A tap is acted on only when the row is already checked or fewer than three rows are
        // checked. For example, with three checked, a tap on an unchecked row does nothing and
        // nothing is sent.
        if (sportItems.get(position).checked || !hasEnoughChecked()) {
            toggleItem(position);
            // The full list is sent after every accepted tap, whatever toggleItem decided for the
            // row.
            saveSportTypes();
        }
    }

    /**
     * Rebuilds a SportType list from the rows, in row order, and sends it only while the device
     * reports CONNECTED_SUCCESS. Otherwise it shows a not-connected toast and sends nothing, and
     * the row's new checked state stays on screen.
     */
    private void saveSportTypes() {
        if (sportItems == null) {
            return;
        }
        List<SportType> sportTypes = new ArrayList<>();
        int size = sportItems.size();
        for (int i = 0; i < size; i++) {
            SportItem sportItem = sportItems.get(i);
            // Types 12 and 13 have no row, so they are not part of the list sent.
            sportTypes.add(new SportType(sportItem.sportsType, sportItem.checked));
        }
        boolean connected = DeviceManager.getInstance().getDeviceConnectState(deviceId) == DeviceConnectState.CONNECTED_SUCCESS;
        if (connected) {
            DeviceManager.getInstance().setSportTypes(deviceId, sportTypes, new DeviceSettingCallback() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: ");
                    // RESULT_OK is set only after the device confirms. A failure only shows a
                    // toast.
                    setResult(Activity.RESULT_OK);
                }

                @Override
                public void onFailed(int i, String s) {
                    Log.e(TAG, "onFailed() called with: errorCode = [" + i + "], msg = [" + s + "]");
                    ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.set_failed));
                }
            });
        } else {
            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.bluetooth_not_connect));
        }

    }

    /**
     * Walks the rows to find pos. A checked row is unchecked unless it is the last checked one; in
     * that case a hint dialog is shown and the row stays checked. An unchecked row becomes
     * checked. Afterwards the three-item limit is re-applied to the unchecked rows and the list is
     * redrawn.
     */
    private void toggleItem(int pos) {
        for (int i = 0; i < sportItems.size(); i++) {
            SportItem item = sportItems.get(i);
            if (i == pos) {
                if (item.checked) {
                    if (canUncheckItem()) {
                        item.checked = false;
                    } else {
                        DialogManager.getInstance().showHintDialog(this, getResources().getString(R.string.device_sports_item_dlg_msg),
                                null,
                                getResources().getString(R.string.device_screen_content_dlg_btn),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog button only closes the dialog.
                                        DialogManager.getInstance().dismissCurrentDialog();
                                    }
                                }, true);
                    }
                } else {
                    item.checked = true;
                }
            }
        }
        // Re-evaluated after the change. Going from two to three checked disables every unchecked
        // row, and going from three to two re-enables them.
        if (hasEnoughChecked()) {
            setDisabledItemsEnabled(false);
        } else {
            setDisabledItemsEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * True unless exactly one row is checked. With one checked it returns false, so the last
     * checked sport can't be removed.
     */
    private boolean canUncheckItem() {
        int checkCount = 0;
        for (int i = 0; i < sportItems.size(); i++) {
            if (sportItems.get(i).checked) {
                checkCount++;
            }
        }
        return checkCount != 1;
    }

    /**
     * True once three or more rows are checked. Because a blocks taps on unchecked rows at that
     * point, tapping alone can't push the count past three.
     */
    private boolean hasEnoughChecked() {
        int checkCount = 0;
        for (SportItem item : sportItems) {
            if (item.checked) {
                checkCount++;
            }
        }
        return checkCount >= 3;
    }

    /**
     * Only unchecked rows change. Checked rows keep their flag, so their title and checkbox are
     * not greyed by this step.
     */
    private void setDisabledItemsEnabled(boolean enabled) {
        for (SportItem item : sportItems) {
            if (!item.checked) {
                item.enabled = enabled;
            }
        }
    }


    /**
     * Row model. checked and enabled are the flags the adapter draws, and title is resolved once
     * in the constructor.
     */
    private class SportItem {
        int sportsType;
        private String title;
        private boolean checked;
        private boolean enabled = true;

        SportItem(int configid, boolean checked) {
            this.sportsType = configid;
            // Types 0 to 11 get a title and the given checked state. Any other value leaves title
            // null and checked false, because checked is only assigned inside the cases.
            switch (configid) {
                case 0:
                    title = getResources().getString(R.string.device_screen_content_run);
                    this.checked = checked;
                    break;
                case 1:
                    title = getResources().getString(R.string.device_screen_content_walk);
                    this.checked = checked;
                    break;
                case 2:
                    title = getResources().getString(R.string.device_screen_content_riding);
                    this.checked = checked;
                    break;
                case 3:
                    title = getResources().getString(R.string.device_screen_content_swim);
                    this.checked = checked;
                    break;
                case 4:

                    title = getResources().getString(R.string.device_screen_content_bodybuilding);
                    this.checked = checked;
                    break;
                case 5:
                    title = getResources().getString(R.string.device_screen_content_basketball);
                    this.checked = checked;
                    break;
                case 6:
                    title = getResources().getString(R.string.device_screen_content_football);
                    this.checked = checked;
                    break;
                case 7:
                    title = getResources().getString(R.string.device_screen_content_badminton);
                    this.checked = checked;
                    break;
                case 8:
                    title = getResources().getString(R.string.device_screen_content_volleyball);
                    this.checked = checked;
                    break;
                case 9:
                    title = getResources().getString(R.string.device_screen_content_ping_pong);
                    this.checked = checked;
                    break;
                case 10:
                    title = getResources().getString(R.string.device_screen_content_yoga);
                    this.checked = checked;
                    break;
                case 11:
                    title = getResources().getString(R.string.device_screen_content_gaming);
                    this.checked = checked;
                    break;
            }
        }


        @Override
        public String toString() {
            return "ContentItemData{" +
                    "configid=" + sportsType +
                    ", title='" + title + '\'' +
                    ", checked=" + checked +
                    ", enable=" + enabled +
                    '}';
        }
    }

    private class SportAdapter extends BaseListAdapter<SportItem> {

        SportAdapter() {
            super(DeviceSportItemActivity.this);
            // Uses the activity's list instead of building its own, so toggles made on sportItems
            // appear after notifyDataSetChanged.
            items = DeviceSportItemActivity.this.sportItems;
        }

        @Override
        public int getCount() {
            // Counts the activity's list directly, giving 0 when it was never built.
            if (DeviceSportItemActivity.this.sportItems != null)
                return DeviceSportItemActivity.this.sportItems.size();
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SportItem sportItem = items.get(position);
            ViewHolder viewHolder = null;
            // Reuses a recycled row's holder, so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.activity_device_sport_listitem, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvcontent);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbcontent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(sportItem.title);
            viewHolder.checkBox.setChecked(sportItem.checked);
            // Enabled is applied to both the title and the checkbox, so a row beyond the
            // three-item limit looks greyed out as a whole.
            viewHolder.titleView.setEnabled(sportItem.enabled);
            viewHolder.checkBox.setEnabled(sportItem.enabled);

            return convertView;
        }

        private class ViewHolder {
            public TextView titleView;
            public CheckBox checkBox;
        }
    }
}
