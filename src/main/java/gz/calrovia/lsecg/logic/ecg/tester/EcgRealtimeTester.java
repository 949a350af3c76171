package gz.calrovia.lsecg.logic.ecg.tester;

/**
 * A test feed of a real-time measurement; EcgManager stops it when the measurement is switched off.
 */
public class EcgRealtimeTester {
    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
