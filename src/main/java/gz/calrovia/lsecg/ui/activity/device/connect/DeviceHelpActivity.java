/*
 * Shows a fixed help page for device connection problems. Four entries are built in code, each
 * with a title, a body text and an icon taken from resources, and handed to a list adapter that
 * draws one row per entry. onCreate must set the centre layout before looking up the list, and the
 * list must exist before loadHelpItems attaches the adapter.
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
import gz.calrovia.lsecg.ui.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceHelpActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private ListView listView;
	private HelpAdapter adapter;
	private List<HelpItem> items;

    @Override
    protected void initHeader() {
       setHeader_Title(R.string.device_help);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DeviceHelpActivity.class);
        return intent;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCenterView(R.layout.activity_device_interconnect_help);

		initContext();
		initListView();
		loadHelpItems();
	}

	private void initContext() {
		context = this;
	}
	
	private void initListView() {
		
		listView = (ListView) findViewById(R.id.lvHelp);
	}

	/**
	 * Builds the entries in display order: connect, battery, Bluetooth, restart. The adapter shows
	 * them in the order they are added, so reordering the adds reorders the page.
	 */
	private void loadHelpItems() {
		
		items = new ArrayList<HelpItem>();
		
		HelpItem item1 = new HelpItem();
		item1.title = getString(R.string.connect_help_title_connect);
		item1.content = getString(R.string.connect_help_content_connect);
		item1.iconRes = R.mipmap.ic_help_connect;
		items.add(item1);

		HelpItem item2 = new HelpItem();
		item2.title = getString(R.string.connect_help_title_battary);
		item2.content = getString(R.string.connect_help_content_battary);
		item2.iconRes = R.mipmap.ic_help_battary;
		items.add(item2);

		HelpItem item3 = new HelpItem();
		item3.title = getString(R.string.connect_help_title_bluetooth);
		item3.content = getString(R.string.connect_help_content_bluetooth);
		item3.iconRes = R.mipmap.ic_help_bluetooth;
		items.add(item3);

		HelpItem item4 = new HelpItem();
		item4.title = getString(R.string.connect_help_title_restart);
		item4.content = getString(R.string.connect_help_content_restart);
		item4.iconRes = R.mipmap.ic_help_restart;
		items.add(item4);
		
		adapter = new HelpAdapter(this, items);
		listView.setAdapter(adapter);
	}

	/**
	 * The switch has only a default branch, so any click routed here is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Plain holder for one help row; the adapter reads its three fields directly and never changes
	 * them.
	 */
	public class HelpItem {

		public String title;
		
		public String content;
		
		public int iconRes;
	}
	
	/**
	 * Row adapter over the list passed in, which it keeps by reference rather than copying.
	 */
	private class HelpAdapter extends BaseListAdapter<HelpItem> {

		private LayoutInflater inflater;

		public HelpAdapter(Context context, List<HelpItem> items) {
			super(context);

			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Reuses recycled rows. A new row is inflated, and its three child views are looked up
		 * once and stored in the tag; a recycled row gets them back from the tag. Each call then
		 * only sets the icon, title and body for the given position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HelpItemHolder holder = null;
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.listview_device_connect_help_item, parent, false);

				holder = new HelpItemHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.contentView = (TextView) convertView.findViewById(R.id.tvDescription);
				
				convertView.setTag(holder);
				
			} else {
				
				holder = (HelpItemHolder) convertView.getTag();
			}

			holder.icon.setImageResource(items.get(position).iconRes);
			holder.titleView.setText(items.get(position).title);
			holder.contentView.setText(items.get(position).content);
			
			return convertView;
		}

		/**
		 * Caches the child views of one row so findViewById runs once per inflated row, not on
		 * every bind.
		 */
		class HelpItemHolder {
			ImageView icon;
			TextView titleView;
			TextView contentView;
		}
	}
}
