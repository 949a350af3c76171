/*
 * Presents the device-category menu and sends each tap to the next step of connecting a device. A
 * category tap logs a click event. It then starts one of two screens: the device-type list, with
 * an extra saying which category was chosen, or the connection search with a fixed search type.
 * Every screen is started for a result. Any RESULT_OK that comes back closes this menu, so a
 * finished binding further down the chain returns the user past it.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceHistroyActivity;

/**
 * Acts as the click listener for its own rows and keeps the views it wires up in fields.
 */
public class DeviceConnectMenuActivity extends BaseActivity implements
		OnClickListener {

	private Context context;
	private View mamboView;
	private View scalesView;
	private View connectView;
	private TextView historyText;
	
	 @Override
	    protected void initHeader() {
	       setHeader_Title(R.string.device_select_device);
			setHeader_RightImage(R.mipmap.dev_conn_history);
			// The header's right-hand icon opens the binding history with request code 4, and
			// onActivityResult handles that result like any other.
			setHeader_RightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DeviceConnectMenuActivity.this, DeviceHistroyActivity.class);
					startActivityForResult(intent,4);
				}
			});
	    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCenterView(R.layout.activity_device_connect_menu);
		context = this;

		initViews();
	}

	private void initViews() {
		mamboView = findViewById(R.id.rlMambo);
		scalesView = findViewById(R.id.rlScales);
		connectView = findViewById(R.id.rlConnect);

		findViewById(R.id.testS9Fit).setOnClickListener(this);
		mamboView.setOnClickListener(this);
		scalesView.setOnClickListener(this);
		connectView.setOnClickListener(this);
		// The interconnection row is hidden when device sync is off in the application, so its
		// case in onClick can only fire while sync is on.
		if (!CalroviaApplication.isDeviceSyncEnabled()) {
			connectView.setVisibility(View.GONE);
		}
		
		historyText = (TextView) findViewById(R.id.tvHistory);
		historyText.setOnClickListener(this);
	}

	/**
	 * Any request code counts here: whichever child screen ends with RESULT_OK, this menu finishes
	 * too, while cancelled results leave it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Request code passed to startActivityForResult. It stays 2 for the scales row because
		// that case never reassigns it; bracelet paths use 1 and search paths use 3.
		int type=2; 

		switch (v.getId()) {
		case R.id.rlMambo:
			LogicServices
			.getInstance()
			.getEventReportManager()
			.addCommonEventReport(context,true, true, "smartbracelet_click", null,
					null,null,null);
			intent = DeviceTypeListActivity.createIntent(this);
			intent.putExtra(DeviceTypeListActivity.REQ_PARA_FROM_TYPE, DeviceTypeListActivity.VALUE_FROM_TYPE_MAMBO);
			type =1;
			break;
		case R.id.rlConnect:
			LogicServices
			.getInstance()
			.getEventReportManager()
			.addCommonEventReport(context,true, true, "linkdevice_click", null,
					null,null,null);
			intent=DeviceConnectSearchActivity.createIntent(this, LSESearchDeviceType.InterConnection);
			type =3;
			break;
		case R.id.rlScales:
			LogicServices
			.getInstance()
			.getEventReportManager()
			.addCommonEventReport(context,true, true, "weightscale_click", null,
					null,null,null);
			intent = DeviceTypeListActivity.createIntent(this);
			intent.putExtra(DeviceTypeListActivity.REQ_PARA_FROM_TYPE, DeviceTypeListActivity.VALUE_FROM_TYPE_SCALES);
			break;
		case R.id.testS9Fit:
			intent=DeviceConnectSearchActivity.createIntent(this, LSESearchDeviceType.S9Fit);
			type =3;
			break;
		// The history text leaves intent null, so the null check below starts nothing for it.
		case R.id.tvHistory: 
		
			break;
		// Any other id falls back to the bracelet flow with request code 1.
		default:
			intent = DeviceTypeListActivity.createIntent(this);
			intent.putExtra(DeviceTypeListActivity.REQ_PARA_FROM_TYPE, DeviceTypeListActivity.VALUE_FROM_TYPE_MAMBO);
			type =1;
			break;
		}
		if(intent!=null){
			startActivityForResult(intent, type);
		}
	}
}
