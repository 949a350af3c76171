package com.calrovia.component.devicemanager.net.bean;

import com.calrovia.component.devicemanager.bean.ActiveDeviceInfo;
import java.util.List;

/**
 * The active state of each device of a user.
 */
public class ActiveDeviceRespond {

    private List<ActiveDeviceInfo> list;

    public List<ActiveDeviceInfo> getList() {
        return list;
    }

    public void setList(List<ActiveDeviceInfo> list) {
        this.list = list;
    }
}
