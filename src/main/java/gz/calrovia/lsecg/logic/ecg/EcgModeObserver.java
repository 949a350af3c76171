package gz.calrovia.lsecg.logic.ecg;

/**
 * An observer of the ECG measuring mode (EcgManager.addEcgModeObserver).
 */
public interface EcgModeObserver {
}
