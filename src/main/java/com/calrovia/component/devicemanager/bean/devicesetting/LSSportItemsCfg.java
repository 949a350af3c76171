package com.calrovia.component.devicemanager.bean.devicesetting;

import java.util.List;

/**
 * Enabled sport types in the order set.
 */
public class LSSportItemsCfg {

    private List<Integer> items;

    public List<Integer> getItems() {
        return items;
    }

    public void setItems(List<Integer> items) {
        this.items = items;
    }
}
