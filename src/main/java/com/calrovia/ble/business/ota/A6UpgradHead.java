/*
 * Parses a 36-byte upgrade header into a name, a type, version text, a time value and a bin count.
 * It also holds a list of A6BinInfo entries, which callers append with addBinInfo and take from
 * the front with removeBinInfo. getProductCode turns the type text into a numeric product code.
 */
package com.calrovia.ble.business.ota;

import com.calrovia.ble.tools.HexUtil;
import com.calrovia.ble.tools.PLogUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class A6UpgradHead implements Serializable {

	private String name;
	private String type;
	private String versionName;
	private int time;
	private int binNum;// bin个数
	private ArrayList<A6BinInfo> binInfos = new ArrayList<A6BinInfo>();

	public A6UpgradHead(byte[] res) {
		// Any other length returns at once, leaving the strings null and both ints zero.
		if (res.length != 36) {
			return;
		}

		byte[] mName = new byte[12];
		byte[] mType = new byte[12];
		byte[] mVersionName = new byte[4];
		byte[] mTime = new byte[4];
		byte[] mNum = new byte[4];

		// Header layout: bytes 0-11 name, 12-23 type, 24-27 version, 28-31 time, 32-35 bin count.
		System.arraycopy(res, 0, mName, 0, mName.length);
		System.arraycopy(res, 12, mType, 0, mType.length);
		System.arraycopy(res, 24, mVersionName, 0, mVersionName.length);
		System.arraycopy(res, 28, mTime, 0, mTime.length);
		System.arraycopy(res, 32, mNum, 0, mNum.length);

		// new String(byte[]) uses the platform default charset and keeps any padding bytes in the
		// text.
		name = new String(mName);
		type = new String(mType);
		versionName = new String(mVersionName);
		time = HexUtil.bytesToInt2(mTime, 0);
		binNum = HexUtil.bytesToInt2(mNum, 0);

		PLogUtil.i("info==>" + toString());
	}

	@Override
	public String toString() {

		return "name = " + name + ",type=" + type + ",version=" + versionName
				+ ",time=" + time + ",num=" + binNum;
	}

	public int getBinNum() {
		return binNum;
	}

	public void addBinInfo(A6BinInfo info) {
		binInfos.add(info);
	}

	public ArrayList<A6BinInfo> getBinInfos() {
		return binInfos;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getTime() {
		return time;
	}

	public void removeBinInfo() {
		// Takes off the head entry; on an empty list nothing happens.
		if (binInfos.size() > 0) {
			binInfos.remove(0);
		}
	}

	public int getProductCode() {
		// 根据type判断产品类型
		if (type.contains("LS430")) {
			return 0x01;
		} else {
			return 0;
		}
	}
}
