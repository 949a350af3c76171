/*
 * Base for popup menus that wrap a PopupWindow around a view the subclass supplies. The
 * constructor inflates the content through createContentView and then builds the window in
 * setupWindow, so both run before any subclass constructor body. show and showAsDropDown place the
 * window, and dismiss closes it. The base class is also the OnClickListener that subclasses attach
 * to their content's views.
 */
package gz.calrovia.lsecg.ui.view.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopView implements View.OnClickListener {
    public PopupWindow popupWindow;
    public View contentView;

    protected LayoutInflater inflater;
    protected Activity activity;

    public BasePopView(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.contentView = createContentView(inflater);
        setupWindow();
    }

    /**
     * Called from the base constructor, before subclass field initializers and constructor bodies
     * run, so only inflater and activity are ready here.
     */
    protected abstract View createContentView(LayoutInflater inflater);

    protected void setupWindow() {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 获取焦点
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        ColorDrawable cd = new ColorDrawable(0xB0000000);
        popupWindow.setBackgroundDrawable(cd);
    }

    public void show() {
        if (popupWindow.isShowing()) return;
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    public void showAsDropDown(View anchor){
        if (popupWindow.isShowing()) return;
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
