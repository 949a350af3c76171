package gz.calrovia.lsecg.utils;

import android.text.TextPaint;
import android.text.style.SubscriptSpan;

/**
 * 下标样式：基线下移字体 ascent 的四分之一
 * <br>
 * {@link android.text.style.SuperscriptSpan} and {@link android.text.style.SubscriptSpan}<br>
 * or {@link android.text.style.RelativeSizeSpan}
 */
public class MySubscriptSpan extends SubscriptSpan {


    @Override
    public void updateDrawState(TextPaint tp) {
        // Ascent is negative, so this moves the baseline down a quarter of it: ascent -40 adds 10.
        tp.baselineShift -= (int) (tp.ascent() / 4);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Must match the draw shift, or measured line height would differ from what is drawn.
        tp.baselineShift -= (int) (tp.ascent() / 4);

    }

}
