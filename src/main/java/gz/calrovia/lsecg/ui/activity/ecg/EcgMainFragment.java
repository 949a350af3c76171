/*
 * Shows the user's ECG measurement records in a pull-to-refresh list grouped by day, with paging,
 * a drop-down menu and a link to a download guide. Records arrive through several callbacks: the
 * cloud and band syncs, paged loads, single synced records and the result of the details screen.
 * Each path that delivers records ends in updateRecords, which merges them into the records list
 * and rebuilds the adapter. loadData relies on the list built in createContentView, since it
 * starts the refresh on listView and registers this fragment as an observer that onDestroy removes
 * again.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calrovia.ble.tools.PLogUtil;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.callback.EcgLoadListener;
import gz.calrovia.lsecg.logic.ecg.callback.EcgSyncCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDataListener;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.logic.ecg.module.EcgSyncState;
import gz.calrovia.lsecg.logic.ecg.observer.EcgAnalyzeObserver;
import gz.calrovia.lsecg.ui.activity.mine.GuidDownloadActivity;
import gz.calrovia.lsecg.ui.activity.pinned.BaseSectionAdapter;
import gz.calrovia.lsecg.ui.fragment.base.BaseFragment;
import gz.calrovia.lsecg.ui.view.dialog.EcgMainPopView;
import gz.calrovia.lsecg.ui.view.pinnedheaderlistview.PinnedHeaderListView;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenuLayout;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenuPinnedHeaderListView;
import gz.calrovia.lsecg.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EcgMainFragment extends BaseFragment implements
        EcgLoadListener,
        EcgSyncCallback,
        EcgDataListener,
        EcgAnalyzeObserver {
    /**
     * Day-sectioned adapter, rebuilt from records whenever new records are merged in.
     */
    private EcgRecordAdapter adapter;
    private View emptyView;
    private SwipeMenuPinnedHeaderListView listView;
    /**
     * Every record currently listed, kept sorted by updateRecords; its size is also the offset for
     * the next page.
     */
    private List<EcgRecord> records = new ArrayList<EcgRecord>();

    private View rightButton;

    /**
     * Drop-down menu shown under rightButton, created once per content view.
     */
    EcgMainPopView dialog;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecgmain, null);
        initListViews(view);
        dialog = new EcgMainPopView(getActivity());
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        adjustHeaderBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        adjustHeaderBar();
    }

    /**
     * On KitKat and later, the header bar is sized to the status bar height and tinted white or
     * dark depending on isPedometerBound. It runs both when the view is created and whenever the
     * fragment is shown or hidden, so the tint follows the current state.
     */
    private void adjustHeaderBar() {
        // 增加沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View v = getView().findViewById(R.id.bar_header);
            if (isPedometerBound()) {
                v.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.black_title_state));
            }
            // 标题栏高度设为状态栏高度
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Without layout params the height can't be set, so only the colour changes.
            if (params != null) {
                int height = ScreenUtils.getStatusBarHeight((Context) getActivity());
                params.height = height;
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * 初始化布局
     *
     * @param view
     */
    private void initListViews(View view) {
        emptyView = view.findViewById(R.id.ll_null);
        rightButton = view.findViewById(R.id.img_right);
        // Both the menu button and the download layout route to onClick, which tells them apart by
        // view id.
        rightButton.setOnClickListener(this);
        view.findViewById(R.id.layout_downlaod).setOnClickListener(this);
        listView = (SwipeMenuPinnedHeaderListView) view.findViewById(R.id.swipeMenuXListView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.color.white);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(new PinnedHeaderListView.OnLoadMoreListener() {

            @Override
            public void onRefresh() {
                LogicServices.getInstance().getEcgManager().syncForBleEcg(EcgMainFragment.this);
            }

            @Override
            public void onLoadMore() {
                // Pages are requested by offset: with 40 records listed, the next call asks for
                // records from 40 onward, 20 at a time.
                LogicServices.getInstance().getEcgManager().loadMore(records.size(), 20, EcgMainFragment.this);
            }
        });

        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int section, int row, long id) {
                if (adapter == null)
                    return;
                if (row == 0 && !(view instanceof SwipeMenuLayout)) {
                    return;
                }
                if (row < 0)
                    return;
                // Only an EcgRecord item opens the details screen; request code 100 is what
                // onActivityResult checks for.
                Object data = adapter.getItem(section, row);
                if (data == null || !(data instanceof EcgRecord))
                    return;
                startActivityForResult(ECGDetailsActivity.newIntent(instance, (EcgRecord) data), 100);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }

        });

        // 绑定adapter
        List<BaseSectionAdapter.Section<EcgRecord>> sections = new ArrayList<BaseSectionAdapter.Section<EcgRecord>>();
        // Starts with no sections; updateRecords fills them once records arrive.
        adapter = new EcgRecordAdapter(instance, sections);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Starts the band sync (the list's refresh listener); its result stops the refreshing line.
        listView.startRefresh();
        // Records new on the cloud come down (onRecordsSynced), as the ECG list screen does.
        LogicServices.getInstance().getEcgManager().syncEcgRecordNewByService(this);
        // First page: offset 0, 20 records; the results arrive in onRecordsLoaded.
        LogicServices.getInstance().getEcgManager().loadMore(0, 20, this);

        LogicServices.getInstance().getEcgManager().addEcgAnalyzeCompleteObserver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right:
                dialog.showAsDropDown(rightButton);
                break;
            case R.id.layout_downlaod:
                startActivity(new Intent(getContext(), GuidDownloadActivity.class));
                break;
        }
    }

    /**
     * Wraps a single record so it goes through the same merge, delete and empty-view logic as a
     * batch.
     */
    private void addRecord(EcgRecord record) {
        List<EcgRecord> mList = new ArrayList<>();
        mList.add(record);
        updateRecords(mList);
    }

    /**
     * Merges a batch into records. Entries flagged deleted are removed from both the list and the
     * adapter, and entries not already present by EcgRecord equality are collected. Deletions
     * alone leave the adapter's sections as they are, since removeRecord has already updated them.
     */
    private void updateRecords(List<EcgRecord> datas) {
        if (datas != null && !datas.isEmpty()) {
            List<EcgRecord> mList = new ArrayList<>();
            for (EcgRecord ecgRecord : datas) {
                if (ecgRecord.isDeleted()) {
                    records.remove(ecgRecord);
                    adapter.removeRecord(ecgRecord);
                } else {
                    if (!records.contains(ecgRecord))
                        mList.add(ecgRecord);
                }
            }
            if (!mList.isEmpty()) {
                records.addAll(mList);
                // addRecords only extends the last section or appends new ones, so the sections
                // are cleared and rebuilt from the full sorted list rather than fed just the new
                // records.
                adapter.clear();
                Collections.sort(records);
                adapter.addRecords(records);
            }
        }
        // Runs even for a null or empty batch, which is how onSyncFailed refreshes the empty
        // placeholder.
        if (records == null || records.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    /*
    * 历史记录加载
    * */
    @Override
    public void onRecordsLoaded(List<EcgRecord> ecgRecords) {
        // An empty page ends paging with the no-more message; a non-empty one clears the footer
        // text after merging.
        if (ecgRecords == null || ecgRecords.isEmpty()) {
            listView.stopLoadMore(getString(R.string.nomore_loading), true);
            return;
        }
        updateRecords(ecgRecords);
        listView.stopLoadMore("", true);
    }

    @Override
    public void onLoadFailed(int errorCode, String msg) {
        listView.stopLoadMore(msg, true);
    }

    /*
     * 蓝牙接收心电测量记录
     * */
    @Override
    public void onRecordsSynced(List<EcgRecord> records) {

        updateRecords(records);
    }

    @Override
    public void onSyncFailed(int errorCode, String msg) {
        updateRecords(new ArrayList<EcgRecord>());
    }

    @Override
    public void onSyncSuccess() {
        listView.stopRefresh(getResString(R.string.ecg_sync_success), true);
    }

    public void stopRefresh() {
    }

    public void setEditable(boolean editable) {

    }

    @Override
    public void onSyncState(EcgSyncState syncState) {
        PLogUtil.e("syncState = " + syncState.getErrorCode());
        // Ends the pull-to-refresh with the message carried by the sync state.
        listView.stopRefresh(syncState.getErrorMsg(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the details screen opened from the list. A returned RECORD extra is
        // flagged deleted and pushed through addRecord, so updateRecords drops it from records as
        // well as from the adapter.
        if (requestCode == 100) {
            getActivity();
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    EcgRecord record = (EcgRecord) data.getSerializableExtra("RECORD");
                    if (record != null) {
                        adapter.removeRecord(record);
                        record.setDeleted(true);
                        addRecord(record);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in loadData, and the band sync's delegate (a sync ending
        // after this screen would call it).
        LogicServices.getInstance().getEcgManager().clearReddot();
        LogicServices.getInstance().getEcgManager().removeEcgAnalyzeCompleteObserver(this);
        LogicServices.getInstance().getEcgManager().stopSyncForBleEcg();
    }

    @Override
    public void onRecordSynced(EcgRecord record) {
        PLogUtil.e("onSyncEcgRecordSucceed  ecgRecords.S = " + record);
        // Records pushed one at a time from a sync; a null one is ignored.
        if (record == null) return;
        addRecord(record);
    }

    @Override
    public void onSyncProgress(int process, int totalCount) {

    }
}
