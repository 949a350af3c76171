/*
 * Shows the seller details for a manufacturer id passed in the intent, as three labelled rows:
 * name, address and phone. loadVenderInfo first fills the list with the three titles and icons and
 * attaches the adapter. It then shows a loading dialog and asks the device manager for the
 * details, with this activity as callback. onVenderInfo writes the returned fields into the rows
 * by index and refreshes the list. A null result or onVenderInfoError only dismisses the dialog
 * and shows a failure toast, leaving the rows without content.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.protocol.VenderInfoCallback;
import gz.calrovia.lsecg.ui.adapter.BaseListAdapter;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceVenderInfoActivity extends BaseActivity implements OnClickListener, VenderInfoCallback {

	private Context context;
	private String manufactureId;
	private ListView listView;
	private VenderInfoAdapter adapter;
	private List<VenderInfoItem> items;

	@Override
	protected void initHeader() {
		setHeader_Title(getString(R.string.device_sales_info));
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, DeviceVenderInfoActivity.class);
		
		return intent;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCenterView(R.layout.activity_device_merchant_info);

		initContext();
		initListView();
		loadVenderInfo();
	}

	private void initContext() {
		context = this;
		// getStringExtra gives null when the extra is absent, and that null is passed as it is to
		// the request.
		manufactureId = getIntent().getStringExtra("manufactureId");
	}
	
	private void initListView() {
	
		listView = (ListView) findViewById(R.id.listView1);
	}

	/**
	 * Row order matters: onVenderInfo fills index 0 with the name, 1 with the address and 2 with
	 * the phone, so these three adds must stay in this order.
	 */
	private void loadVenderInfo() {
	
		items = new ArrayList<VenderInfoItem>();
		VenderInfoItem item1 = new VenderInfoItem();
		item1.title = getString(R.string.device_sales_name);
		item1.iconRes = R.mipmap.ic_info_name;
		items.add(item1);
		VenderInfoItem item2 = new VenderInfoItem();
		item2.title = getString(R.string.device_sales_address);
		item2.iconRes = R.mipmap.ic_info_loca;
		items.add(item2);
		VenderInfoItem item3 = new VenderInfoItem();
		item3.title = getString(R.string.device_sales_phone);
		item3.iconRes = R.mipmap.ic_info_phone;
		items.add(item3);
		adapter = new VenderInfoAdapter(this, items);
		listView.setAdapter(adapter);
		
		// The rows are attached before the request, so the titles appear while the dialog is up;
		// both callbacks dismiss this dialog.
		DialogManager.getInstance().showLoadingDialog(this);
		LSEDeviceManager.getInstance().getConnectVenderInfoId(manufactureId, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	public void onVenderInfo(VenderInfo info) {
		
		DialogManager.getInstance().dismissCurrentDialog();
		
		if (info == null) {
			ToastUtils.showToast(getString(R.string.get_failed));
			return;
		}
		
		// The adapter holds this same list object, so editing the items here and calling
		// notifyDataSetChanged is enough to redraw them.
		items.get(0).content = info.getName();
		items.get(1).content = info.getAddress();
		items.get(2).content = info.getPhone();
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onVenderInfoError(String arg0, int arg1) {
		
		DialogManager.getInstance().dismissCurrentDialog();
		ToastUtils.showToast(getString(R.string.get_failed));
	}

	/**
	 * content stays null until a successful callback fills it.
	 */
	public class VenderInfoItem {
		
		public String title;
		
		public String content;

		public int iconRes;
	}
	
	private class VenderInfoAdapter extends BaseListAdapter<VenderInfoItem> {

		private LayoutInflater inflater;

		public VenderInfoAdapter(Context context, List<VenderInfoItem> items) {
			super(context);

			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Reuses recycled rows: child views are looked up once per inflated row and kept in its
		 * tag, so each call only binds icon, title and content.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			VenderItemHolder holder = null;
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.listview_device_connect_merchant_item, parent, false);

				holder = new VenderItemHolder();
				
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.contentView = (TextView) convertView.findViewById(R.id.tvDescription);
				
				convertView.setTag(holder);
				
			} else {
				
				holder = (VenderItemHolder) convertView.getTag();
			}

			holder.icon.setImageResource(items.get(position).iconRes);
			holder.titleView.setText(items.get(position).title);
			holder.contentView.setText(items.get(position).content);
			
			return convertView;
		}

		class VenderItemHolder {
			ImageView icon;
			TextView titleView;
			TextView contentView;
		}
	}

}
