package gz.calrovia.lsecg.ui.activity.ecg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.EcgManager;
import gz.calrovia.lsecg.logic.ecg.callback.EcgRealtimeCallback;
import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeState;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.dialog.DialogBuilder;

import java.util.Locale;

/**
 * Continuous ECG recording (the exhibition mode of EcgMainPopView): the band streams with no time
 * limit and EcgManager stores the samples in 30-minute segment files until the user stops. The
 * screen shows the live trace, the heart rate, the elapsed time and the current segment; stopping
 * asks first, then interrupts the measurement, which closes the last segment into a record.
 */
public class ECGRealTimeActivity4Show extends BaseActivity implements View.OnClickListener,
        EcgRealtimeCallback {

    public static Intent newIntent(Context context) {
        return new Intent(context, ECGRealTimeActivity4Show.class);
    }

    private ECGRealtimeChartView chartView;
    private TextView statusText, heartRateText, timeText, stopText;
    private boolean isMeasuring;
    /** Seconds of samples received since the measurement began. */
    private float recordedSeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void initHeader() {
        setHeaderVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setCenterView(R.layout.activity_ecg_realtime_show);
        chartView = (ECGRealtimeChartView) findViewById(R.id.chartView);
        statusText = (TextView) findViewById(R.id.tv_status);
        heartRateText = (TextView) findViewById(R.id.tv_hr);
        timeText = (TextView) findViewById(R.id.tv_time);
        stopText = (TextView) findViewById(R.id.tv_stop);
        stopText.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        startMeasure();
    }

    private void startMeasure() {
        chartView.clearChart();
        recordedSeconds = 0;
        heartRateText.setText("--");
        statusText.setText(R.string.ecg_status_prepare);
        showTime();
        isMeasuring = true;
        LogicServices.getInstance().getEcgManager().startRealtimeMeasureForExhibition(0, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back || id == R.id.tv_stop) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isMeasuring) {
            super.onBackPressed();
            return;
        }
        DialogManager.getInstance().showChoiceDialog(new DialogBuilder.ActionDialogBuilder(mContext)
                .setMessage((CharSequence) getStringById(R.string.ecg_show_stop_tips))
                .setCancelText(getStringById(R.string.common_cancel))
                .setConfirmText(getStringById(R.string.common_submit))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.getInstance().dismissAll();
                        stopMeasure();
                    }
                }).build());
    }

    /** Ends the recording; the manager closes the open segment and the screen closes. */
    private void stopMeasure() {
        isMeasuring = false;
        LogicServices.getInstance().getEcgManager().interruptRealtimeMeasure();
        finish();
    }

    @Override
    public void onRealtimeState(EcgRealtimeState state) {
        switch (state.getType()) {
            case 3:
            case 4:
                statusText.setText(R.string.ecg_status_measuring);
                break;
            case -1:
            case 9:
                statusText.setText(R.string.ecg_status_start);
                break;
            case 1:
                isMeasuring = false;
                statusText.setText(R.string.ecg_status_lowpower);
                break;
            case 2:
                isMeasuring = false;
                statusText.setText(R.string.ecg_status_repeat);
                break;
            case 6:
                isMeasuring = false;
                statusText.setText(R.string.ecg_status_fail);
                break;
            case 8:
                isMeasuring = false;
                statusText.setText(R.string.ecg_status_disconnect);
                break;
            case 5:
                isMeasuring = false;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRealtimeData(EcgRealtimeData data) {
        heartRateText.setText(EcgDataConverter.formatHeartRate(data.getHeart()));
        if (data.getDataIntList() == null || data.getEcgRate() <= 0) {
            return;
        }
        chartView.addData(EcgDataConverter.toFilteredMillivolts(data.getDataIntList(), true),
                data.getRWaveIndex(), 1.0f / data.getEcgRate());
        recordedSeconds += data.getDataIntList().size() / (float) data.getEcgRate();
        showTime();
    }

    /** Elapsed time and the 30-minute segment it falls in (segments counted from 1). */
    private void showTime() {
        int seconds = (int) recordedSeconds;
        int segment = seconds / EcgManager.BITECGDURATION + 1;
        timeText.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                + "  " + getString(R.string.ecg_show_segment, segment));
    }

    @Override
    public void onMeasureSucceed(final EcgRecord ecgRecord) {
        isMeasuring = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                startActivity(ECGDetailsActivity.newIntent(mContext, ecgRecord));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (isMeasuring) {
            isMeasuring = false;
            LogicServices.getInstance().getEcgManager().interruptRealtimeMeasure();
        }
    }
}
