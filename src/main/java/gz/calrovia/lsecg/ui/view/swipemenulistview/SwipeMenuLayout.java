/*
 * Lays a row's content across the full width and places a strip of menu buttons just past its
 * right edge. Scrolling the layout horizontally, by up to the strip's width, slides the menu into
 * view. The constructor builds one button per SwipeMenuItem, in order, and reports each tap with
 * the button's index. Open simply means a positive horizontal scroll, so setOffset, open and close
 * all work through scrollTo.
 */
package gz.calrovia.lsecg.ui.view.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 侧滑行：左边是行内容，右边（屏幕外）是菜单按钮；向左滑动时整行横向滚动露出菜单
 */
public class SwipeMenuLayout extends ViewGroup {

    /** Hears a tap on a menu button: the menu and the button's index. */
    interface OnMenuClickListener {
        void onMenuClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    private final View contentView;
    private final LinearLayout menuView;
    /** Adapter position of the row this layout shows. */
    int position;

    SwipeMenuLayout(View contentView, final SwipeMenu menu, final OnMenuClickListener listener) {
        super(contentView.getContext());
        this.contentView = contentView;
        addView(contentView);
        Context context = getContext();
        menuView = new LinearLayout(context);
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            if (item.title != null) {
                button.setText(item.title);
                button.setTextColor(item.titleColor);
            }
            if (item.titleSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            }
            if (item.icon != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            }
            button.setPadding(item.padding, item.padding, item.padding, item.padding);
            // Captures i for each button, so the listener gets the index of the tapped one.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuClick(SwipeMenuLayout.this, menu, index);
                    }
                }
            });
            // The button's width comes from its item; its height matches the row.
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        addView(menuView);
    }

    View getContentView() {
        return contentView;
    }

    int getMenuWidth() {
        // Valid only after a measure pass. Before that it is 0, so open does nothing.
        return menuView.getMeasuredWidth();
    }

    /** Scrolls the row so that offset pixels of the menu show, within 0..menu width. */
    void setOffset(int offset) {
        // Clamps the offset to 0..menu width. For example, with a 180px menu an offset of 250
        // shows 180, and -20 shows none.
        scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    void open() {
        setOffset(getMenuWidth());
    }

    void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = contentView.getLayoutParams();
        // A fixed positive content height is kept exactly; otherwise the content measures its own
        // height.
        int contentHeightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
        int height = contentView.getMeasuredHeight();
        // The menu measures at its natural width but is forced to the content's height, so the
        // buttons fill the row.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        // The menu sits just right of the visible width, off screen until the scroll moves it in.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
    }
}
