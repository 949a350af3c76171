/*
 * Builds a SwipeMenuListView whose MenuCreator gives each row one 150-pixel Delete item, lays the
 * list out and feeds it a leftward drag on one row. The row's horizontal scroll shows its state:
 * it equals the menu width when open and is 0 when closed. A click on the menu button reaches the
 * OnMenuItemClickListener with the row position and the button index.
 */
package gz.calrovia.lsecg.ui.view.swipemenulistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A swipe to the left opens a row's menu; a tap on a menu button reports the row and the button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class SwipeMenuListViewTest {

    @Test
    public void swipeOpensTheMenuAndItsButtonReportsRowAndIndex() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                // The open row's scrollX must equal this width below.
                item.setWidth(150);
                item.setTitle("Delete");
                menu.addMenuItem(item);
            }
        });
        final Object[] got = new Object[3];
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                got[0] = position;
                got[1] = menu;
                got[2] = index;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("x", "y", "z")));
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // After the 480×800 layout every row has a child view. Child 2 is the row that must be
        // reported as position 2.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(2);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 400 and up at x 250, on a single y, is a 150-pixel leftward drag made in two
        // moves, exactly the menu's width.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 350, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 250, y, 0));
        assertEquals(150, row.getScrollX());

        // Child 1 of the row is the menu view, and its first child is the only button, index 0.
        View deleteButton = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        deleteButton.performClick();
        assertEquals(2, got[0]);
        assertEquals(0, got[2]);

        // Closing by position scrolls the row back to 0.
        list.closeMenu(2);
        assertEquals(0, row.getScrollX());
    }
}
