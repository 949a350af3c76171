package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Weight unit of a scale (1 kg, 2 jin, 3 lb, 6 st, 7 gong jin).
 */
public class DeviceUnitCfg {

    private int unit;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
