/*
 * Holds one notification to push: its packet profile, the message type that PushCentre filters on,
 * its title and content, and a creation time.
 */
package com.calrovia.ble.business.push.msg;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;

/**
 * A phone notification pushed to a device.
 */
public class BasePushMessage {

	private PacketProfile pushType;
	private MessageType messageType;
	private String title;
	private String content;
	private long utc;

	public BasePushMessage(PacketProfile pushType, MessageType messageType, String title, String content) {
		this.pushType = pushType;
		this.messageType = messageType;
		this.title = title;
		this.content = content;
		// Creation time in whole seconds since the epoch, taken once here; every later send keeps
		// this same time.
		this.utc = System.currentTimeMillis() / 1000L;
	}

	public PacketProfile getPushType() {
		return pushType;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getUtc() {
		return utc;
	}

	@Override
	public String toString() {
		return "BasePushMessage [pushType=" + pushType + ", messageType=" + messageType + ", title=" + title + ", content="
				+ content + ", utc=" + utc + "]";
	}
}
