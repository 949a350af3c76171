package com.calrovia.ble.bean.constant;

/**
 * Weight unit shown by a scale.
 */
public enum UnitType {
	UNIT_KG,
	UNIT_LB,
	UNIT_ST,
	UNIT_JIN,
	UNIT_GONG_JIN
}
