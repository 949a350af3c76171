/*
 * Shows a device-finding screen that starts in the single-device layout with a help link in the
 * header. Pressing the bind button binds nothing here. It switches the single layout to an unfound
 * look, with a new image and texts and a visible link to other binding methods. That link opens
 * the binding chooser, and the header link opens the connection help page.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceBindingChooseActivity;

public class FindDeviceActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private LinearLayout singleLayout;
	private LinearLayout multiLayout;
	private ListView devicesList;
	private Button bindButton;
	private TextView bindHintText;
	private ImageView icon;
	private TextView otherBindText;

	@Override
	protected void initHeader() {
		setHeader_LeftImage(R.mipmap.ic_close);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCenterView(R.layout.activity_device_find);

		initContext();
		initViews();
		showSingleLayout();
		setupHelpHeader(true);
	}

	private void initContext() {
		context = this;
	}

	private void initViews() {
		singleLayout = (LinearLayout) findViewById(R.id.llSingleLayout);
		multiLayout = (LinearLayout) findViewById(R.id.llMultiLayout);
		devicesList = (ListView) findViewById(R.id.lvDevices);
		bindButton = (Button) findViewById(R.id.btnBind);
		bindButton.setOnClickListener(this);
		bindHintText = (TextView) findViewById(R.id.tvDeviceBind);
		icon = (ImageView) findViewById(R.id.ivIcon);
		otherBindText = (TextView) findViewById(R.id.tvOtherBind);
		otherBindText.setOnClickListener(this);
	}

	/**
	 * Nothing in this class makes the multi-device layout visible again, so the screen stays in
	 * single mode.
	 */
	private void showSingleLayout() {

		setHeader_Title(R.string.device_find_one);
		singleLayout.setVisibility(View.VISIBLE);
		multiLayout.setVisibility(View.GONE);
	}

	/**
	 * Changes only the single layout's contents; calling it again just sets the same values.
	 */
	private void showUnfoundState() {
		icon.setImageResource(R.mipmap.img_device_unfound);
		otherBindText.setVisibility(View.VISIBLE);
		bindHintText.setText(R.string.device_more_select);
		bindButton.setText(R.string.device_re_selecting);
	}

	/**
	 * With false nothing is set and the header's right side is left untouched; onCreate passes
	 * true.
	 */
	private void setupHelpHeader(boolean isVisible) {

		if (isVisible) {
			setHeader_RightTextColor(getResources().getColor(R.color.normal_text_color));
			setHeader_RightText(R.string.device_help);
			setHeader_RightClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(DeviceHelpActivity.createIntent(context));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBind:
			showUnfoundState();
			break;
		case R.id.tvOtherBind:
			// Started without a result, so this screen stays underneath the chooser.
			Intent intent = DeviceBindingChooseActivity.buildIntent(this);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
