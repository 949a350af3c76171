package com.calrovia.ble.business.log;

import com.calrovia.ble.business.log.report.ActionEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the latest connection events of every device (at most 200) for a report, and logs them.
 */
public class BleReportCentre {

	private static final int MAX_EVENTS = 200;
	private static BleReportCentre instance;
	private final LinkedList<String> events = new LinkedList<String>();

	public static synchronized BleReportCentre getInstance() {
		if (instance == null) {
			instance = new BleReportCentre();
		}
		return instance;
	}

	public synchronized void addActionEventLog(String macAddress, ActionEvent event, boolean success, String message, String extra) {
		String line = System.currentTimeMillis() + " [" + macAddress + "] " + event + (success ? " ok " : " fail ") + message
				+ (extra == null ? "" : " " + extra);
		events.add(line);
		if (events.size() > MAX_EVENTS) {
			events.removeFirst();
		}
		BleDebugLogger.printMessage(this, line, success ? 3 : 2);
	}

	/**
	 * Events of one device, oldest first; a null address gives all.
	 */
	public synchronized List<String> getActionEvents(String macAddress) {
		List<String> list = new ArrayList<String>();
		for (String e : events) {
			if (macAddress == null || e.contains("[" + macAddress + "]")) {
				list.add(e);
			}
		}
		return list;
	}
}
