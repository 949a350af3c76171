/*
 * Callback that fills a SwipeMenu with its buttons.
 */
package gz.calrovia.lsecg.ui.view.swipemenulistview;

/**
 * 为每一行创建侧滑菜单的按钮
 */
public interface MenuCreator {
    void create(SwipeMenu menu);
}
