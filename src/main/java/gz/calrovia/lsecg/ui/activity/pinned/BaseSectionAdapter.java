package gz.calrovia.lsecg.ui.activity.pinned;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 分组列表适配器基类。列表按组展开：每组先是一行组头（日期和 title），再是该组的 records。
 * 列表位置 position 与（组 section，组内行 row）的换算都在这里；组头的 row 为 -1。
 * 子类只实现 getView(section, row, view, parent)。
 */
public abstract class BaseSectionAdapter<T> extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    /** One group of the list: its header title, its day range and its rows. */
    public static class Section<T> {
        public String title;
        public Date startDate;
        public Date endDate;
        public List<T> records;

        public void setRange(Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    protected Context context;
    protected List<Section<T>> sections;
    private final SimpleDateFormat headerDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public BaseSectionAdapter(Context context, List<Section<T>> sections) {
        this.context = context;
        this.sections = sections;
    }

    /** The view of one row (not a header) of a section. */
    public abstract View getView(int section, int row, View view, ViewGroup parent);

    private int rowCount(int section) {
        List<T> records = sections.get(section).records;
        return records == null ? 0 : records.size();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < sections.size(); s++) {
            count += 1 + rowCount(s);
        }
        return count;
    }

    /**
     * The section that holds the list position, or -1 past the end.
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int s = 0; s < sections.size(); s++) {
            int end = start + 1 + rowCount(s);
            if (position >= start && position < end) {
                return s;
            }
            start = end;
        }
        return -1;
    }

    /**
     * The row inside its section for a list position; -1 for a section header or a position past
     * the end.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int s = 0; s < sections.size(); s++) {
            int end = start + 1 + rowCount(s);
            if (position >= start && position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getSectionForPosition(position) >= 0 && getPositionInSectionForPosition(position) < 0;
    }

    /**
     * The record at (section, row), or null when either is out of range.
     */
    public T getItem(int section, int row) {
        if (section < 0 || section >= sections.size() || row < 0 || row >= rowCount(section)) {
            return null;
        }
        return sections.get(section).records.get(row);
    }

    /** Same as {@link #getItem(int, int)}. */
    public T getSectionItem(int section, int row) {
        return getItem(section, row);
    }

    /** The section for a header position, the record for a row position. */
    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        if (section < 0) {
            return null;
        }
        int row = getPositionInSectionForPosition(position);
        return row < 0 ? sections.get(section) : getItem(section, row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int row = getPositionInSectionForPosition(position);
        if (row < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getView(section, row, convertView, parent);
    }

    /**
     * The header of a section: its day on the left and its title on the right. Also drawn pinned
     * at the top of a PinnedHeaderListView.
     */
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout header;
        if (convertView instanceof LinearLayout && convertView.getTag() == Section.class) {
            header = (LinearLayout) convertView;
        } else {
            header = new LinearLayout(context);
            header.setTag(Section.class);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setBackgroundColor(Color.parseColor("#F5F5F5"));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            header.setPadding(padding, padding / 2, padding, padding / 2);
            TextView dateView = new TextView(context);
            dateView.setTextColor(Color.parseColor("#414141"));
            header.addView(dateView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView titleView = new TextView(context);
            titleView.setTextColor(Color.parseColor("#8C8C8C"));
            header.addView(titleView);
        }
        Section<T> s = sections.get(section);
        ((TextView) header.getChildAt(0)).setText(s.startDate == null ? "" : headerDateFormat.format(s.startDate));
        ((TextView) header.getChildAt(1)).setText(s.title == null ? "" : s.title);
        return header;
    }
}
