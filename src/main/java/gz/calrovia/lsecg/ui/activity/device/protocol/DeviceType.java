package gz.calrovia.lsecg.ui.activity.device.protocol;

import java.io.Serializable;

/**
 * 一种可绑定的设备型号，来自服务器的设备类型列表。
 * bindMode 3 为扫码绑定；communicationType 2 为 Wi-Fi，4 为蓝牙。imgUrl 可含多个以逗号分隔的图片地址。
 */
public class DeviceType implements Serializable {

    private String name;
    private String model;
    private String imgUrl;
    private int bindMode;
    private int communicationType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getBindMode() {
        return bindMode;
    }

    public void setBindMode(int bindMode) {
        this.bindMode = bindMode;
    }

    public int getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(int communicationType) {
        this.communicationType = communicationType;
    }
}
