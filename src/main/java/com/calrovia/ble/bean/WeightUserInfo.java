package com.calrovia.ble.bean;

/**
 * User data written to a user slot of a weight scale.
 */
public class WeightUserInfo {

	private String deviceId;
	private int productUserNumber;
	private int age;
	private float height;
	private float weight;
	private float waistline;
	private float goalWeight;
	private com.calrovia.ble.bean.constant.SexType sex;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getProductUserNumber() {
		return productUserNumber;
	}

	public void setProductUserNumber(int productUserNumber) {
		this.productUserNumber = productUserNumber;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getWaistline() {
		return waistline;
	}

	public void setWaistline(float waistline) {
		this.waistline = waistline;
	}

	public float getGoalWeight() {
		return goalWeight;
	}

	public void setGoalWeight(float goalWeight) {
		this.goalWeight = goalWeight;
	}

	public com.calrovia.ble.bean.constant.SexType getSex() {
		return sex;
	}

	public void setSex(com.calrovia.ble.bean.constant.SexType sex) {
		this.sex = sex;
	}

	/**
	 * The user slot record as the scale stores it: user number, sex (0 male, 1 female), age, then
	 * height (cm), weight, waistline and goal weight (each x 100) as 2-byte big-endian values. Two
	 * infos with equal bytes need not be written again.
	 */
	public byte[] getBytes() {
		int[] values = {Math.round(height * 100), Math.round(weight * 100), Math.round(waistline * 100), Math.round(goalWeight * 100)};
		byte[] out = new byte[3 + values.length * 2];
		out[0] = (byte) productUserNumber;
		out[1] = (byte) (sex == com.calrovia.ble.bean.constant.SexType.FEMALE ? 1 : 0);
		out[2] = (byte) age;
		for (int i = 0; i < values.length; i++) {
			out[3 + i * 2] = (byte) (values[i] >> 8);
			out[4 + i * 2] = (byte) values[i];
		}
		return out;
	}

	@Override
	public String toString() {
		return "WeightUserInfo [" + "deviceId=" + deviceId + ", " + "productUserNumber=" + productUserNumber + ", " + "age=" + age + ", " + "height=" + height + ", " + "weight=" + weight + ", " + "waistline=" + waistline + ", " + "goalWeight=" + goalWeight + ", " + "sex=" + sex + "]";
	}
}
