/*
 * Holds one menu button's settings, which the row layout reads when it builds the button. The
 * resource setters load drawables through the given context.
 */
package gz.calrovia.lsecg.ui.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单的一个按钮：宽度、背景、文字（颜色、大小）和图标
 */
public class SwipeMenuItem {
    final Context context;
    Drawable background;
    Drawable icon;
    String title;
    /**
     * Applied only when a title is set.
     */
    int titleColor;
    /**
     * Text size in sp; 0 or less keeps the default size.
     */
    int titleSize;
    /**
     * Width in pixels given to the button; 0 leaves it zero-width.
     */
    int width;
    /** Inner padding of the button, in pixels. */
    public int padding;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackground(int resId) {
        this.background = context.getResources().getDrawable(resId);
    }

    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** Text size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }
}
