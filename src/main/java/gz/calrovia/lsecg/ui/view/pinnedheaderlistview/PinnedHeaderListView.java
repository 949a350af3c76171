/*
 * Adds three things to a ListView: a pinned section header, a pull-down refresh line as a list
 * header, and a load-more line as a footer. While the list is at its top, touch moves resize the
 * refresh line; releasing past its full height starts a refresh, and anything shorter folds it.
 * Stopping a scroll at the end, or tapping the footer, starts a load unless a load or a refresh is
 * already running. The refreshing and loading flags stay set until stopRefresh or stopLoadMore.
 * The BaseSectionAdapter found in the set adapter maps positions for clicks and for the pinned
 * header.
 */
package gz.calrovia.lsecg.ui.view.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import gz.calrovia.lsecg.ui.activity.pinned.BaseSectionAdapter;

/**
 * 分组列表：当前组的组头固定在顶部；下拉刷新（顶部提示行）和上拉加载更多（底部提示行）。
 * 点击按 BaseSectionAdapter 换算成（组，组内行）回调。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** Pull-down refresh and load-more callbacks. */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The same callbacks as {@link XListViewListener}. */
    public interface OnLoadMoreListener extends XListViewListener {
    }

    /**
     * Click on a row: its section and its row inside the section. A click on a section header goes
     * to onSectionClick; a click outside the sections (the refresh or load-more line) to the
     * position form.
     */
    public static abstract class OnItemClickListener {
        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int row, long id);

        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /** The same callbacks as {@link OnItemClickListener}. */
    public static abstract class OnSectionItemClickListener extends OnItemClickListener {
    }

    /**
     * Texts of the refresh line and the footer line for each state.
     */
    private static final String HINT_PULL = "Pull down to refresh";
    private static final String HINT_RELEASE = "Release to refresh";
    private static final String HINT_REFRESHING = "Refreshing...";
    private static final String HINT_LOAD_MORE = "Load more";
    private static final String HINT_LOADING = "Loading...";

    private final TextView refreshView;
    private final TextView loadMoreView;
    /**
     * Full height of the refresh line in pixels (50dp). A pull must exceed it to start a refresh.
     */
    private final int refreshHeight;
    private BaseSectionAdapter<?> sectionAdapter;
    private XListViewListener listViewListener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    /**
     * Set from the start of a refresh until stopRefresh. While set, pulls are ignored and no
     * load-more starts.
     */
    private boolean refreshing;
    private boolean loading;
    /**
     * Raw Y of the previous touch event; -1 means no gesture is being tracked.
     */
    private float lastY = -1;
    /**
     * View reused for the pinned header. It is cleared on a new adapter, so the next draw asks the
     * adapter for a fresh one.
     */
    private View pinnedHeader;
    private final Runnable collapseRefresh = new Runnable() {
        @Override
        public void run() {
            setRefreshHeight(0);
        }
    };

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        refreshHeight = (int) (50 * density);

        LinearLayout header = new LinearLayout(context);
        refreshView = new TextView(context);
        refreshView.setGravity(Gravity.CENTER);
        refreshView.setTextColor(Color.GRAY);
        // The refresh line starts at height 0, hidden; its height then follows the pull distance.
        header.addView(refreshView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable. As a header it shifts every adapter position by getHeaderViewsCount,
        // which click handling and pinning subtract.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        loadMoreView = new TextView(context);
        loadMoreView.setGravity(Gravity.CENTER);
        loadMoreView.setTextColor(Color.GRAY);
        loadMoreView.setText(HINT_LOAD_MORE);
        loadMoreView.setVisibility(GONE);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(loadMoreView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshHeight));
        addFooterView(footer, null, false);
        // Registers the list as its own scroll listener so onScrollStateChanged can trigger
        // load-more.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter inner = adapter;
        // Walks through any WrapperListAdapter layers until a BaseSectionAdapter appears. With
        // none, sectionAdapter is null, which turns off pinning and sends clicks to the position
        // form.
        while (!(inner instanceof BaseSectionAdapter) && inner instanceof WrapperListAdapter) {
            inner = ((WrapperListAdapter) inner).getWrappedAdapter();
        }
        sectionAdapter = inner instanceof BaseSectionAdapter ? (BaseSectionAdapter<?>) inner : null;
        pinnedHeader = null;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the refresh header first, so p is the section adapter's
                // position. For example, with one header, a click on list position 3 is adapter
                // position 2.
                int p = position - getHeaderViewsCount();
                // Without a section adapter, or outside its range, the click keeps its raw list
                // position.
                if (sectionAdapter == null || p < 0 || p >= sectionAdapter.getCount()) {
                    listener.onItemClick(parent, view, position, id);
                    return;
                }
                int section = sectionAdapter.getSectionForPosition(p);
                int row = sectionAdapter.getPositionInSectionForPosition(p);
                // A negative row is taken as the section's own header.
                if (row < 0) {
                    listener.onSectionClick(parent, view, section, id);
                } else {
                    listener.onItemClick(parent, view, section, row, id);
                }
            }
        });
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setRefreshHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        loadMoreView.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Shows the refreshing line and starts the refresh (onRefresh), as a pull does; stopRefresh ends it. */
    public void startRefresh() {
        refreshing = true;
        // Cancels a pending fold from an earlier stopRefresh, so the line stays open.
        removeCallbacks(collapseRefresh);
        refreshView.setText(HINT_REFRESHING);
        setRefreshHeight(refreshHeight);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    /** Text of the refreshing line, e.g. the sync progress. */
    public void setHintText(String hint) {
        refreshView.setText(hint);
    }

    /**
     * Ends refreshing. With showHint and a non-empty hint the line shows the hint for a second
     * before it folds away.
     */
    public void stopRefresh(String hint, boolean showHint) {
        refreshing = false;
        // Runs collapseRefresh after 1000 ms. Any earlier pending fold is removed first, so only
        // one runs.
        if (showHint && !TextUtils.isEmpty(hint)) {
            refreshView.setText(hint);
            removeCallbacks(collapseRefresh);
            postDelayed(collapseRefresh, 1000);
        } else {
            setRefreshHeight(0);
        }
    }

    /**
     * Ends loading more. With showHint and a non-empty hint (e.g. "no more") the footer shows it,
     * otherwise it goes back to the load-more text.
     */
    public void stopLoadMore(String hint, boolean showHint) {
        loading = false;
        loadMoreView.setText(showHint && !TextUtils.isEmpty(hint) ? hint : HINT_LOAD_MORE);
    }

    private void startLoadMore() {
        // Skipped unless load-more is enabled and no load or refresh is running, so the listener
        // gets one onLoadMore per load.
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        loadMoreView.setText(HINT_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private void setRefreshHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
        params.height = Math.max(0, height);
        refreshView.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullRefreshEnable || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int current = refreshView.getLayoutParams().height;
                // The move resizes the line instead of scrolling the list only at the top of the
                // list, and only when the line is already open or the finger moves down.
                if (getFirstVisiblePosition() == 0 && (current > 0 || dy > 0)) {
                    removeCallbacks(collapseRefresh);
                    // Resistance: the line grows by dy/1.8, so a 90px drag adds 50px. Negative
                    // results from an upward drag clamp to 0 in setRefreshHeight.
                    setRefreshHeight(current + (int) (dy / 1.8f));
                    refreshView.setText(refreshView.getLayoutParams().height > refreshHeight ? HINT_RELEASE : HINT_PULL);
                    // Keeps the list at its first row while the line resizes. Returning true stops
                    // the list from scrolling with the move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // On release at the top, a line taller than refreshHeight starts a refresh and any
                // shorter open line folds. For example, at density 2 the threshold is 100px.
                if (getFirstVisiblePosition() == 0 && refreshView.getLayoutParams().height > 0) {
                    if (refreshView.getLayoutParams().height > refreshHeight) {
                        startRefresh();
                    } else {
                        setRefreshHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops with the last row (the footer) visible, a load starts. getCount
        // includes the header and the footer.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionAdapter == null || getChildCount() == 0) {
            return;
        }
        // Adapter position of the first visible row. The refresh header gives -1 and returns
        // early, so nothing is pinned while that line is the first row.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= sectionAdapter.getCount()) {
            return;
        }
        int section = sectionAdapter.getSectionForPosition(first);
        // While the first header itself sits at the top there is nothing to pin over it.
        if (sectionAdapter.isSectionHeader(first) && getChildAt(0).getTop() >= 0) {
            return;
        }
        pinnedHeader = sectionAdapter.getSectionHeaderView(section, pinnedHeader, this);
        // The pinned header is not a child of the list, so it is measured and laid out here by
        // hand: the list's width and its own natural height.
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        int offset = 0;
        // The next section's header pushes the pinned one up as it reaches the top.
        if (getChildCount() > 1 && sectionAdapter.isSectionHeader(first + 1)) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < pinnedHeader.getHeight()) {
                // The offset is negative by the overlap. For example, a 40px header with the next
                // header at top 25 moves the pinned one up 15px.
                offset = nextTop - pinnedHeader.getHeight();
            }
        }
        int save = canvas.save();
        canvas.translate(0, offset);
        canvas.clipRect(0, 0, getWidth(), pinnedHeader.getHeight());
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }
}
