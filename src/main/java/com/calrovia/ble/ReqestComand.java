package com.calrovia.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A request to the A6 band: the object id (oid) it addresses, the method (1 get, 2 post, 3 post of
 * a blob with more to follow) and its content. A command holding child commands sends them one
 * after another under the same callback.
 */
public class ReqestComand {

	public static final byte METHOD_GET = 1;
	public static final byte METHOD_POST = 2;
	public static final byte METHOD_POST_MORE = 3;

	public byte oid;
	public int method;
	private String description;
	private byte[] content;
	private final List<ReqestComand> childCommands = new ArrayList<ReqestComand>();

	/**
	 * A get of oid.
	 */
	public ReqestComand(byte oid) {
		this(oid, METHOD_GET);
	}

	public ReqestComand(byte oid, byte method) {
		this.oid = oid;
		this.method = method;
	}

	public ReqestComand(byte oid, String description, byte method) {
		this(oid, method);
		this.description = description;
	}

	public void setConent(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public void addChildComand(ReqestComand child) {
		if (child != null) {
			childCommands.add(child);
		}
	}

	public boolean isMutliComand() {
		return !childCommands.isEmpty();
	}

	public List<ReqestComand> getChildCommands() {
		return childCommands;
	}

	@Override
	public String toString() {
		return "ReqestComand [oid=" + oid + ", method=" + method + ", description=" + description + ", content="
				+ (content == null ? 0 : content.length) + " bytes, children=" + childCommands.size() + "]"
				+ (content == null ? "" : Arrays.toString(Arrays.copyOf(content, Math.min(content.length, 8))));
	}
}
