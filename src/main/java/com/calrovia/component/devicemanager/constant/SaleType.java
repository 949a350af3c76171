package com.calrovia.component.devicemanager.constant;

/**
 * 设备表型
 */
public enum SaleType {

	/**
	 * 未知设备
	 */
	Unknown,

	/**
	 * i3
	 */
	i3,
	
	/**
	 * i5GPRS
	 */
	i5Gprs,
	
	/**
	 * i5 WiFi
	 */
	i5Wifi,
	
	/**
	 * i5 Doctor
	 */
	i5Doctor,
	
	/**
	 * i6
	 */
	i6,
	
	/**
	 * i8
	 */
	i8,
	
	/**
	 * BonBon
	 */
	Bonbon,
	
	/**
	 * BonBon C
	 */
	BonbonC,
	
	/**
	 * Mambo
	 */
	Mambo,
	
	/**
	 * Mambo C（通话）
	 */
	MamboCall,
	
	/**
	 * 猛犸
	 */
	MamboHR,
	
	/**
	 * 猛犸高配版
	 */
	MamboGold,
	
	/**
	 * 猛犸MT
	 */
	MamboMT,
	
	/**
	 * 猛犸E手表
	 */
	MamboWatch,
	
	/**
	 * 猛犸DD
	 */
	MamboDD,

	/**
	 * 猛犸中端表
	 */
	MamboMid,

	/**
	 * 猛犸AIR（AIC编码）
	 */
	MamboAir,

	/**
	 * 猛犸AIR 3
	 */
	Mambo3,
	
	/**
	 * A3低功耗
	 */
	A3LCD,
	
	/**
	 * A3
	 */
	A3,
	
	/**
	 * Q3（蓝牙）
	 */
	Q3,
	
	/**
	 * S3
	 */
	S3,
	
	/**
	 * S1（蓝牙）
	 */
	S1,
	
	/**
	 * A4（蓝牙）
	 */
	A4Ble,
	
	/**
	 * A4（WIFI）
	 */
	A4Wifi,
	
	/**
	 * S7
	 */
	S7,
	
	/**
	 * S5
	 */
	S5,
	
	/**
	 * Melody（蓝牙）
	 */
	MelodyBle,
	
	/**
	 * Melody（WIFI）
	 */
	MelodyWifi,
	
	/**
	 * A3F
	 */
	A3F,
	
	/**
	 * LS202(Q PRO)
	 */
	LS202,
	
	/**
	 * LS206
	 */
	LS206,
	
	/***
	 * 互联互通
	 */
	InterConnection,

    /**
     * s5 mini
     */
	S5Mini,

    /**
     * s9fit
     */
    S9Fit,

    /**
     * M5
     */
    M5,

    /**
     * LSA6
     */
    LSA6
}
