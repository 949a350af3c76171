/*
 * Toggles a set of sub-action views between visible and gone each time the main view is clicked.
 * The menu starts closed, and close hides the items with no animation.
 */
package gz.calrovia.lsecg.ui.view.circularfloatingactionmenu;

import android.view.View;

/**
 * 悬浮菜单：点主按钮展开/收起一组子按钮
 */
public class CircularFloatingActionMenu implements View.OnClickListener {
    private final View[] subActionItems;
    private boolean open;

    public CircularFloatingActionMenu(View mainActionView, View... subActionItems) {
        this.subActionItems = subActionItems;
        mainActionView.setOnClickListener(this);
        // Starts closed, so the sub items stay hidden until the first click.
        show(false);
    }

    @Override
    public void onClick(View v) {
        show(!open);
    }

    /**
     * Hides the sub actions. There is no animation, so animated is accepted for callers only.
     */
    public void close(boolean animated) {
        show(false);
    }

    private void show(boolean open) {
        this.open = open;
        for (View item : subActionItems) {
            item.setVisibility(open ? View.VISIBLE : View.GONE);
        }
    }
}
