/*
 * Keeps the extras of a jump in a Bundle that travels inside an intent as a Parcelable. Values of
 * other types are stored as their text, and the typed getters convert through text, so a value put
 * as a String can be read as an int or boolean. The Parcel constructor and writeToParcel must read
 * and write the same single bundle; CREATOR ties them together for the platform.
 */
package com.calrovia.jumpaction.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The extras of a jump, carried in the intent under "action_data". Values are kept as given;
 * reads convert through their text, so "42" reads as the int 42.
 */
public class LsBundle implements Parcelable {
    private final Bundle values;

    public LsBundle() {
        values = new Bundle();
    }

    protected LsBundle(Parcel in) {
        // Passes this class's loader so Parcelable values of the app's own classes can be
        // recreated when the bundle is read back.
        values = in.readBundle(getClass().getClassLoader());
    }

    public LsBundle put(String key, Object value) {
        // Putting null removes the key, so a later read returns the getter's default.
        if (value == null) {
            values.remove(key);
        } else if (value instanceof Parcelable) {
            values.putParcelable(key, (Parcelable) value);
        } else if (value instanceof java.io.Serializable) {
            values.putSerializable(key, (java.io.Serializable) value);
        } else {
            values.putString(key, value.toString());
        }
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** A copy of the values as a plain Bundle. */
    public Bundle toBundle() {
        // A shallow copy: adding or removing keys on it does not change this bundle.
        return new Bundle(values);
    }

    public int getInt(String key, int defaultValue) {
        Object o = values.get(key);
        if (o == null) {
            return defaultValue;
        }
        try {
            // "42" reads as 42; "4.2", "abc" or an out-of-range number fall back to the default.
            return Integer.parseInt(o.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        Object o = values.get(key);
        return o == null ? defaultValue : o.toString();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object o = values.get(key);
        // Only the text "true" in any letter case reads as true; any other stored value reads as
        // false.
        return o == null ? defaultValue : Boolean.parseBoolean(o.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    public static final Creator<LsBundle> CREATOR = new Creator<LsBundle>() {
        @Override
        public LsBundle createFromParcel(Parcel in) {
            return new LsBundle(in);
        }

        @Override
        public LsBundle[] newArray(int size) {
            return new LsBundle[size];
        }
    };
}
