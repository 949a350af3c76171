package gz.calrovia.lsecg.logic.ecg.module;

/**
 * A state of a real-time measurement for the screen: -1 no supported band, 1 low power, 2 already
 * measuring, 3 measuring, 4 electrode off (msg = seconds left), 5 stopped on the band, 6 failed,
 * 8 disconnected, 9 waiting for the wearer.
 */
public class EcgRealtimeState {
    private final int type;
    private final String msg;

    private EcgRealtimeState(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public static EcgRealtimeState build(int type) {
        return new EcgRealtimeState(type, null);
    }

    public static EcgRealtimeState build(int type, String msg) {
        return new EcgRealtimeState(type, msg);
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "EcgRealtimeState{type=" + type + ", msg=" + msg + "}";
    }
}
