/*
 * Wires a RecycleWheelView to a two-item WheelAdapter whose selected index is set only from
 * onSelect, so the adapter's index shows what the wheel reported. Selecting 1 is reported. 2 is
 * past the last index, 1, so the index stays at 1.
 */
package gz.calrovia.lsecg.ui.view.wheel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The wrist picker confirms what the adapter holds, so a preset selection must reach onSelect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class RecycleWheelViewTest {

    @Test
    public void presetSelectionIsReportedAndOutOfRangeIgnored() {
        RecycleWheelView wheel = new RecycleWheelView(RuntimeEnvironment.getApplication());
        final WheelAdapter<String> adapter = new WheelAdapter<>(RuntimeEnvironment.getApplication());
        adapter.setData(Arrays.asList("left", "right"));
        wheel.setOnSelectListener(new RecycleWheelView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                adapter.setSelectedIndex(position);
            }
        });
        wheel.setAdapter(adapter);

        wheel.setSelectedItem(1);
        assertEquals(1, adapter.getSelectedIndex());
        wheel.setSelectedItem(2);
        assertEquals(1, adapter.getSelectedIndex());
    }
}
