/*
 * Profile bean that is stored in the USER table, copied with clone and passed between screens as a
 * Parcelable. Parceling goes through fastjson: writeToParcel writes the whole object as one JSON
 * string and CREATOR parses it back, so only what fastjson writes and reads survives the trip. Sex
 * checks, age and default weight are computed from the stored fields on each call.
 */
package com.calrovia.component.usermanager.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.calrovia.utils.AppInfoProvider;

import java.util.Date;

/**
 * Entity mapped to table "USER": the login user's profile as the user service returns it.
 * sex: 1 male, 2 female.
 */
public class User implements Cloneable, Parcelable {

    /** Screens hand the user on in intents: it travels as its JSON. */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            // This single readString must match the single writeString in writeToParcel; reading
            // anything else first would break the parse.
            return JSON.parseObject(in.readString(), User.class);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the parcel holds only a string, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Relies on createFromParcel reading the string back into the same class.
        dest.writeString(JSON.toJSONString(this));
    }

    /**
     * A primitive long, so an unset id is 0, not null.
     */
    private long id;
    private String calroviaId;
    private String name;
    private String headImg;
    private String mobile;
    private int sex;
    private Date birthday;
    private double height;
    private double weight;
    private double waist;
    /**
     * Unit codes as plain ints; their values are not interpreted in this class.
     */
    private int weightUnit;
    private int lengthUnit;
    private String clientId;
    private Date created;
    private long updated;
    /**
     * uploadFlag and wechat are plain booleans, false until set.
     */
    private boolean uploadFlag;
    private boolean wechat;

    public User() {
    }

    public User(long id, String calroviaId, String name, String headImg, String mobile, int sex, Date birthday,
                double height, double weight, double waist, int weightUnit, int lengthUnit, String clientId,
                Date created, long updated, boolean uploadFlag, boolean wechat) {
        this.id = id;
        this.calroviaId = calroviaId;
        this.name = name;
        this.headImg = headImg;
        this.mobile = mobile;
        this.sex = sex;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
        this.waist = waist;
        this.weightUnit = weightUnit;
        this.lengthUnit = lengthUnit;
        this.clientId = clientId;
        this.created = created;
        this.updated = updated;
        this.uploadFlag = uploadFlag;
        this.wechat = wechat;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getCalroviaId() { return calroviaId; }
    public void setCalroviaId(String calroviaId) { this.calroviaId = calroviaId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public Date getBirthday() { return birthday; }
    public void setBirthday(Date birthday) { this.birthday = birthday; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
    public double getWaist() { return waist; }
    public void setWaist(double waist) { this.waist = waist; }
    public int getWeightUnit() { return weightUnit; }
    public void setWeightUnit(int weightUnit) { this.weightUnit = weightUnit; }
    public int getLengthUnit() { return lengthUnit; }
    public void setLengthUnit(int lengthUnit) { this.lengthUnit = lengthUnit; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public Date getCreated() { return created; }
    public void setCreated(Date created) { this.created = created; }
    public long getUpdated() { return updated; }
    public void setUpdated(long updated) { this.updated = updated; }
    public boolean getUploadFlag() { return uploadFlag; }
    public void setUploadFlag(boolean uploadFlag) { this.uploadFlag = uploadFlag; }
    public boolean getWechat() { return wechat; }
    public void setWechat(boolean wechat) { this.wechat = wechat; }

    /**
     * Only 2 counts; 1, 0 or any other value is treated as not female.
     */
    public boolean isFemale() {
        return sex == 2;
    }

    /** Full years since the birthday; 0 without one. */
    public int getAge() {
        return AppInfoProvider.getAge(birthday);
    }

    /** The stored weight, or 50 kg for a woman and 65 kg for a man when none is stored. */
    public double getDefaultWeight() {
        // Zero or negative means no weight stored; e.g. weight 0 with sex 2 gives 50, with sex 0
        // gives 65.
        if (weight > 0) return weight;
        return isFemale() ? 50 : 65;
    }

    @Override
    public User clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; strings are immutable and can be shared, but Date
        // objects are mutable, so each is replaced by a new Date with the same time to keep edits
        // to the clone's dates from reaching the original.
        User user = (User) super.clone();
        if (birthday != null) user.birthday = new Date(birthday.getTime());
        if (created != null) user.created = new Date(created.getTime());
        return user;
    }
}
