/*
 * Supplies one centred TextView row per item, showing String.valueOf of the item, with the item at
 * selectedIndex drawn darker and larger. Rows take their height from itemHeight, which
 * RecycleWheelView.setAdapter fills in, so that call has to come before any rows are created.
 */
package gz.calrovia.lsecg.ui.view.wheel;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的数据：每项一行文字，选中项加深放大
 */
public class WheelAdapter<T> extends RecyclerView.Adapter<WheelAdapter.Holder> {
    private final Context context;
    private List<T> data = new ArrayList<>();
    /**
     * Changing this redraws nothing by itself; rows show the new highlight when they are next
     * bound, for example after notifyDataSetChanged.
     */
    private int selectedIndex;
    /** Row height in pixels, set by the RecycleWheelView that shows this adapter. */
    int itemHeight;

    public WheelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        // A null list becomes an empty one, so getItemCount stays valid. A non-null list is stored
        // as given, not copied.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** Same as {@link #setSelectedIndex}. */
    public void setSelectedPosition(int position) {
        setSelectedIndex(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        // String.valueOf prints "null" for a null item.
        view.setText(String.valueOf(data.get(position)));
        boolean selected = position == selectedIndex;
        view.setTextColor(selected ? Color.parseColor("#414141") : Color.parseColor("#B0B0B0"));
        // Selected rows use 20sp and the others 16sp, while the row height stays fixed.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 20 : 16);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView itemView) {
            super(itemView);
        }
    }
}
