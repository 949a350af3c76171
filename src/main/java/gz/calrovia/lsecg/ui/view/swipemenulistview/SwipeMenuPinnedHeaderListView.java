/*
 * Gives a sectioned list with pinned headers the same row wrapping as SwipeMenuListView: every row
 * except a section header goes into a SwipeMenuLayout, each with an empty menu, and menu clicks do
 * nothing.
 */
package gz.calrovia.lsecg.ui.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import gz.calrovia.lsecg.ui.activity.pinned.BaseSectionAdapter;
import gz.calrovia.lsecg.ui.view.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 分组列表，组内每一行包在 SwipeMenuLayout 里（组头不包）；菜单为空，行不能滑开
 */
public class SwipeMenuPinnedHeaderListView extends PinnedHeaderListView {
    public SwipeMenuPinnedHeaderListView(Context context) {
        this(context, null);
    }

    public SwipeMenuPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeMenuListView.SwipeMenuAdapter(adapter) {
            @Override
            SwipeMenu createMenu() {
                return new SwipeMenu();
            }

            @Override
            boolean isSwipeRow(int position) {
                // Only a BaseSectionAdapter can mark header rows; with any other adapter every row
                // is wrapped.
                return !(adapter instanceof BaseSectionAdapter) || !((BaseSectionAdapter<?>) adapter).isSectionHeader(position);
            }

            @Override
            public void onMenuClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
            }
        });
    }
}
