/*
 * A spinner: the platform's default progress bar style, forced indeterminate so it spins without a
 * value.
 */
package gz.calrovia.lsecg.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆形（转圈）进度条，用于设备页等待提示
 */
public class RoundProgressBar extends ProgressBar {

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
