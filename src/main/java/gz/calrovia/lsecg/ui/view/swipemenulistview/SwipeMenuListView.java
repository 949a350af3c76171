/*
 * Turns a ListView into one whose rows slide left to uncover a menu of buttons. setAdapter wraps
 * the given adapter so each row view sits in a SwipeMenuLayout with a menu from the current
 * MenuCreator, and a tap on a menu button comes back with the row's position through the click
 * listener. Touches go first to SwipeTouchHelper: on a down it finds the row under the finger, and
 * once a move is mostly horizontal it takes the gesture, scrolls that row and on release opens or
 * closes it. The helper remembers the opened row so that the next down elsewhere closes it.
 */
package gz.calrovia.lsecg.ui.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 侧滑菜单列表：每行向左滑动露出 MenuCreator 创建的按钮，点按钮回调 OnMenuItemClickListener
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Read each time a row view is built, so a creator set after setAdapter applies to rows built
     * from then on.
     */
    private MenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final SwipeTouchHelper touchHelper;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One helper per list; it keeps the gesture state that carries from the intercept calls to
        // the touch calls.
        touchHelper = new SwipeTouchHelper(this);
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed on as null; otherwise the list holds a new wrapper, and the
        // caller's adapter is reached through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter) {
            @Override
            SwipeMenu createMenu() {
                // An empty menu is returned when no creator is set, so the row is still wrapped.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                return menu;
            }

            @Override
            public void onMenuClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
                if (menuItemClickListener != null) {
                    // layout.position is stamped in getView on every bind, so after recycling it
                    // names the row's current item.
                    menuItemClickListener.onMenuItemClick(layout.position, menu, index);
                }
            }
        });
    }

    /** Closes the menu of the row at this adapter position, if the row is on screen. */
    public void closeMenu(int position) {
        // Maps an adapter position to a child index: headers shift positions down and children
        // start at the first visible one. With 1 header, first visible 3 and position 5, the child
        // index is 5 + 1 - 3 = 3. An off-screen row gives an index outside the children, for which
        // getChildAt returns null and nothing is closed.
        View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) child).close();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On a down the helper only records state and returns false, so the rows still get the
        // touch; it returns true on a later move once a horizontal swipe starts, which takes the
        // rest of the gesture from the row's children.
        return touchHelper.onIntercept(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read before onTouch, because onTouch can set swiping on this very event; comparing the
        // two tells the first event of a swipe from later ones.
        boolean wasSwiping = touchHelper.swiping;
        if (touchHelper.onTouch(ev)) {
            if (!wasSwiping) {
                // The list's own press and scroll handling stops once a row swipe starts.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // A copy carries the cancel so the caller's event is left as it was; it is
                // recycled right after, since obtain takes it from a shared pool.
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        // Events the helper does not consume, such as taps and vertical drags, get the normal list
        // handling.
        return super.onTouchEvent(ev);
    }

    /**
     * Horizontal swipes on a row scroll its SwipeMenuLayout; on release the menu opens when more
     * than half of it shows, else it closes. Only one row stays open.
     */
    static class SwipeTouchHelper {
        private final ListView listView;
        private final int touchSlop;
        private float downX, downY;
        /**
         * The row's scroll offset at the down, so a drag on an already open row continues from
         * where its menu stands instead of jumping back to zero.
         */
        private int downScroll;
        private boolean swiping;
        private SwipeMenuLayout touchRow;
        /**
         * The row opened by the last release past the half-way point; a down on another row closes
         * it and clears this.
         */
        private SwipeMenuLayout openRow;

        SwipeTouchHelper(ListView listView) {
            this.listView = listView;
            // Touch slop in pixels for this display; a drag no longer than this never starts a
            // swipe.
            this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        }

        boolean onIntercept(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives the list position counting headers, or -1 off any row;
                // subtracting the first visible position gives a child index, so no header shift
                // is needed here, unlike in closeMenu.
                int position = listView.pointToPosition((int) downX, (int) downY);
                View child = position < 0 ? null : listView.getChildAt(position - listView.getFirstVisiblePosition());
                // Headers, footers and unwrapped rows are not SwipeMenuLayout, so touchRow stays
                // null and no swipe can start on them.
                touchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                downScroll = touchRow == null ? 0 : touchRow.getScrollX();
                // A down on any other row, or on no row, closes the open menu; a down on the open
                // row itself leaves it, so it can be dragged shut.
                if (openRow != null && openRow != touchRow && openRow.isOpen()) {
                    openRow.close();
                    openRow = null;
                }
                return false;
            }
            return ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev);
        }

        private boolean startSwipe(MotionEvent ev) {
            // swiping is latched: once set it stays true until up or cancel, so later moves skip
            // the slop test. A row with zero menu width never swipes.
            if (!swiping && touchRow != null && touchRow.getMenuWidth() > 0) {
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // With a slop of 16, dx 20 and dy 5 start a swipe; dx 20 and dy 30 do not, leaving
                // the vertical drag to the list.
                if (dx > touchSlop && dx > dy) {
                    swiping = true;
                }
            }
            return swiping;
        }

        boolean onTouch(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Redoes the down bookkeeping; run a second time for the same down it writes
                    // the same values and finds no other open row left to close.
                    onIntercept(ev);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (swiping || startSwipe(ev)) {
                        // The offset follows the finger from the down: downScroll 0, downX 300 and
                        // x 220 give 80, so an 80-pixel drag left shows 80 pixels of menu; a drag
                        // right gives a negative value, passed on as it is.
                        touchRow.setOffset(downScroll + (int) (downX - ev.getX()));
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!swiping) {
                        return false;
                    }
                    swiping = false;
                    // Integer half of the menu width: with a 200-pixel menu an offset of 120 opens
                    // it and 100 or less closes it.
                    if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                        touchRow.open();
                        openRow = touchRow;
                    } else {
                        touchRow.close();
                    }
                    return true;
                default:
                    // While swiping, any other action, such as a second finger, is consumed too.
                    return swiping;
            }
        }
    }

    /**
     * Wraps each row view of the given adapter in a SwipeMenuLayout with its own menu; everything
     * else is the given adapter's.
     */
    abstract static class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuLayout.OnMenuClickListener {
        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        abstract SwipeMenu createMenu();

        /** Whether this row gets a menu; all rows by default. */
        boolean isSwipeRow(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows without a menu come straight from the wrapped adapter, with the convertView
            // handed on unchanged.
            if (!isSwipeRow(position)) {
                return adapter.getView(position, convertView, parent);
            }
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            // The wrapped adapter is offered the content view held inside a reused layout, never
            // the layout itself.
            View content = adapter.getView(position, layout == null ? null : layout.getContentView(), parent);
            // If it returned a different view, a new layout with a fresh menu is built around it;
            // if it reused the content, the layout is closed so a recycled row does not show the
            // previous item's open menu.
            if (layout == null || content != layout.getContentView()) {
                layout = new SwipeMenuLayout(content, createMenu(), this);
            } else {
                layout.close();
            }
            // Stamped on every bind, new layout or reused, for the menu click callback.
            layout.position = position;
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types and their count come from the wrapped adapter, so the list recycles a
            // layout only into a row of the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
