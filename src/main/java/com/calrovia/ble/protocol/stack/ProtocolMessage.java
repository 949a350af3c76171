/*
 * Wraps one workflow step so a stack can be held as a queue of messages; the step is fixed at
 * construction.
 */
package com.calrovia.ble.protocol.stack;

/**
 * One step of a connection's protocol stack.
 */
public class ProtocolMessage {

	private final ProtocolWorkflow operatingDirective;

	public ProtocolMessage(ProtocolWorkflow operatingDirective) {
		this.operatingDirective = operatingDirective;
	}

	public ProtocolWorkflow getOperatingDirective() {
		return operatingDirective;
	}

	@Override
	public String toString() {
		return "ProtocolMessage [" + operatingDirective + "]";
	}
}
