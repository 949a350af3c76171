/*
 * Shows one ECG recording as a scrollable waveform chart, with popups to pick the horizontal and
 * vertical scale, a flip toggle and a share action. Callers build the launching intent with
 * createIntent or createIntentWithBit. onCreate wires the views first, then reads the extras,
 * because loadIntentData writes into the zoom labels. A non-null segment extra loads that segment,
 * otherwise the whole record is loaded. Either success callback may drop the first ten seconds,
 * converts the samples, hands them to the chart and sizes the seek bar. The seek bar and chart
 * then drive each other's position, guarded by the tracking flag.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrovia.utils.AppInfoProvider;
import com.calrovia.common.display.DpUtil;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.logger.Logger;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.EcgConfig;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDetailCallback;
import gz.calrovia.lsecg.logic.ecg.module.EcgBit;
import gz.calrovia.lsecg.logic.ecg.module.EcgDetailsData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.logic.share.manager.ShareManager;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DateUtils;
import gz.calrovia.lsecg.utils.DatePatterns;
import gz.calrovia.lsecg.utils.DialogManager;

import java.util.Date;
import java.util.List;

/**
 * Holds the loaded record, the optional segment and whether leading samples were cut. The share
 * action reuses all three after loading.
 */
public class ECGChartActivity extends BaseActivity implements View.OnClickListener {

    ECGChartView2 chartView;
    View popupContentView;
    private PopupWindow zoomPopup;
    private TextView xZoomText;
    private TextView yZoomText;
    private ImageView upsideView;
    private SeekBar seekBar;

    private EcgRecord ecgRecord;
    private EcgBit bit;
    /**
     * Copied from the intent extra; when true, the success callbacks may cut the first ten seconds
     * of samples.
     */
    boolean isNeedProcessData;
    /**
     * Set only when samples were actually cut. It shifts the chart start time by 10000 ms and is
     * passed to the share dialog.
     */
    boolean trimmed = false ;
    /**
     * Puts the record under the key "id" and the flag under "isNeedProcessData", the keys
     * loadIntentData reads back. Without a segment extra the activity loads the whole record.
     */
    public static Intent createIntent(Context mContext, EcgRecord record, boolean isNeedProcessData) {
        return new Intent(mContext, ECGChartActivity.class).putExtra("id", record).putExtra("isNeedProcessData", isNeedProcessData);
    }

    /**
     * Same as createIntent but also puts the segment under "BIT", which makes loadIntentData take
     * the segment-loading path instead of the record path.
     */
    public static Intent createIntentWithBit(Context mContext, EcgRecord record, EcgBit ecgBit, boolean isNeedProcessData) {
        return new Intent(mContext, ECGChartActivity.class).putExtra("id", record).putExtra("BIT", ecgBit).putExtra("isNeedProcessData", isNeedProcessData);
    }

    @Override
    protected void initHeader() {
        setHeader_LeftTextColor(getColorById(R.color.normal_text_color));
        setHeaderBackground(R.color.ecg_chart_bg);
        setHeader_Title_Color(getColorById(R.color.normal_text_color));
        setTitleLineVisibility(View.GONE);
        setHeader_LeftImage(R.mipmap.ic_backarrow_black);
        setHeader_RightImage(R.mipmap.ic_share);
        // The right header button is the share trigger; onClick receives it as R.id.layout_right.
        setHeader_RightClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_ecg_chart);
        initViews();
        // Must run after initViews: loadIntentData writes to xZoomText and yZoomText, which are
        // null until found.
        loadIntentData();
    }


    @SuppressLint("WrongViewCast")
    private void initViews() {
        chartView = (ECGChartView2) findViewById(R.id.chartView);
        // Factor 2 on both axes matches the initial labels "25.0mm/s" and "10.0mm/mV" set in
        // loadIntentData; the popups map 1, 2 and 4 to the three label choices.
        chartView.setZoom(2, 2);
        yZoomText = (TextView) findViewById(R.id.tv_y_zoom);
        yZoomText.setOnClickListener(this);
        xZoomText = (TextView) findViewById(R.id.tv_x_zoom);
        xZoomText.setOnClickListener(this);
        upsideView = (ImageView) findViewById(R.id.iv_upside);
        upsideView.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // When the chart reports a new scroll position, it is mirrored into the seek bar. That
        // setProgress call fires the seek bar listener again, which ignores it unless the user is
        // dragging.
        chartView.setProgressLintener(new ECGChartView2.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                seekBar.setProgress(progress);
            }
        });
    }

    /**
     * True only between the start and stop of a user drag on the seek bar.
     */
    boolean tracking = false;
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Only user drags move the chart. Progress pushed in from the chart's own listener is
            // skipped, so the two never feed back into each other.
            if (tracking)
                chartView.setViewportStart(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            PLogUtil.e("onStartTrackingTouch");
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            PLogUtil.e("onStopTrackingTouch");
            tracking =false;

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_x_zoom:
                showZoomPopup(xZoomText, chartView.getxZoom());
                break;
            case R.id.tv_y_zoom:
                showZoomPopup(yZoomText, chartView.getyZoom());
                break;
            case R.id.iv_upside:
                chartView.toggleInverted();
                break;
            case R.id.layout_right:
                // Nothing to share before a record is loaded, and the share path is limited to API
                // 19 (KitKat) and up.
                if (ecgRecord == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return;
                }
                DialogManager.getInstance().showCustomDialog(new gz.calrovia.lsecg.utils.dialog.custom.CustomDialogBuilder(mContext).setTitle(getString(R.string.ecg_output_title))
                        .setMessage(getString(R.string.ecg_output_content))
                        .setConfirmText(getString(R.string.common_submit)).setCancelText(getStringById(R.string.cancel)).setConfirmListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View v) {
                        if (ecgRecord == null) return;
                        // Copies the chart's current zoom factors onto the record so the shared
                        // output uses the scale the user is viewing.
                        ecgRecord.zoomX  = chartView.getxZoom();
                        ecgRecord.zoomY = chartView.getyZoom();
                        ShareManager.showECGShareDialog((Activity) mContext, ecgRecord, bit, trimmed, null);
                    }
                }).build());

                break;
        }

    }

    private void loadIntentData() {
        Intent intent = getIntent();
        isNeedProcessData = intent.getBooleanExtra("isNeedProcessData", false);
        ecgRecord = (EcgRecord) intent.getSerializableExtra("id");
        // Without a record there is nothing to draw, so the screen closes straight away.
        if (ecgRecord == null) {
            finish();
            return;
        }
        bit = (EcgBit) intent.getSerializableExtra("BIT");
        if (bit != null) {
            loadBitDetails();
        } else {
            loadRecordDetails();
        }
        // Only averages from 35 to 200 inclusive are written into the heart-rate text. Any other
        // value leaves the view's text unchanged.
        if (ecgRecord.getAvgHeartRate() < 35 || ecgRecord.getAvgHeartRate() > 200) {

        } else
            ((TextView)

                    findViewById(R.id.tv_hr)).

                    setText("" + ecgRecord.getAvgHeartRate());
        xZoomText.setText("25.0mm/s");
        yZoomText.setText("10.0mm/mV");


    }

    /**
     * Titles the screen with the segment's start time and reads that segment's sample file. The
     * loading dialog is dismissed first thing in both callbacks, even when the data turns out
     * empty.
     */
    private void loadBitDetails() {
        Date date = new Date(bit.getStartTime());
        setHeader_Title(DateUtils.formatDateLabel(date) + " " + AppInfoProvider.formatDate(DatePatterns.getTimePattern(), date));
        DialogManager.getInstance().

                showLoadingDialog(this);
        LogicServices.
                getInstance().

                getEcgManager().

                readEcgDetailsFile(bit, new EcgDetailCallback() {
                    @Override
                    public void onLoadSuccess(EcgDetailsData ecgDetailsData) {
                        DialogManager.getInstance().dismissCurrentDialog();
                        // Empty or missing data leaves the chart blank and the seek bar unchanged.
                        if (ecgDetailsData == null || ecgDetailsData.getDataIntList() == null || ecgDetailsData.getDataIntList().isEmpty())
                            return;
                        PLogUtil.e("ecgDetailsData.getDataIntList() = " + ecgDetailsData.getDataIntList().size());
                        List<Integer> samples = ecgDetailsData.getDataIntList();
                        if (isNeedProcessData) {
                            // A non-positive rate falls back to 250. The cut is ten seconds of
                            // samples and the minimum remainder five seconds. At 250 that gives st
                            // = 2500 and len = 1250, so only lists longer than 3750 lose their
                            // first 2500 samples.
                            int rate = ecgRecord.getRate();
                            if (rate <= 0) rate = 250;
                            int st = rate * 10;
                            int len = rate * 5;
                            if (samples.size() > st + len) {
                                samples = samples.subList(st, samples.size());
                                trimmed = true ;
                                }
                        }
                        // The start time moves forward by 10000 ms when samples were cut, so time
                        // labels still match the remaining samples. Ten seconds of samples always
                        // equals 10000 ms, whatever the rate.
                        chartView.setData(EcgDataConverter.toMillivolts(samples), ecgRecord.getRateTime(), bit.getStartTime() + (trimmed?10000:0));
                        // The seek bar range follows the chart's scroll range, which depends on
                        // the data just set.
                        seekBar.setMax(chartView.getProgressMax());
                    }

                    @Override
                    public void onLoadFail(int i, String s) {
                        DialogManager.getInstance().dismissCurrentDialog();
                    }
                });
    }

    /**
     * Same flow as loadBitDetails, but titled with the record's measure time and loading the whole
     * record. Here the loading dialog stays up until the chart and seek bar are updated.
     */
    private void loadRecordDetails() {
        Date date = new Date(ecgRecord.getMeasureTime());
        setHeader_Title(DateUtils.formatDateLabel(date) + " " + AppInfoProvider.formatDate(DatePatterns.getTimePattern(), date));
        DialogManager.getInstance().showLoadingDialog(this);
        LogicServices.getInstance().getEcgManager().loadEcgDetailsDataByEcgRecord(ecgRecord, new EcgDetailCallback() {
            @Override
            public void onLoadSuccess(EcgDetailsData ecgDetailsData) {
                if (ecgDetailsData == null || ecgDetailsData.getDataIntList() == null || ecgDetailsData.getDataIntList().isEmpty()) {
                    DialogManager.getInstance().dismissCurrentDialog();
                    return;
                }
                PLogUtil.e("ecgDetailsData.getDataIntList() = " + ecgDetailsData.getDataIntList().size());
                List<Integer> samples = ecgDetailsData.getDataIntList();

                if (isNeedProcessData) {
                    int rate = ecgRecord.getRate();
                    if (rate <= 0) rate = 250;
                    int st = rate * 10;
                    int len = rate * 5;
                    // Same cut as the segment path: with rate 250, a list of 5000 samples keeps
                    // indices 2500 to 4999.
                    if (samples.size() > st + len) {
                        samples = samples.subList(st, samples.size());
                        trimmed = true;
                    }
                }
                Logger.withTag("data").printDetailf("updateUIByRecord", EcgConfig.samplesToString(samples));

                chartView.setData(EcgDataConverter.toMillivolts(samples), ecgRecord.getRateTime(), ecgRecord.getMeasureTime() + (trimmed?10000:0));
                seekBar.setMax(chartView.getProgressMax());
                DialogManager.getInstance().dismissCurrentDialog();

            }

            @Override
            public void onLoadFail(int code, String message) {
                DialogManager.getInstance().dismissCurrentDialog();
            }
        });
    }

    /**
     * Builds the popup on first use and reuses it afterwards. Each call relabels its three options
     * for the tapped axis, attaches that axis's listener, highlights the current choice and shows
     * it under the tapped label.
     */
    private void showZoomPopup(final TextView view, int zoom) {
        if (zoomPopup == null) {
            popupContentView = getLayoutInflater().inflate(R.layout.layout_ecg_zoom_popuwindow, null);
            // Tapping the popup's own background closes it.
            popupContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomPopup.dismiss();
                }
            });
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int screenHeight = DpUtil.getScreenHeight(this);
            // The popup fills the space from the anchor label's bottom edge to the screen bottom.
            // It is measured once, from whichever label first opens it.
            int contentHeight = screenHeight - location[1] - view.getHeight();
            zoomPopup = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
            zoomPopup.setAnimationStyle(R.style.popupwindow_anim);
            // On any dismiss, both labels get their down arrow back at full opacity, undoing the
            // up arrow and dimming applied when shown.
            zoomPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_arrow_down);
                    xZoomText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    xZoomText.setCompoundDrawablePadding(DpUtil.dp2px(5.0f));
                    yZoomText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    yZoomText.setCompoundDrawablePadding(DpUtil.dp2px(5.0f));

                    xZoomText.setAlpha(1.0f);
                    yZoomText.setAlpha(1.0f);

                }
            });
            zoomPopup.setFocusable(true);
            zoomPopup.setOutsideTouchable(true);
            // Focusable, outside-touchable and given a background, the popup closes when the user
            // taps outside it or presses back.
            zoomPopup.setBackgroundDrawable(new BitmapDrawable());
            zoomPopup.update();
        }
        TextView[] views = new TextView[]{(TextView) popupContentView.findViewById(R.id.tv0), (TextView) popupContentView.findViewById(R.id.tv1), (TextView) popupContentView.findViewById(R.id.tv2)};
        if (view.equals(xZoomText)) {
            // The axis not being edited is dimmed until the popup closes.
            yZoomText.setAlpha(0.3f);
            views[0].setText("12.5mm/s");
            views[1].setText("25.0mm/s");
            views[2].setText("50.0mm/s");
            for (TextView textView : views) {

                textView.setOnClickListener(xZoomClickListener);
            }
        } else {
            xZoomText.setAlpha(0.3f);
            views[0].setText("5.0mm/mV");
            views[1].setText("10.0mm/mV");
            views[2].setText("20.0mm/mV");
            for (TextView textView : views) {
                textView.setOnClickListener(yZoomClickListener);
            }
        }
        for (TextView textView : views) {
            String text = textView.getText().toString();
            // Highlighting relies on the option text exactly matching the label text, as set by
            // the click listeners and loadIntentData.
            if (text.equals(view.getText().toString())) {
                textView.setTextColor((getColorById(R.color.com_title_text_right_color)));
            } else
                textView.setTextColor((getColorById(R.color.normal_text_color)));
        }


        // Drops 20 px below the anchor, which switches to an up arrow while open.
        zoomPopup.showAsDropDown(view, 0, 20);
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, (getResources().getDrawable(R.mipmap.icon_arrow_up)), null);
        view.setCompoundDrawablePadding(DpUtil.dp2px(5.0f));
    }

    /**
     * Applies the picked horizontal scale: tv0, tv1, tv2 map to factors 1, 2, 4 (12.5, 25.0, 50.0
     * mm/s). The seek bar max is reset because the factor changes the chart's scroll range.
     */
    View.OnClickListener xZoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            xZoomText.setText(((TextView) v).getText());
            switch (v.getId()) {
                case R.id.tv0:
                    chartView.setxZoom(1);
                    seekBar.setMax(chartView.getProgressMax());
                    break;
                case R.id.tv1:
                    chartView.setxZoom(2);
                    seekBar.setMax(chartView.getProgressMax());
                    break;
                case R.id.tv2:
                    chartView.setxZoom(4);
                    seekBar.setMax(chartView.getProgressMax());
                    break;

            }
            zoomPopup.dismiss();
        }
    };

    /**
     * Applies the picked vertical scale: tv0, tv1, tv2 map to factors 1, 2, 4 (5.0, 10.0, 20.0
     * mm/mV). The seek bar is left alone here, unlike for horizontal zoom.
     */
    View.OnClickListener yZoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            yZoomText.setText(((TextView) v).getText());
            switch (v.getId()) {
                case R.id.tv0:
                    chartView.setyZoom(1);
                    break;
                case R.id.tv1:
                    chartView.setyZoom(2);
                    break;
                case R.id.tv2:
                    chartView.setyZoom(4);
                    break;

            }
            zoomPopup.dismiss();
        }
    };

}
