package gz.calrovia.lsecg.logic.share.database.module;

/**
 * A bound device named in a share request.
 */
public class DeviceInfo {
    public String deviceName;
    public String deviceModel;
}
