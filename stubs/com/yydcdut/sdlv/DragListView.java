/*
 * Stand-in for SlideAndDragListView's DragListView (obfuscated build that no registry reachable
 * here serves). It is a stand-in: only the members the app uses.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows can be dragged to a new place: {@link #b(int)} picks a row up, moving the
 * finger moves it through the list given to {@link #a(a, List)}, and lifting it drops it.
 */
public class DragListView extends ListView {

    /** Told about a drag. */
    public interface a {
        /** A row was picked up at beginPosition. */
        void a(int beginPosition);

        /** The dropped row went from fromPosition to toPosition. */
        void a(int fromPosition, int toPosition);

        /** The row was dropped at finalPosition. */
        void b(int finalPosition);
    }

    private a dragListener;
    @SuppressWarnings("rawtypes")
    private List dataList;
    private int dragFrom = INVALID_POSITION;
    private int dragAt = INVALID_POSITION;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the drag listener (may be null) and the list the rows show, which a drag reorders. */
    public void a(a listener, List<?> data) {
        this.dragListener = listener;
        this.dataList = data;
    }

    /** Picks up the row at position, e.g. from a touch on its handle. */
    public void b(int position) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return;
        }
        dragFrom = position;
        dragAt = position;
        if (dragListener != null) {
            dragListener.a(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragAt != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragAt == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int to = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
                if (to >= 0 && to < dataList.size() && to != dragAt) {
                    move(dragAt, to);
                    dragAt = to;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = dragFrom;
                int end = dragAt;
                dragFrom = INVALID_POSITION;
                dragAt = INVALID_POSITION;
                if (dragListener != null) {
                    dragListener.b(end);
                    dragListener.a(from, end);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void move(int from, int to) {
        dataList.add(to, dataList.remove(from));
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
