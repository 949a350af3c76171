/*
 * A one-row list adapter that shows a fixed tip text with an action button, and forwards button
 * clicks to the listener set by setOnActionClickListener.
 */
package gz.calrovia.lsecg.ui.activity.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gz.calrovia.lsecg.R;

/**
 * 一条提示的列表：提示语加一个操作按钮（如"去设置"），点击按钮交给 setOnActionClickListener 的监听。
 */
public class TipAdapter extends BaseAdapter {

    private final Context context;
    private final String tip;
    private View.OnClickListener actionClickListener;

    public TipAdapter(Context context, String tip) {
        this.context = context;
        this.tip = tip;
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        this.actionClickListener = listener;
    }

    @Override
    public int getCount() {
        // There is always exactly one row, so getItem returns the tip for any position.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return tip;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_device_tip, null);
        }
        ((TextView) convertView.findViewById(R.id.tvTipText)).setText(tip);
        // A recycled row keeps its old button, so the click handler is set again on every bind. It
        // reads the listener field at click time, so a listener set after the list is drawn still
        // gets the clicks.
        convertView.findViewById(R.id.tvTipAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onClick(v);
                }
            }
        });
        return convertView;
    }
}
