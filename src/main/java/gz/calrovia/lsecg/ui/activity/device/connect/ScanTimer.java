/*
 * Leaves onTick and onFinish to subclasses; the constructor passes the total time and the tick
 * interval to CountDownTimer unchanged.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.os.CountDownTimer;

/**
 * 搜索计时器：每个间隔回调一次 onTick，可反复 start / cancel。
 */
public abstract class ScanTimer extends CountDownTimer {

    public ScanTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
