/*
 * Stand-in for SlideAndDragListView (obfuscated build that no registry reachable here serves). It
 * is a stand-in: only the members the app uses; rows have no swipe menu since the app adds none.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

/** The drag list with row click and long-click listeners given as row positions. */
public class SlideAndDragListView extends DragListView {

    /** Told when a row is tapped. */
    public interface b {
        void a(View view, int position);
    }

    /** Told when a row is long-pressed (unless long-press drags); true when handled. */
    public interface c {
        boolean b(View view, int position);
    }

    /** Told about scrolling. */
    public interface d {
        void a(AbsListView view, int scrollState);

        void a(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private b itemClickListener;
    private c itemLongClickListener;
    private boolean longClickDragEnable = true;
    private com.yydcdut.sdlv.c menu;

    public SlideAndDragListView(Context context) {
        super(context);
        init();
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null && isRow(position)) {
                    itemClickListener.a(view, position - getHeaderViewsCount());
                }
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isRow(position)) {
                    return false;
                }
                int row = position - getHeaderViewsCount();
                if (longClickDragEnable) {
                    b(row);
                    return true;
                }
                return itemLongClickListener != null && itemLongClickListener.b(view, row);
            }
        });
    }

    /** Header and footer views are not rows. */
    private boolean isRow(int position) {
        return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
    }

    /** Whether a long press picks a row up for dragging. */
    public void setLongClickDragEnable(boolean enable) {
        this.longClickDragEnable = enable;
    }

    public void setMenu(com.yydcdut.sdlv.c menu) {
        this.menu = menu;
    }

    public void setOnListItemClickListener(b listener) {
        this.itemClickListener = listener;
    }

    public void setOnListItemLongClickListener(c listener) {
        this.itemLongClickListener = listener;
    }
}
