/*
 * Single no-argument callback used to signal that an operation completed.
 */
package gz.calrovia.lsecg.logic.device.manage;

public interface CompletionListener {
    void onComplete();
}
