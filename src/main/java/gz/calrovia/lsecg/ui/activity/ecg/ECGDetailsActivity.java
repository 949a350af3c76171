/*
 * Shows one saved ECG record passed under the intent key "record": the header title from its
 * measure time, its average heart rate, a short chart and an abnormal marker. Records with ecgType
 * 1 instead show their start time, duration and a list of segments loaded through the ECG manager,
 * and each segment opens ECGChartActivity. Other records show the chart, and clicking it opens the
 * full chart. After a confirmation, the header's right button leads to a zoom picker and PDF
 * generation for type 1 records or to the share dialog otherwise. Delete removes the record and
 * returns it to the caller.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calrovia.utils.AppInfoProvider;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.callback.EcgBitListCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDeleteCallback;
import gz.calrovia.lsecg.logic.ecg.module.EcgBit;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.logic.share.manager.ShareManager;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.view.dialog.PdfXyPopView;
import gz.calrovia.lsecg.utils.DatePatterns;
import gz.calrovia.lsecg.utils.DateUtils;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.TimeFormatUtils;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.dialog.DialogBuilder;

import java.util.Date;
import java.util.List;

/**
 * ECG详情
 */
public class ECGDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * loadRecord reads the record back from the same "record" key with getSerializableExtra.
     */
    public static Intent newIntent(Context context, EcgRecord ecgRecord) {
        return new Intent(context, ECGDetailsActivity.class).putExtra("record", ecgRecord);
    }

    private TextView tvHr, tv_exception;
    private View rl_chart, lay_progress;
    private TextView tv_progress;
    ECGShortChartView chartView;

    private TextView tv_delete;

    private RecyclerView rl_bit;
    private RelativeLayout lay_ecgbit;
    private TextView tv_startime, tv_duration;

    /**
     * Created only once the segment list has loaded; generatePdf does nothing while it is null.
     */
    private EcgBitAdapter adapter;
    private PdfXyPopView pdfXyPopView;

    /**
     * Set in loadRecord; the click handlers still check it for null.
     */
    private EcgRecord record;

    @Override
    protected void initHeader() {
        setHeader_LeftTextColor(getColorById(R.color.normal_text_color));
        setHeaderBackground(R.color.white);
        setHeader_Title_Color(getColorById(R.color.normal_text_color));
        setTitleLineVisibility(View.GONE);
        setHeader_LeftImage(R.mipmap.ic_backarrow_black);
        setHeader_RightImage(R.mipmap.ic_share);
        // Clicks on the right header button arrive in onClick.
        setHeader_RightClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_ecg_details);
        // Views must be bound before loadRecord, which writes into them.
        initViews();

        loadRecord();


    }

    private void initViews() {
        chartView = findViewById(R.id.chartView);
        // The chart view is disabled here; the click on its rl_chart container opens
        // ECGChartActivity instead.
        chartView.setEnabled(false);

        tv_delete = findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        tvHr = findViewById(R.id.tv_hr);
        tv_exception = (TextView) findViewById(R.id.tv_exception);
        rl_chart = findViewById(R.id.rl_chart);
        tv_progress = findViewById(R.id.tv_progress);
        lay_progress = findViewById(R.id.lay_progress);

        rl_chart.setOnClickListener(this);
        lay_ecgbit = (RelativeLayout) findViewById(R.id.lay_ecgbit);

        tv_startime = (TextView) findViewById(R.id.tv_startime);
        tv_duration = (TextView) findViewById(R.id.tv_duration);

        rl_bit = (RecyclerView) findViewById(R.id.rl_bit);
        rl_bit.setLayoutManager(new LinearLayoutManager(this));

        pdfXyPopView = new PdfXyPopView(this);
        pdfXyPopView.setOnConfirmListener(new PdfXyPopView.OnConfirmListener() {
            @Override
            public void onConfirm(int xZoom, int yZoom) {
                // The picked x and y zoom are stored on the record before PDF generation starts
                // with that record.
                record.setZoomX(xZoom);
                record.setZoomY(yZoom);
                generatePdf();
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chart: {
                startActivity(ECGChartActivity.createIntent(mContext, record, true));
                break;
            }
            case R.id.layout_right: {//导出为Pdf
                if (record == null) return;
                // Export needs KitKat or later, matching the RequiresApi on the confirm handler;
                // on older versions the button does nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
                DialogManager.getInstance().showCustomDialog(new DialogBuilder.ActionDialogBuilder(mContext).setTitle(getString(R.string.ecg_output_title))
                        .setMessage((CharSequence) getString(R.string.ecg_output_content))
                        .setConfirmText(getString(R.string.common_submit)).setCancelText(getStringById(R.string.cancel))
                        .setConfirmListener(new View.OnClickListener() {

                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onClick(View v) {
                                DialogManager.getInstance().dismissAll();
                                if (record == null) return;


                                // Type 1 records go to the zoom picker, preset with the record's
                                // current zoom; other records go straight to the share dialog.
                                if (record.getEcgType() == 1) {
                                    pdfXyPopView.updateAndShow(record.getZoomX(), record.getZoomY());
                                } else {
                                    ShareManager.showECGShareDialog(((Activity) mContext), record, null, true, null);
                                }

                            }
                        }).build()
                );

                break;
            }
            case R.id.tv_delete: {//删除
                DialogManager.getInstance().showChoiceDialog(new DialogBuilder.ActionDialogBuilder(mContext)
                        .setMessage((CharSequence) getString(R.string.ecg_delete))
                        .setConfirmText(getString(R.string.common_submit))
                        .setCancelText(getStringById(R.string.cancel))
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogManager.getInstance().dismissAll();
                                // A loading dialog covers the asynchronous delete until one of the
                                // callbacks closes it.
                                DialogManager.getInstance().showLoadingDialog(ECGDetailsActivity.this);
                                LogicServices.getInstance().getEcgManager().deleteEcgRecord(record, new EcgDeleteCallback() {

                                    @Override
                                    public void onDeleteSuccess() {
                                        DialogManager.getInstance().dismissCurrentDialog();
                                        Intent intent = new Intent();
                                        // The deleted record goes back to the caller under
                                        // "RECORD" with RESULT_OK.
                                        intent.putExtra("RECORD", record);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }

                                    @Override
                                    public void onDeleteFail(int code, String message) {
                                        // On failure the activity stays open and only a toast is
                                        // shown.
                                        DialogManager.getInstance().dismissAll();
                                        ToastUtils.showToast(mContext, getString(R.string.ecg_delete_error));
                                    }
                                });
                            }
                        }).build()
                );

                break;
            }
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadRecord() {
        record = (EcgRecord) getIntent().getSerializableExtra("record");
        // A missing record finishes the activity at once, because everything below needs it.
        if (record == null) {
            finish();
            return;
        }

        Date date = new Date(record.getMeasureTime());

        // Date label plus the time in the app's time pattern; the same text is reused below as the
        // start time for segment records.
        String label = DateUtils.formatDateLabel(date) + " " + AppInfoProvider.formatDate(DatePatterns.getTimePattern(), date);

        setHeader_Title(label);


        // The average rate is shown only between 35 and 200 inclusive; outside that range the view
        // keeps its layout text.
        if ((record.getAvgHeartRate() >= 35) && (record.getAvgHeartRate() <= 200)) {
            tvHr.setText(record.getAvgHeartRate() + "");
        }


        chartView.setData(record.getBestEcgDataList(), record.getRateTime());

        if (record.isAbnormal()) {
            tv_exception.setVisibility(View.VISIBLE);
        } else {
            tv_exception.setVisibility(View.GONE);
        }

        // For type 1, the segment list loads asynchronously, the export icon is cleared and the
        // single chart is hidden.
        if (record.getEcgType() == 1) { //显示ecgBits
            LogicServices.getInstance().getEcgManager().loadEcgBitByLocal(record.getBitId(), new EcgBitListCallback() {
                @Override
                public void onLoaded(List<EcgBit> mEcgBits) {
                    // The adapter exists only from this point on, and generatePdf checks for it.
                    adapter = new EcgBitAdapter(mEcgBits);
                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            //片段
                            Intent intent = ECGChartActivity.createIntentWithBit(ECGDetailsActivity.this, record, (EcgBit) ECGDetailsActivity.this.adapter.getData().get(position), position == 0);
                            // Each segment opens the chart screen with the record, that segment
                            // and whether it is the first one.
                            startActivity(intent);
                        }
                    });
                    rl_bit.setAdapter(adapter);
                }
            });
            setHeader_RightImage(0);//隐藏导出功能
            lay_ecgbit.setVisibility(View.VISIBLE);
            rl_chart.setVisibility(View.GONE);

            // Milliseconds from the measure time to the end time; for example, 90000 for a
            // recording of 90 seconds.
            long duration = (record.getEndTime() - record.getMeasureTime());
            tv_startime.setText("起始时间：" + label);
            tv_duration.setText("测量时长:" + TimeFormatUtils.formatDuration(duration));

        } else {
            lay_ecgbit.setVisibility(View.GONE);
            rl_chart.setVisibility(View.VISIBLE);
        }

    }


    public void generatePdf() {
        // Does nothing until the segments have loaded and there is at least one. While PDFs are
        // made, the delete button is hidden and a progress label shows; ShareManager's progress is
        // reset before makePdfs starts.
        if (adapter == null) return;
        if (adapter.getData() == null) return;
        if (adapter.getData().size() == 0) return;

        tv_delete.setVisibility(View.GONE);
        lay_progress.setVisibility(View.VISIBLE);
        tv_progress.setText("生成中...");
        ShareManager.initpdfProgress();
        ShareManager.makePdfs(record, adapter.getData(), false, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // The callback value is read as an Integer count, and the work counts as done when
                // count + 1 reaches the segment total, so 3 segments finish at count 2 after
                // showing 2/3.
                int sum = (Integer) o;
                int num = adapter.getData().size();

                tv_progress.setText(sum + "/" + num);
                if ((sum + 1) >= num) {
                    ToastUtils.showText("生成pdf成功");
                    tv_delete.setVisibility(View.VISIBLE);
                    lay_progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Errors and cancellation restore the delete button and hide the progress label,
                // just as success does.
                ToastUtils.showText("生成pdf失败");
                tv_delete.setVisibility(View.VISIBLE);
                lay_progress.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
                ToastUtils.showText("取消生成pdf");
                tv_delete.setVisibility(View.VISIBLE);
                lay_progress.setVisibility(View.GONE);
            }
        });
    }


}
