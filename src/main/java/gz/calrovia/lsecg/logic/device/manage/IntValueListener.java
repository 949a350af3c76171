/*
 * Callback that receives a single int value through its only method.
 */
package gz.calrovia.lsecg.logic.device.manage;

public interface IntValueListener {
    void onIntValue(final int value);
}
