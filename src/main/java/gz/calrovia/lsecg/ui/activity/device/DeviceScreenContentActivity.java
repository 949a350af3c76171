/*
 * Shows a device's screen content entries as a reorderable checklist and sends the selection to
 * the device. onCreate reads the device id from the intent and builds the items list from
 * DeviceManager's stored entries, plus a few extras that depend on the sale type. It sorts that
 * list and only then wires the list view and adapter, which share the same ArrayList. Each row tap
 * flips one entry's checked flag, but never clears the last checked one. The whole list, in its
 * current order, is then sent through DeviceManager.setScreenContent, and a call to a(from, to)
 * with differing values also sends it. Sending happens only while the device reports
 * CONNECTED_SUCCESS; otherwise a toast is shown.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.bean.SreenContentInfo;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.yydcdut.sdlv.DragListView;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.yydcdut.sdlv.c;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.user.database.module.AppConfigProperties;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.adapter.BaseListAdapter;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Of the callback methods implemented here, only a(int, int) and a(View, int) do anything; the
 * others are empty or return false.
 */
public class DeviceScreenContentActivity extends BaseActivity implements DragListView.a,
        SlideAndDragListView.b, SlideAndDragListView.c, SlideAndDragListView.d {

    SlideAndDragListView listView;
    ContentAdapter adapter;
    /**
     * Working list in display order. It is shared by reference with the adapter and stays null
     * when the device has no stored screen contents.
     */
    ArrayList<ContentItem> items;

    private String deviceId;
    private Device device;
    /**
     * Entries as DeviceManager stored them, used only while building items and for the type 27
     * check.
     */
    private List<SreenContentInfo> screenContents;

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_screen_content));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_screen_content);
        // loadScreenContent must run before setupListView, because the adapter captures the items
        // reference in its constructor and the footer reads device. A finish() inside it does not
        // stop onCreate, so setupListView still runs, with items null in that case.
        loadScreenContent();
        setupListView();
    }

    /**
     * Builds the list view, registers this activity for its callbacks and adds the tip footer; it
     * reads the items and device fields set by loadScreenContent.
     */
    private void setupListView() {
        listView = (SlideAndDragListView) this.findViewById(R.id.listScreenContent);
        listView.setLongClickDragEnable(false);
        adapter = new ContentAdapter();
        listView.setMenu(new c(true, true));
        listView.setAdapter(adapter);
        listView.setOnListItemLongClickListener(this);
        listView.a(this, items);
        listView.setOnListItemClickListener(this);

        TextView footerView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.textview_device_tips, null);
        footerView.setText(getStringById(R.string.device_screencontent_tips));
        // The footer always shows a fixed tip; for SaleType.M5 a second tip is appended after a
        // carriage return.
        if(device != null && device.getSaleType() == SaleType.M5){//手环M5 屏显内容的支付宝功能
            footerView.append("\r");
            footerView.append(getStringById(R.string.device_alipay_screencontent_tips));
        }
        listView.addFooterView(footerView);
    }


    /**
     * 从服务加载所有的可配置内容
     */
    void loadScreenContent() {
        // deviceId comes from the "deviceId" intent extra and is reused by saveScreenContent for
        // both the connection check and the send.
        deviceId = getIntent().getStringExtra("deviceId");
        screenContents = DeviceManager.getInstance().getScreenContents(deviceId);
        device = DeviceManager.getInstance().getDevice(deviceId);
        // With no stored entries the activity finishes and items stays null; saveScreenContent
        // checks for that.
        if (screenContents == null) {
            finish();
            return;
        }
        items = new ArrayList<ContentItem>();
        int len = screenContents.size();
        AppConfigProperties config = LogicServices.getInstance().getUserManager().getAppConfigProperties();
        // The server switches keep their field defaults of true unless app config is available;
        // run12minEnabled later decides whether the type 25 row is visible.
        if (config != null ) {
            run12minEnabled = config.isRun12min();
            walk6minEnabled = config.isWalk6min();
            PLogUtil.e("服务器开关：isRun12minServer = " + run12minEnabled + "   isWalk6minServer = " +walk6minEnabled);
        }
        boolean hasRun12min = false;
        // Entries whose type has no title in ContentItem (10, 15 to 17, or above 27) are dropped,
        // but hasRun12min is set from the raw entry. Example: stored types 1 on, 10 on, 5 off give
        // items step on and run off.
        for (int i = 0; i < len; i++) {
            SreenContentInfo sreenContentInfo = screenContents.get(i);
            boolean checked = sreenContentInfo.isState();
            ContentItem item = new ContentItem(sreenContentInfo.getType(), checked);
            if (!TextUtils.isEmpty(item.getTitle())) {
                items.add(item);
            }
            if (sreenContentInfo.getType() == 25) {
                hasRun12min = true;
            }
        }

        if (device != null ) {
            PLogUtil.e("pedometers.getSaleType() = " + device.getSaleType());
            // Mambo3 and M5 devices always get a type 25 row; if the stored entries lacked it, it
            // is added unchecked at the end.
            if (device.getSaleType() == SaleType.Mambo3 || device.getSaleType() == SaleType.M5) {
                if (!hasRun12min) {
                    items.add(new ContentItem(25, false));
                }
            }
            // For M5, a checked type 27 row is added when screenContents holds no entry equal to
            // SreenContentInfo(27, true). List.contains decides this with that class's equals.
            SreenContentInfo screenContentInfo = new SreenContentInfo(27, true);
            if (device.getSaleType() == SaleType.M5 && !screenContents.contains(screenContentInfo)){
              items.add(new ContentItem(27, true));
            }
        }
        // The comparator returns -1 only when the first item is checked and the second is not, and
        // 0 in every other case, including when either item is null.
        Collections.sort(items, new Comparator<ContentItem>() {
            @Override
            public int compare(ContentItem contentItem, ContentItem t1) {
                return compareItems(contentItem, t1);
            }

            public int compareItems(ContentItem o1, ContentItem o2) {
                if (o1 != null && o2 != null) {
                    if (o1.checked && !o2.checked) {
                        return -1;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Server switches read in loadScreenContent; they stay true when no AppConfigProperties is
     * available.
     */
    boolean run12minEnabled = true;
    boolean walk6minEnabled = true;

    @Override
    public void a(int from, int to) {
        // Sends the current list only when from and to differ; equal values send nothing.
        if (from != to) {
            saveScreenContent();
        }
    }

    @Override
    public boolean b(View floatView, int position) {
        return false;
    }


    @Override
    public void a(int position) {

    }

    @Override
    public void b(int position) {

    }

    @Override
    public void a(AbsListView view, int scrollState) {

    }

    @Override
    public void a(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    @Override
    public void a(View item, final int position) {
        // toggle item
        toggleItem(position);
        // The toggle runs first so the list sent already holds the new checked state. The send
        // happens even when toggleItem refused to clear the last checked entry.
        saveScreenContent();
    }

    private  void saveScreenContent() {
        Log.e(TAG, "isUpdateScreenContent: ");
        // items is null when loadScreenContent finished early for lack of stored entries.
        if (items == null) return;
        // Builds the payload in display order, one SreenContentInfo per row. It includes rows
        // hidden in getView: type 26, and type 25 when its switch is off.
        List<SreenContentInfo> sreenContentInfo = new ArrayList<SreenContentInfo>();
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ContentItem item = items.get(i);
            sreenContentInfo.add(new SreenContentInfo(item.configType, item.checked));
        }
        // Only a CONNECTED_SUCCESS state sends. Any other state shows the not-connected toast, and
        // the local checked states stay as toggled.
        if (DeviceManager.getInstance().getConnectState(deviceId) == DeviceConnectState.CONNECTED_SUCCESS) {
            DeviceManager.getInstance().setScreenContent(deviceId, sreenContentInfo, new DeviceSettingCallback() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: ");
                    // RESULT_OK tells the caller a save reached the device. On failure the result
                    // is left unset and items keep their new states.
                    setResult(RESULT_OK);
                }

                @Override
                public void onFailed(int i, String s) {
                    Log.e(TAG, "onFailed() called with: " + "errorCode = [" + i + "], msg = [" + s + "]");
                    ToastUtils.showToast(mContext,mContext.getResources().getString(R.string.set_failed));
                }
            });
        }else {
            ToastUtils.showToast(mContext,mContext.getResources().getString(R.string.bluetooth_not_connect));
        }

    }

    // 选中状态更新
    private void toggleItem(int position) {
        // not allow to uncheck all
        int len = items.size();
        // Only the row at position changes. A checked row is cleared when canUncheck allows it;
        // otherwise a hint dialog is shown and the row stays checked. An unchecked row is simply
        // checked.
        for (int i = 0; i < len; i++) {
            ContentItem item = items.get(i);

            if (i == position) {
                if (item.checked) {
                    if (canUncheck()) {
                        item.checked = false;
                    } else {
                        String btnText = getResources().getString(R.string.device_screen_content_dlg_btn);

                        DialogManager.getInstance().showHintDialog(this, getResources().getString(R.string.device_screen_content_dlg_msg), null, btnText, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogManager.getInstance().dismissCurrentDialog();
                            }
                        }, true);
                    }
                } else {
                    item.checked = true;
                }
            }
        }
        // The adapter reads this same items list, so the refresh redraws the new states without
        // any copying.
        adapter.notifyDataSetChanged();
    }

    // 至少需要保留一个选项
    private boolean canUncheck() {
        // Counts the checked rows. Example: with 3 checked it returns true, and with exactly 1 it
        // returns false. It is only called for a row that is itself checked, so the count is at
        // least 1 there.
        int len = items.size();
        int checkedCount = 0;
        for (int i = 0; i < len; i++) {
            ContentItem item = items.get(i);

            if (item.checked) {
                checkedCount++;
            }
        }

        if (checkedCount == 1) {
            return false;
        }
        return true;
    }

    private class ContentAdapter extends BaseListAdapter<ContentItem> {

        ContentAdapter() {
            super(DeviceScreenContentActivity.this);
            // Points the adapter's items field at the activity's list object, so changes from
            // toggleItem or loading show after notifyDataSetChanged.
            items = DeviceScreenContentActivity.this.items;
        }

        private class ContentViewHolder {
            public TextView titleView;
            public CheckBox checkBox;
            public ImageView iconView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ContentViewHolder holder;
            final ContentItem item = (ContentItem) items.get(position);

            // Child views are looked up only for a newly inflated row; recycled rows reuse the
            // holder stored in the view's tag.
            if (view == null) {
                holder = new ContentViewHolder();

                view = View.inflate(context, R.layout.activity_device_screen_content_listitem, null);
                holder.titleView = (TextView) view.findViewById(R.id.tvcontent);
                holder.iconView = (ImageView) view.findViewById(R.id.imgcontent);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cbcontent);

                view.setTag(holder);
            } else {
                holder = (ContentViewHolder) view.getTag();
            }

            holder.titleView.setText(item.title);
            holder.checkBox.setChecked(item.checked);
            // Only checked rows show the icon. Its touch listener passes the row position to
            // listView.b on ACTION_DOWN and consumes that event, and returns false for other
            // actions.
            if (item.checked) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            listView.b(position);
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            // Type 25 rows are hidden while run12minEnabled is false, and type 26 rows are always
            // hidden, yet both stay in items and are still sent. The else branch resets visibility
            // because a recycled view may arrive hidden.
            if (item.configType == 25 && !run12minEnabled) {//跑步服务关闭
                view.setVisibility(View.GONE);
            } else if(item.configType == 26 ){
                //散步
                view.setVisibility(View.GONE);
            }else {

                view.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    private class ContentItem {

        /**
         * Type number sent back to the device in saveScreenContent; the switch below gives each
         * known type its title.
         */
        int configType;
        private boolean checked;
        private String title;

        /**
         * Maps each known type to a title string and stores the given checked flag. For any other
         * type, title stays null and checked stays false whatever was passed, which is why
         * loadScreenContent drops items with an empty title.
         */
        ContentItem(int type, boolean checked) {
            this.configType = type;
            switch (type) {
                case 0:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_time);
                    this.checked = checked;
                    break;
                case 1:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_step);
                    this.checked = checked;
                    break;
                case 2:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_calorie);
                    this.checked = checked;
                    break;
                case 3:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_distance);
                    this.checked = checked;
                    break;
                case 4:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_heart);
                    this.checked = checked;
                    break;
                case 5:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_run);
                    this.checked = checked;
                    break;
                case 6:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_walk);
                    this.checked = checked;
                    break;
                case 7:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_riding);
                    this.checked = checked;
                    break;
                case 8:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_swim);
                    this.checked = checked;
                    break;
                case 9:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_bodybuilding);
                    this.checked = checked;
                    break;
                case 11:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_daily_data);
                    this.checked = checked;
                    break;
                case 12:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_stopwatch);
                    this.checked = checked;
                    break;
                case 13:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_weather);
                    this.checked = checked;
                    break;
                case 14:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_battery);
                    this.checked = checked;
                    break;
                case 18:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_basketball);
                    this.checked = checked;
                    break;
                case 19:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_football);
                    this.checked = checked;
                    break;
                case 20:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_badminton);
                    this.checked = checked;
                    break;
                case 21:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_volleyball);
                    this.checked = checked;
                    break;
                case 22:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_ping_pong);
                    this.checked = checked;
                    break;
                case 23:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_yoga);
                    this.checked = checked;
                    break;
                case 24:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_gaming);
                    this.checked = checked;
                    break;
                case 25:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_12min_run);
                    this.checked = checked;
                    break;
                case 26:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_screen_content_6min_walk);
                    this.checked = checked;
                    break;
                case 27:
                    this.title = DeviceScreenContentActivity.this.getResources().getString(R.string.device_alipay);
                    this.checked = checked;
                    break;
                default:
                    break;
            }
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "ContentItemData{" +
                    "configid=" + configType +
                    ", title='" + title + '\'' +
                    ", checked=" + checked +
                    '}';
        }
    }
}
