package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Step goal (old setting, replaced by EncourageCfg).
 */
public class StepTargetCfg {

    private int step;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
