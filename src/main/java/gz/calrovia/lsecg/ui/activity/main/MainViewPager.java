/*
 * A ViewPager with touch paging turned off: it never intercepts or handles touch events, so pages
 * change only when code sets the current item, and child views still receive touches.
 */
package gz.calrovia.lsecg.ui.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {

    public MainViewPager(Context context) {
        super(context);
    }
     public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
