/*
 * Shows the user's ECG records in a sectioned, swipeable list with pull-to-refresh and paging, and
 * keeps that list in step with the ECG manager. On create it starts the refresh animation and asks
 * for a server sync. It also loads the first page of 20 records and registers itself as an analyze
 * observer. The manager answers through the load and sync callbacks. Each batch of records from
 * them, and a record returned from the details screen, passes through updateRecords. That method
 * merges it into the activity's own list, rebuilds the adapter and toggles the empty view.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDataListener;
import gz.calrovia.lsecg.logic.ecg.callback.EcgLoadListener;
import gz.calrovia.lsecg.logic.ecg.callback.EcgSyncCallback;
import gz.calrovia.lsecg.logic.ecg.observer.EcgAnalyzeObserver;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.logic.ecg.module.EcgSyncState;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.pinned.BaseSectionAdapter;
import gz.calrovia.lsecg.ui.view.drawable.TintUtils;
import gz.calrovia.lsecg.ui.view.pinnedheaderlistview.PinnedHeaderListView;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenuLayout;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenuPinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ECGMainActivity extends BaseActivity implements EcgSyncCallback,
        EcgLoadListener, EcgDataListener, EcgAnalyzeObserver {

    /**
     * Sectioned adapter created empty in initViews and refilled from the held list by
     * updateRecords; the item click handler checks it for null first.
     */
    private EcgRecordAdapter adapter;
    /**
     * Activity-side copy of every shown record, kept sorted; its size is the offset for the next
     * page request.
     */
    private List<EcgRecord> records = new ArrayList<EcgRecord>();
    private View emptyView;
    protected SwipeMenuPinnedHeaderListView listView;

    @Override
    protected void initHeader() {
        setHeader_Title(R.string.ecg_title);
        setHeaderBackground(R.color.white);
        setHeader_Title_Color(getColorById(R.color.normal_text_color));
        // The add icon is set only when the logged-in user's device exists and has sale type LSA6;
        // the click listener below is attached whatever the device, and opens the real-time
        // measurement screen.
        Device device = DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
        if (device!=null && device.getSaleType()==SaleType.LSA6){
            setHeader_RightImage(TintUtils.tint(getResources().getDrawable(R.mipmap.weight_icon_add_edit), ColorStateList.valueOf(
                    Color.parseColor("#414141"))));
        }
        setHeader_RightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ECGRealTimeActivity.newIntent(ECGMainActivity.this));
            }
        });
        setTitleLineVisibility(View.GONE);
        setHeader_LeftImage(R.mipmap.ic_backarrow_black);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_ecg_main);
        // The red-dot marker is cleared here and again in onDestroy.
        LogicServices.getInstance().getEcgManager().clearReddot();
        initViews();
        initData();
    }

    private void initViews() {
        emptyView = findViewById(R.id.ll_null);
        listView = (SwipeMenuPinnedHeaderListView) findViewById(R.id.swipeMenuXListView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.color.white);
        // Pull down calls syncForBleEcg and pull up loads the next page, as wired in the listener
        // below.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new PinnedHeaderListView.XListViewListener() {

            @Override
            public void onRefresh() {
                LogicServices.getInstance().getEcgManager().syncForBleEcg(ECGMainActivity.this);
            }

            @Override
            public void onLoadMore() {
                // The number of records already held is the paging offset: with 40 shown, this
                // asks for records from 40 onward, at most 20.
                LogicServices.getInstance().getEcgManager().loadMore(records.size(), 20, ECGMainActivity.this);
            }
        });
        listView.setOnItemClickListener(new PinnedHeaderListView.OnSectionItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int sectionIndex,
                    int meaIndex, long id) {
                if (adapter == null) {
                    return;
                }
                // Position 0 is ignored unless its view is a SwipeMenuLayout; any other position
                // from 0 up is looked up in the adapter.
                if (meaIndex == 0 && !(view instanceof SwipeMenuLayout))
                    return;
                if (meaIndex >= 0) {
                    Object item = adapter.getSectionItem(sectionIndex, meaIndex);
                    if (item != null && item instanceof EcgRecord) {
                        // Request code 100 is the one onActivityResult checks before removing a
                        // returned record.
                        startActivityForResult(
                                ECGDetailsActivity.newIntent(mContext, (EcgRecord) item),
                                100);
                    }
                }
            }
            @Override
            public void onSectionClick(AdapterView<?> arg0, View view, int i, long l) {
            }
        });
        ArrayList<BaseSectionAdapter.Section<EcgRecord>> secs = new ArrayList<BaseSectionAdapter.Section<EcgRecord>>();
        adapter = new EcgRecordAdapter(mContext, secs);
        listView.setAdapter(adapter);
    }

    private void initData() {
        listView.startRefresh();  // 刷新控件显示正在刷新样式
        // The server sync, the first page from offset 0 and the observer registration all report
        // back to this activity; the observer is removed again in onDestroy.
        LogicServices.getInstance().getEcgManager().syncEcgRecordNewByService(this);
        LogicServices.getInstance().getEcgManager().loadMore(0, 20, this);
        LogicServices.getInstance().getEcgManager().addEcgAnalyzeCompleteObserver(this);
    }

    @Override
    public void onRecordsLoaded(List<EcgRecord> records) {
        // A null or empty page means paging reached the end, so the footer shows the no-more
        // message and nothing is merged.
        if (records==null || records.isEmpty()) {
            listView.stopLoadMore(getString(R.string.nomore_loading), true);
        } else {
            updateRecords(records);
            listView.stopLoadMore("", true);
        }
    }

    @Override
    public void onLoadFailed(int errorCode, String errorMsg) {
        listView.stopLoadMore(errorMsg, true);
    }

    @Override
    public void onRecordsSynced(List<EcgRecord> records) {
        updateRecords(records);
    }

    @Override
    public void onRecordSynced(EcgRecord record) {
        PLogUtil.e("onSyncEcgRecordSucceed  ecgRecords.S = " + record);
        if (record == null) {
            return;
        }
        addRecord(record);
    }

    @Override
    public void onSyncFailed(int errorCode, String errorMsg) {

    }

    /**
     * Wraps one record in a list so that single syncs and returns from details share the merge
     * logic of updateRecords.
     */
    private void addRecord(EcgRecord record) {
        List<EcgRecord> recordList = new ArrayList<>();
        recordList.add(record);
        updateRecords(recordList);

    }

    /**
     * The parameter shadows the field: this.records is the held list. Records found by equals are
     * not added twice. Example: with A and B held, an incoming batch of B, C and a deleted D
     * removes D, skips B and adds C. The adapter is then rebuilt from the sorted list A, B, C.
     */
    private void updateRecords(List<EcgRecord> records) {
        // 移除已删除的记录，合并新记录后重新排序
        if (records != null && !records.isEmpty()) {
            List<EcgRecord> news = new ArrayList<>();
            for (EcgRecord record : records) {
                if (record.isDeleted()) {
                    this.records.remove(record);
                    adapter.removeRecord(record);
                    continue;
                }
                if (!this.records.contains(record)) {
                    news.add(record);
                }
            }
            // The adapter is only cleared and refilled when something was added; deletions alone
            // rely on removeRecord above.
            if (!news.isEmpty()) {
                this.records.addAll(news);
                adapter.clear();
                Collections.sort(this.records);
                adapter.addRecords(this.records);
            }
        }

        // 没有心电记录时显示空视图
        if (this.records == null || this.records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSyncSuccess() {
        listView.stopRefresh(getStringById(R.string.ecg_sync_success), true);
    }

    @Override
    public void onSyncProgress(int total, int finish) {
        // The hint text is the ecg_sync string filled with the total and finished counts, in that
        // order.
        String hintText=getString(R.string.ecg_sync, total, finish);
        listView.setHintText(hintText);
    }

    @Override
    public void onSyncState(EcgSyncState syncState) {
        PLogUtil.e("syncState = " + syncState.getErrorCode());
        // Any sync state report ends the refresh animation and shows the state's message.
        listView.stopRefresh(syncState.getErrorMsg(),true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. The returned record is marked deleted and sent through
        // addRecord, so updateRecords removes it from the held list by equals. The empty view then
        // shows if no records remain.
        if (requestCode == 100 && resultCode == -1 && data!=null) {
            EcgRecord record = (EcgRecord)data.getSerializableExtra("RECORD");
            if (record != null) {
                adapter.removeRecord(record);
                record.setDeleted(true);
                addRecord(record);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the red dot once more on leaving and unregisters the observer added in initData.
        LogicServices.getInstance().getEcgManager().clearReddot();
        LogicServices.getInstance().getEcgManager().removeEcgAnalyzeCompleteObserver(this);
    }
}
