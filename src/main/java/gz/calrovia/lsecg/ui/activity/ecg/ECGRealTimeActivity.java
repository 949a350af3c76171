/*
 * Runs one live ECG measurement. On create it keeps the screen on, picks the progress length from
 * the device software version and builds the views. It then asks the ECG manager to start a
 * real-time measure, with itself as the callback. The manager drives the screen through
 * onRealtimeState, which handleState maps to status text, guide animation and view visibility, and
 * through onRealtimeData, which feeds the heart rate and the chart. A Timer moves the progress bar
 * forward once a second while measuring, and isMeasuring decides whether back asks for
 * confirmation.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.common.display.DpUtil;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.callback.EcgRealtimeCallback;
import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeState;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.dialog.DialogBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class ECGRealTimeActivity extends BaseActivity implements View.OnClickListener,
		EcgRealtimeCallback {

	/**
	 * 心电记录启动Activity
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, ECGRealTimeActivity.class);
	}

	/**
	 * Upper bound of the progress bar, one tick per second. It is static and is set back to 70 in
	 * onCreate before the device check.
	 */
	private static int maxProgress=70;
	private View guideLayout;
	private TextView statusText, heartRateText, tipsText, zoomText, retryText;
	private ProgressBar progressBar;
	private ImageView guideWebView, backButton;
	private View heartRateLayout;
	View titleBar;
	ECGRealtimeChartView chartView;
	/**
	 * Seconds counted by the progress task; reset to 0 by startMeasure and by each new timer.
	 */
	private int secondsRemaining;
	/**
	 * True only after handleState saw type 3, 4 or 9; read by onBackPressed.
	 */
	private boolean isMeasuring = false;
	/**
	 * Current progress timer or null; startMeasure and the task itself clear it when it stops.
	 */
	private Timer timer;
	private TimerTask timerTask;

	@Override
	protected void initHeader() {
		setHeaderVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole measurement.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setCenterView(R.layout.activity_ecg_realtime);
		maxProgress=70;
		Device device= DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
		if (device!=null){
			String softVersion=device.getSoftwareVersion();
			// Only versions starting with T, in either case, are checked. All non-digits are
			// stripped and the rest parsed, so T3.6 becomes 36, which is below 37 and gives 60. A
			// version with no digits fails to parse and keeps 70.
			if (!TextUtils.isEmpty(softVersion) && softVersion.toUpperCase().startsWith("T")){
				String bv=softVersion.replaceAll("[^0-9]", "");
				try{
					if (Integer.parseInt(bv)<37){
						maxProgress=60;
					}
				}catch (Exception e){

				}
			}
		}
		initViews();
		setupGuide();
	}

	private void initViews() {

		chartView = (ECGRealtimeChartView) findViewById(R.id.chartView);
		statusText = (TextView) findViewById(R.id.tv_status);
		heartRateText = (TextView) findViewById(R.id.tv_hr);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		retryText = (TextView) findViewById(R.id.tv_retry);
		retryText.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		heartRateLayout = findViewById(R.id.ll_heartrate);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// The bar's max takes whatever the version check in onCreate left, which is why initViews
		// runs after it.
		progressBar.setMax(maxProgress);
		titleBar = findViewById(R.id.view_titleBar);
		zoomText = (TextView) findViewById(R.id.tv_zoom);
		// Shows the fixed chart scales, 10 for the Y gain and 25 for the X gain, each with its
		// unit string.
		zoomText.setText(getString(R.string.ecg_gain_y)+"："+10+getString(R.string.ecg_unit_y)
				+"      "+getString(R.string.ecg_gain_x)+"："+25+getString(R.string.ecg_unit_x));
		titleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removes itself so the title bar is sized only once. On KitKat and up the bar
				// becomes a spacer as tall as the status bar; otherwise it is hidden.
				DpUtil.removeOnGlobalLayoutListener(titleBar, this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					titleBar.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
					layoutParams.height = ScreenUtils.getStatusBarHeight((Context) mContext);
					titleBar.setLayoutParams(layoutParams);
				} else {
					titleBar.setVisibility(View.GONE);
				}
			}
		});
		guideWebView = (ImageView) findViewById(R.id.guide_webview);
		guideLayout = findViewById(R.id.ll_guide);
		// Measurement starts as soon as the views exist, with device type 0, the same value the
		// retry button passes.
		startMeasure(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_retry:
			startMeasure(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While measuring, back opens a confirm dialog. Confirming interrupts the manager's
		// measure, closes all dialogs and finishes; cancelling leaves the measure running.
		if (!isMeasuring) {
			super.onBackPressed();
		} else {
			DialogManager.getInstance().showChoiceDialog( new DialogBuilder.ActionDialogBuilder(mContext)
			.setMessage((CharSequence)getStringById(R.string.ecg_interrupte_tips))
			.setCancelText(getStringById(R.string.common_cancel))
			.setConfirmText(getStringById(R.string.common_submit))
			.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogicServices.getInstance().getEcgManager().interruptRealtimeMeasure();
					DialogManager.getInstance().dismissAll();
					ECGRealTimeActivity.this.finish();
				}
			}).build());
		}
	}

	/**
	 * Maps the manager's state type to the screen. isMeasuring is cleared first and set again only
	 * by types 3, 4 and 9, so every other state lets back leave at once; an unknown type changes
	 * nothing but that flag.
	 */
	private void handleState(EcgRealtimeState state) {
		isMeasuring = false;
		switch (state.getType()) {

			// Type -1 shows the guide with the start texts and an empty heart rate, without
			// progress or scale.
			case -1:
				guideLayout.setVisibility(View.VISIBLE);
				statusText.setText(R.string.ecg_status_start);
				tipsText.setText(R.string.ecg_tips_start);
				heartRateLayout.setVisibility(View.VISIBLE);
				heartRateText.setText("--");
				retryText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				zoomText.setVisibility(View.GONE);
				break;

			// Type 3 slides the guide down by a full screen height over one second and hides it at
			// the end. It then shows the measuring texts, progress and scale and starts the
			// progress timer.
			case 3:
				isMeasuring = true;
				ObjectAnimator guideAnimator = new ObjectAnimator();
				guideAnimator = ObjectAnimator.ofFloat(guideLayout, "translationY", new float[]
						{0, ScreenUtils.getScreenHeight(this)});
				guideAnimator.setDuration(1000);
				guideAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						guideLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				guideAnimator.start();
				statusText.setText(R.string.ecg_status_measuring);
				tipsText.setText(R.string.ecg_tips_measuring);
				heartRateLayout.setVisibility(View.VISIBLE);
				retryText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				zoomText.setVisibility(View.VISIBLE);
				startProgressTimer();
				break;

			// Types 6, 8 and 2 show the failure, disconnect and repeat messages with the retry
			// button, and hide the heart rate, progress and scale.
			case 6:
				guideLayout.setVisibility(View.GONE);
				statusText.setText(R.string.ecg_status_fail);
				tipsText.setText(R.string.ecg_tips_fail);
				heartRateLayout.setVisibility(View.GONE);
				retryText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				zoomText.setVisibility(View.GONE);
				break;

			case 8:
				guideLayout.setVisibility(View.GONE);
				statusText.setText(R.string.ecg_status_disconnect);
				tipsText.setText(R.string.ecg_tips_disconnect);
				heartRateLayout.setVisibility(View.GONE);
				retryText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				zoomText.setVisibility(View.GONE);
				zoomText.setVisibility(View.GONE);
				break;
			// Type 4 keeps measuring and puts the state's message into the interrupt tip; progress
			// stays visible, but the timer is not started here.
			case 4:
				isMeasuring = true;
				guideLayout.setVisibility(View.GONE);
				statusText.setText(R.string.ecg_status_interrupt);
				tipsText.setText(getString(R.string.ecg_tips_interrupt,state.getMsg()));
				heartRateLayout.setVisibility(View.VISIBLE);
				retryText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				zoomText.setVisibility(View.VISIBLE);
				break;

			case 2:
				guideLayout.setVisibility(View.GONE);
				statusText.setText(R.string.ecg_status_repeat);
				tipsText.setText(R.string.ecg_tips_repeat);
				heartRateLayout.setVisibility(View.GONE);
				retryText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				zoomText.setVisibility(View.GONE);
				break;

			// Type 7 shows the success texts with progress and scale; the move to the details
			// screen comes from onMeasureSucceed.
			case 7:
				guideLayout.setVisibility(View.GONE);
				statusText.setText(R.string.ecg_status_success);
				tipsText.setText(R.string.ecg_tips_success);
				heartRateLayout.setVisibility(View.VISIBLE);
				heartRateText.setText("--");
				retryText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				zoomText.setVisibility(View.VISIBLE);
				break;

			// Type 1 shows the low-power message, with no retry button.
			case 1:
				guideLayout.setVisibility(View.GONE);
				statusText.setText(R.string.ecg_status_lowpower);
				tipsText.setText(R.string.ecg_tips_lowpower);
				heartRateLayout.setVisibility(View.VISIBLE);
				heartRateText.setText("--");
				retryText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				zoomText.setVisibility(View.GONE);
				break;

			// Type 5 closes the screen without a dialog.
			case 5:
				finish();
				break;

			// Type 9 slides the guide back up from below the screen and returns to the start
			// texts, while isMeasuring stays true.
			case 9: {
				isMeasuring = true;
				guideLayout.setVisibility(View.VISIBLE);
				ObjectAnimator showAnimator = new ObjectAnimator();
				showAnimator = ObjectAnimator.ofFloat(guideLayout, "translationY", new float[]
						{ScreenUtils.getScreenHeight(this), 0});
				showAnimator.setDuration(1000);
				showAnimator.start();
				statusText.setText(R.string.ecg_status_start);
				tipsText.setText(R.string.ecg_tips_start);
				heartRateLayout.setVisibility(View.VISIBLE);
				heartRateText.setText("--");
				retryText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				zoomText.setVisibility(View.GONE);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Resets the screen to the prepare state, clears the chart and stops any running progress
	 * timer before asking the manager to start again, so a retry counts from zero. timerTask is
	 * left set, but startProgressTimer builds a new pair whenever timer is null.
	 */
	private void startMeasure(int deviceType) {
		PLogUtil.e("startMeasure");

		retryText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		heartRateText.setText("--");
		statusText.setText(R.string.ecg_status_prepare);
		tipsText.setText("");
		guideLayout.setVisibility(View.GONE);
		chartView.clearChart();
		secondsRemaining = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		LogicServices.getInstance().getEcgManager().startRealtimeMeasure(deviceType, this);
	}

	@Override
	public void onRealtimeState(EcgRealtimeState ecgRealtimeState) {
		PLogUtil.e("ecgRealtimeState = " + ecgRealtimeState.getType());
		handleState(ecgRealtimeState);
	}

	@Override
	public void onRealtimeData(EcgRealtimeData ecgRealtimeData) {
		// The chart receives filtered millivolt samples, the R-wave index and the reciprocal of
		// the sample rate; a rate of 250 gives 0.004.
		heartRateText.setText(EcgDataConverter.formatHeartRate(ecgRealtimeData.getHeart()));
		chartView.addData(
				EcgDataConverter.toFilteredMillivolts(ecgRealtimeData.getDataIntList(), true), ecgRealtimeData.getRWaveIndex(), 1.0f / ecgRealtimeData.getEcgRate());
	}

	@Override
	public void onMeasureSucceed(final EcgRecord ecgRecord) {
		// Waits two seconds, then opens the details of the new record and closes this screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(ECGDetailsActivity.newIntent(mContext, ecgRecord));
				finish();
			}
		}, 2*1000);
	}

	public void startProgressTimer() {
		// Does nothing while both a timer and a task exist, so a repeated type 3 state doesn't
		// start a second count.
		if (timer == null || timerTask == null) {
			secondsRemaining = 0;
			// The task holds its own timer, so it cancels only that one and clears the field only
			// if no newer timer has replaced it. With maxProgress 70, the first tick comes after
			// one second; the 70th tick, about 70 seconds in, fills the bar and stops the timer.
			final Timer currentTimer = new Timer();
			timer = currentTimer;
			timerTask = new TimerTask() {
				@Override
				public void run() {
					secondsRemaining++;
					progressBar.setProgress(secondsRemaining);
					if (secondsRemaining >= maxProgress) {
						currentTimer.cancel();
						if (timer == currentTimer) {
							timer = null;
						}
					}
				}
			};
			timer.schedule(timerTask, 1000, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer and its task if the count is still running when the screen closes.
		if (timer != null) {
			timer.cancel();
			timerTask.cancel();
			timer = null;
			timerTask = null;
		}
	}

	private void setupGuide() {
	}

}
