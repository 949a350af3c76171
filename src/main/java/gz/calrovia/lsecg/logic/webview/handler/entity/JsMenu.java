package gz.calrovia.lsecg.logic.webview.handler.entity;

import gz.calrovia.lsecg.logic.webview.base.JsEntity;

import java.util.List;

/**
 * A drop-down menu a page shows from the navigation bar. The chosen row's index is sent to the
 * page's handler callBackHandlerName with the menu id.
 */
public class JsMenu extends JsEntity {
    private String id;
    private List<MenuItem> menuItems;
    /**
     * How far (px) the menu is moved in from the right edge of its anchor.
     */
    private int trailingPadding;
    private String callBackHandlerName;

    @Override
    public boolean isInvalid() {
        return menuItems == null || menuItems.isEmpty();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public int getTrailingPadding() {
        return trailingPadding;
    }

    public void setTrailingPadding(int trailingPadding) {
        this.trailingPadding = trailingPadding;
    }

    public String getCallBackHandlerName() {
        return callBackHandlerName;
    }

    public void setCallBackHandlerName(String callBackHandlerName) {
        this.callBackHandlerName = callBackHandlerName;
    }
}
