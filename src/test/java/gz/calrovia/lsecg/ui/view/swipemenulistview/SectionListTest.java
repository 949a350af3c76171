/*
 * Builds a two-section BaseSectionAdapter and checks how it maps flat positions, then puts it in a
 * SwipeMenuPinnedHeaderListView with refresh and load-more on and clicks rows by list position.
 * List positions run through the list's own header views first, then through the adapter's flat
 * sequence of section headers and records. A record click arrives as onItemClick with section and
 * row; a header click arrives as onSectionClick.
 */
package gz.calrovia.lsecg.ui.view.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gz.calrovia.lsecg.ui.activity.pinned.BaseSectionAdapter;
import gz.calrovia.lsecg.ui.view.pinnedheaderlistview.PinnedHeaderListView;

/**
 * The ECG record list: sections of a day's records under a header, clicks reported as
 * (section, row) with the row view wrapped in a SwipeMenuLayout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class SectionListTest {

    /**
     * Supplies only the record rows, each a TextView showing its record string.
     */
    static class TextSectionAdapter extends BaseSectionAdapter<String> {
        TextSectionAdapter(Context context, List<Section<String>> sections) {
            super(context, sections);
        }

        @Override
        public View getView(int section, int row, View view, ViewGroup parent) {
            // Reuses the given view only if it is already a TextView.
            TextView text = view instanceof TextView ? (TextView) view : new TextView(context);
            text.setText(sections.get(section).records.get(row));
            return text;
        }
    }

    /**
     * The records go into a fresh ArrayList, so the list can be changed without touching the
     * varargs array.
     */
    private static BaseSectionAdapter.Section<String> section(String title, String... records) {
        BaseSectionAdapter.Section<String> s = new BaseSectionAdapter.Section<>();
        s.title = title;
        s.records = new ArrayList<>(Arrays.asList(records));
        return s;
    }

    @Test
    public void clicksAreReportedAsSectionAndRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BaseSectionAdapter.Section<String>> sections = new ArrayList<>();
        sections.add(section("2 records", "a", "b"));
        sections.add(section("1 record", "c"));
        TextSectionAdapter adapter = new TextSectionAdapter(activity, sections);
        // Flat list: header 0, a, b, header 1, c.
        assertEquals(5, adapter.getCount());
        // getItem(section, row) indexes into that section's records: section 0, row 1 is b.
        assertEquals("b", adapter.getItem(0, 1));
        assertEquals("c", adapter.getSectionItem(1, 0));
        // Section 1 has one record, so row 1 is past its end and gives null rather than an
        // exception.
        assertNull(adapter.getItem(1, 1));
        // Flat position 3 is the header of section 1, so its section is 1 and its place within the
        // section is -1.
        assertEquals(1, adapter.getSectionForPosition(3));
        assertEquals(-1, adapter.getPositionInSectionForPosition(3));

        SwipeMenuPinnedHeaderListView list = new SwipeMenuPinnedHeaderListView(activity);
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        // Sentinels that no click could report, so a missed callback shows up as -9.
        final int[] clicked = {-9, -9};
        final View[] clickedView = new View[1];
        list.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
                clicked[0] = section;
                clicked[1] = row;
                clickedView[0] = view;
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
                clicked[0] = section;
                clicked[1] = -1;
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out at a fixed 480×800 creates the child views that getChildAt
        // needs below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // List position 0 is the pull-to-refresh line, so record "c" sits at 5.
        int first = list.getHeaderViewsCount();
        // first + 4 passes the list's header views and lands on flat position 4, record c, which
        // is reported as section 1, row 0.
        list.performItemClick(list.getChildAt(first + 4), first + 4, 0);
        assertEquals(1, clicked[0]);
        assertEquals(0, clicked[1]);
        // The view passed on is the SwipeMenuLayout wrapper, not the TextView that getView built.
        assertTrue(clickedView[0] instanceof SwipeMenuLayout);

        // first + 3 is the header of section 1. It goes to onSectionClick, which records the row
        // as -1.
        list.performItemClick(list.getChildAt(first + 3), first + 3, 0);
        assertEquals(1, clicked[0]);
        assertEquals(-1, clicked[1]);
    }
}
