/*
 * Measures a ListView to the full height of all its rows, so it can sit inside a scrolling parent.
 */
package gz.calrovia.lsecg.ui.view.device;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 设备页内嵌列表：放在 ScrollView 里时按全部行的高度测量，不自己滚动
 */
public class DeviceListView extends ListView {

    public DeviceListView(Context context) {
        super(context);
    }

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST size makes ListView add up every row. Shifting by two keeps the value
        // inside a MeasureSpec's size bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
