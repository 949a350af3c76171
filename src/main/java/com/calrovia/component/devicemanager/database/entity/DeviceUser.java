/*
 * Plain data holder for one user's binding to a device. It carries the device id, the user's id
 * and slot number, display fields (nickname, head image, weight) and the bookkeeping fields
 * updated, uploadFlag and deleted. It has no behavior beyond getters, setters and toString.
 */
package com.calrovia.component.devicemanager.database.entity;

/**
 * A user bound to a device; userNo is the user's slot on a scale.
 */
public class DeviceUser {

    private String id;
    private String deviceId;
    /**
     * A boxed Long, so it may be null, unlike the primitive userNo, which defaults to 0.
     */
    private Long userId;
    private int userNo;
    private String nickname;
    private String headimg;
    private double weight;
    private long updated;
    private boolean uploadFlag;
    private boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public boolean isUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        // Only deviceId, userId and userNo appear in the string; the other fields are left out.
        return "DeviceUser{deviceId=" + deviceId + ", userId=" + userId + ", userNo=" + userNo + "}";
    }
}
