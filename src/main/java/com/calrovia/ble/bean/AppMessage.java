/*
 * Mutable pair of a message type and an on/off flag, with no checks. type stays null and enable
 * stays false until they are set, and toString prints both as they are.
 */
package com.calrovia.ble.bean;

/**
 * Which phone notifications of a type are pushed to a band.
 */
public class AppMessage {

	private com.calrovia.ble.bean.constant.MessageType type;
	private boolean enable;

	public com.calrovia.ble.bean.constant.MessageType getType() {
		return type;
	}

	public void setType(com.calrovia.ble.bean.constant.MessageType type) {
		this.type = type;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public String toString() {
		return "AppMessage [" + "type=" + type + ", " + "enable=" + enable + "]";
	}
}
