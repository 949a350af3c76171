package com.calrovia.component.devicemanager.constant;

/**
 * 设备搜索的设备类型
 */
public enum LSESearchDeviceType
{

    /**
     * 猛犸中端表
     */
    MamboMid,

    /**
     * 互联互通
     */
    InterConnection,

    /**
     * s5 mini
     */
    S5Mini,

    /**
     * 猛犸3
     */
    Mambo3,

    /**
     * s9fit
     */
    S9Fit,


    /**
     * LSA6
     */
    LSA6,

    /**
     * M5
     */
    M5;

}
