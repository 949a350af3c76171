package com.calrovia.ble.bean.constant;

/**
 * Why a link is closed: asked for by the app, cancelled by a worker, or timed out.
 */
public enum DisconnectStatus {
	REQUEST,
	CANCEL,
	TIMEOUT,
	CLOSE_GATT
}
