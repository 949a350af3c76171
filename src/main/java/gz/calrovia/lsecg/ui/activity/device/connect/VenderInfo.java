/*
 * Dealer details filled in by LSEDeviceManager, which converts the dealer-info reply with
 * fastjson; a field absent from the reply stays null.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import java.io.Serializable;

/**
 * 设备经销商信息（名称、地址、电话），由服务器按厂商 id 返回。
 */
public class VenderInfo implements Serializable {

    private String name;
    private String address;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
