/*
 * Builds a wheel picker from a RecyclerView five rows tall, padded by two rows above and below so
 * that the first and last items can reach the middle row. When scrolling stops, snap() computes
 * the nearest row from the scroll offset and smooth-scrolls to align it. On the next idle state,
 * once the row is aligned, it reports the row through OnSelectListener. A label TextView and two
 * divider lines sit over the middle row. setAdapter passes the row height that the snapping maths
 * relies on, so adapters go through it rather than straight to the RecyclerView.
 */
package gz.calrovia.lsecg.ui.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 滚轮选择器：竖直列表显示 5 行，中间一行为选中项，停止滚动时对齐到最近一行并回调 onSelect；
 * 中间行旁可显示单位标签
 */
public class RecycleWheelView extends FrameLayout {
    /**
     * An odd count, so VISIBLE_ROWS / 2 = 2 rows sit above and below the middle one.
     */
    private static final int VISIBLE_ROWS = 5;

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final TextView labelView;
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private OnSelectListener onSelectListener;

    public RecycleWheelView(Context context) {
        this(context, null);
    }

    public RecycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Rows are 40dp; at density 3 that is 120px, which makes the wheel 600px tall with 240px
        // of padding at each end.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        int sidePadding = itemHeight * (VISIBLE_ROWS / 2);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPadding(0, sidePadding, 0, sidePadding);
        // Without clipping to the padding, items are drawn inside the padding area, so the rows
        // above and below the middle stay visible.
        recyclerView.setClipToPadding(false);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The idle state arrives both after a user's drag or fling and after snap's
                    // own smoothScrollBy, so the second pass finds delta 0 and selects.
                    snap();
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * VISIBLE_ROWS));
        labelView = new TextView(context);
        labelView.setTextColor(Color.parseColor("#414141"));
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        // Puts the label exactly on the middle row, two rows down.
        labelParams.topMargin = sidePadding;
        addView(labelView, labelParams);
        setLabelGravity(Gravity.RIGHT);
        linePaint.setColor(Color.parseColor("#E5E5E5"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        // The row height is written into the adapter before it is attached, so the rows it creates
        // here are already itemHeight tall.
        adapter.itemHeight = itemHeight;
        recyclerView.setAdapter(adapter);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabelGravity(int gravity) {
        labelView.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    /**
     * Moves the wheel so that this position is in the middle row, and reports it as selected.
     */
    public void setSelectedItem(int position) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        recyclerView.stopScroll();
        // Offset 0 puts the item at the top of the content area, which, with two rows of top
        // padding, is the middle row.
        layoutManager.scrollToPositionWithOffset(position, 0);
        select(position);
    }

    /**
     * Each row is itemHeight tall and the list has two rows of padding above, so the row in the
     * middle is the scroll offset divided by the row height, rounded.
     */
    private void snap() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int offset = recyclerView.computeVerticalScrollOffset();
        // Example: an offset of 130 with 40px rows gives round(3.25) = 3, and delta 120 − 130 =
        // −10 scrolls back up 10px. The position is clamped to 0..count−1.
        int position = Math.max(0, Math.min(Math.round((float) offset / itemHeight), adapter.getItemCount() - 1));
        int delta = position * itemHeight - offset;
        if (delta != 0) {
            // Selection waits for the idle state that follows this scroll, which runs snap again
            // with delta 0.
            recyclerView.smoothScrollBy(0, delta);
        } else {
            select(position);
        }
    }

    private void select(int position) {
        if (onSelectListener != null) {
            onSelectListener.onSelect(position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Lines along the top and bottom edges of the middle row, drawn after the children so that
        // they appear on top.
        int top = itemHeight * (VISIBLE_ROWS / 2);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
