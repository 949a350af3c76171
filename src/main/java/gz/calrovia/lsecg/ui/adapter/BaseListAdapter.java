/*
 * Keeps the context and an item list for a list adapter; setItems and its alias setData swap the
 * list and notify the bound view, and subclasses supply getView.
 */
package gz.calrovia.lsecg.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有 context 和数据列表 items，子类只需实现 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Same as {@link #setItems}. */
    public void setData(List<T> items) {
        setItems(items);
    }

    @Override
    public int getCount() {
        // The list is null before the first setItems, so no rows are asked for yet.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
