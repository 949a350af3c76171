/*
 * Lists the device models the user can bind for the category chosen on the previous screen, then
 * sends each choice into the matching binding flow. onCreate reads the category into a static
 * field, wires the item handler and requests the types with this activity as callback.
 * onDeviceTypes builds the adapter; onDeviceTypeError shows an error view whose reload repeats the
 * request. The handler indexes the adapter's own list, since the adapter may filter and reorder
 * types. A RESULT_OK from any flow started here is passed back to the caller before this screen
 * closes.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceBindingChooseActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceScanActivity;
import gz.calrovia.lsecg.ui.activity.device.protocol.DeviceType;
import gz.calrovia.lsecg.ui.activity.device.protocol.DeviceTypeCallback;
import gz.calrovia.lsecg.ui.adapter.BaseListAdapter;
import gz.calrovia.lsecg.utils.DensityUtil;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUrlUtil;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeListActivity extends BaseActivity implements OnClickListener, DeviceTypeCallback {

	/**
	 * 从哪种设备跳转过来的
	 */
	public static final String REQ_PARA_FROM_TYPE = "fromtype";
	public static final int VALUE_FROM_TYPE_MAMBO = 1;
	public static final int VALUE_FROM_TYPE_SCALES = 2;
	/**
	 * Static, so it holds the category of the most recently created instance; both the adapter and
	 * the item handler read it.
	 */
	public static int currentFromType;

	private Context context;
	private String manufactureId;
	private ListView listView;
	private DeviceTypeAdapter adapter;
	private List<DeviceType> deviceTypes;

	@Override
	protected void initHeader() {
		setHeader_Title(getString(R.string.device_select_device));
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, DeviceTypeListActivity.class);
		
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCenterView(R.layout.activity_device_merchant_info);

		readIntentExtras();
		initListView();
		loadDeviceTypes();
	}

	private void readIntentExtras() {
		context = this;
		
		// A missing extra defaults to the bracelet category.
		currentFromType = getIntent().getIntExtra(REQ_PARA_FROM_TYPE, VALUE_FROM_TYPE_MAMBO);
		manufactureId = getIntent().getStringExtra("manufactureId");
	}
	
	private void initListView() {
		
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Bracelet binding is capped. Once the logged-in user already has 4 or more
					// devices, a dismiss-only hint with that limit filled into its text is shown,
					// and nothing is started.
					if (currentFromType == VALUE_FROM_TYPE_MAMBO 
							&& DeviceBindHelper.countDevicesForUser(CalroviaApplication.getLoginUserId2()) >= 4) {
						
						DialogManager.getInstance().showHintDialog(DeviceTypeListActivity.this, 
								"", 
								String.format(getString(R.string.device_bind_max_tip), 4), 
								getString(R.string.allright), 
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogManager.getInstance().dismissCurrentDialog();
									}
								}, 
								true);
						
						return;
					}
					
					Intent intent = null;
					// Position refers to the adapter's list, which for scales is filtered and
					// reordered with Wi-Fi first, so looking it up in deviceTypes could pick the
					// wrong model.
					DeviceType deviceType = adapter.getItems().get(position);
					if (deviceType == null) {
						return;
					}
					// Bind modes other than 3 go to the general flows, each after logging click
					// events: bracelets go to the binding chooser with request code 0, and scales
					// go to the QR scanner with request code 2.
					if (deviceType.getBindMode() != 3) {
						
						if (currentFromType == VALUE_FROM_TYPE_MAMBO) {
							 LogicServices.getInstance().getEventReportManager().addCommonEventReport(context,true, true, "smartbracelet_device_click", null,null,null,null);
							intent = DeviceBindingChooseActivity.buildIntent(DeviceTypeListActivity.this);
							startActivityForResult(intent, 0);
						} else {
							
							LogicServices.getInstance().getEventReportManager().addCommonEventReport(context,true, true, "weightscale_device_click", null,null,null,null);
							 LogicServices.getInstance().getEventReportManager().addCommonEventReport(context,true, true, "scanqrcode_click",null,null,null,null);
							intent = DeviceScanActivity.newIntent(context);
							startActivityForResult(intent, 2);
						}
					} else {
						// Bind mode 3 searches for the device directly, with the search type
						// picked from the sale type derived from the model string. For example, an
						// S9Fit sale type searches as S9Fit and also passes the whole list and
						// this position. A model containing LS428-B searches as Mambo3, and
						// anything unmatched falls through to MamboMid.
						SaleType saleType = DeviceIdHelper.getSaleType(deviceType.getModel(), "0");
						if (saleType == SaleType.S5Mini || saleType == SaleType.S9Fit) {
							// This starting value is always replaced below, since only S5Mini or
							// S9Fit reach this branch.
							LSESearchDeviceType searchType = LSESearchDeviceType.S5Mini;
							if (saleType == SaleType.S5Mini) {
								searchType = LSESearchDeviceType.S5Mini;
							} else if (saleType == SaleType.S9Fit) {
								searchType = LSESearchDeviceType.S9Fit;
							}
							intent = DeviceConnectSearchActivity.createIntent(DeviceTypeListActivity.this, searchType, adapter.getItems(), position);
						} else {
							if (deviceType.getModel().contains("LS428-B")) {
								intent = DeviceConnectSearchActivity.createIntent(DeviceTypeListActivity.this, LSESearchDeviceType.Mambo3);
							} else {
								if (saleType == SaleType.LSA6) {
									intent = DeviceConnectSearchActivity.createIntent(DeviceTypeListActivity.this, LSESearchDeviceType.LSA6);
								} else if(saleType == SaleType.M5)
								{
									intent = DeviceConnectSearchActivity.createIntent(DeviceTypeListActivity.this, LSESearchDeviceType.M5);
								}
								else
								{
								intent = DeviceConnectSearchActivity.createIntent(DeviceTypeListActivity.this, LSESearchDeviceType.MamboMid);
						    	}
							}
						}
						// All direct-search paths share request code 1.
						startActivityForResult(intent, 1);
					}
			}
			});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding RESULT_OK lets the menu screen that started this one close as well, whatever
		// the request code.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Each call starts with a fresh list and a loading dialog, which onDeviceTypes or
	 * onDeviceTypeError dismisses. The bracelet category requests status code 04; every other
	 * category requests codes 01 and 02.
	 */
	private void loadDeviceTypes() {

		deviceTypes = new ArrayList<DeviceType>();

		DialogManager.getInstance().showLoadingDialog(this);
		
		List<String> bindStatus = new ArrayList<String>();
		if(currentFromType == VALUE_FROM_TYPE_MAMBO){
			bindStatus.add("04");
		}else{
			bindStatus.add("01");
			bindStatus.add("02");
		}
		
		LSEDeviceManager.getInstance().getDeviceTypes(bindStatus, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDeviceTypes(List<DeviceType> types) {

		DialogManager.getInstance().dismissCurrentDialog();
		// A new adapter is built on each successful load, so a reload replaces the rows rather
		// than appending to them.
		this.deviceTypes = types;

		adapter = new DeviceTypeAdapter(this, this.deviceTypes);
		listView.setAdapter(adapter);
	}

    /**
     * Retry path from the network error view: it hides the empty view and repeats the request for
     * the current category.
     */
    @Override
    protected void onNetworkErrorReload(View errorView) {
        super.onNetworkErrorReload(errorView);

        dismissEmptyView();
        loadDeviceTypes();
    }

    @Override
	public void onDeviceTypeError(String arg0, int arg1) {

		DialogManager.getInstance().dismissCurrentDialog();
        ToastUtils.showToast(getString(R.string.network));
        showNetworkErrorView();
	}
	
	/**
	 * For scales, this adapter groups the types into a Wi-Fi block followed by a BLE block. It
	 * remembers where the second block starts so section labels can be drawn.
	 */
	private class DeviceTypeAdapter extends BaseListAdapter<DeviceType> {

		private LayoutInflater inflater;
		private int boundaryIndex;

		public DeviceTypeAdapter(Context context, List<DeviceType> items) {
			super(context);

			this.inflater = LayoutInflater.from(context);
			// A null list stops construction before any rows are collected.
			if (items == null) {
				return;
			}
			this.items = new ArrayList<DeviceType>();

			// Scales keep only communication types 2 (labelled Wi-Fi) and 4 (labelled BLE); any
			// other type is dropped. Example: 3 Wi-Fi and 2 BLE types give 5 rows with
			// boundaryIndex 3.
			if (currentFromType == VALUE_FROM_TYPE_SCALES) {
				List<DeviceType> wifiList = new ArrayList<DeviceType>();
				List<DeviceType> bleList = new ArrayList<DeviceType>();
				for (DeviceType type : items) {
					int bindMode = type.getCommunicationType();
					if (bindMode == 2) {
						wifiList.add(type);
					} else if (bindMode == 4) {
						bleList.add(type);
					}
				}
				this.items.addAll(wifiList);
				this.items.addAll(bleList);
				setBoundaryIndex(wifiList.size());
			} else {
				this.items.addAll(items);
				// -1 never equals a position, and getView only checks the boundary for scales
				// anyway.
				setBoundaryIndex(-1);
			}
		}

		public void setBoundaryIndex(int index) {
			this.boundaryIndex = index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TypeItemHolder holder = null;
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.listview_device_type_item, parent, false);

				holder = new TypeItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.typeNameView = (TextView) convertView.findViewById(R.id.tvTypeName);
				holder.dividerView = convertView.findViewById(R.id.divider_view);

				convertView.setTag(holder);
				
			} else {
				
				holder = (TypeItemHolder) convertView.getTag();
			}

			holder.nameView.setText(items.get(position).getName());
			if (currentFromType == VALUE_FROM_TYPE_SCALES) {
				// A label is shown on the first row and on the first BLE row. With no Wi-Fi types
				// the boundary is 0, so only row 0 gets a label, reading BLE. With no BLE types
				// the boundary equals the row count and is never reached.
				if (position == 0 || position == boundaryIndex) {
					holder.typeNameView.setVisibility(View.VISIBLE);
					if (items.get(position).getCommunicationType() == 2) {
						holder.typeNameView.setText(R.string.device_scales_wifi);
					} else if (items.get(position).getCommunicationType() == 4) {
						holder.typeNameView.setText(R.string.device_scales_ble);
					}
					
				} else {
					holder.typeNameView.setVisibility(View.GONE);
				}
			} else {
				holder.typeNameView.setVisibility(View.GONE);
			}
			
			String url = items.get(position).getImgUrl();
			// Only a comma-separated image URL is loaded. Its first entry is turned into a 40 dp
			// square thumbnail URL and shown with the default icon as placeholder. A null URL, or
			// one without a comma, shows the default icon directly.
			if(url!=null &&url.contains(",")){
				url=url.split(",")[0];
				url=ImageUrlUtil.getThumbnailUrl(url, DensityUtil.dpToPx(context, 40f), DensityUtil.dpToPx(context, 40f));
				ImageUtil.displayImageWithPlaceholder(url, holder.icon, R.mipmap.ic_connect);
			}else{
				holder.icon.setImageResource(R.mipmap.ic_connect);
			}
			return convertView;
		}

		class TypeItemHolder {
			ImageView icon;
			TextView nameView;
			TextView typeNameView;
			View dividerView;
		}
	}
}
