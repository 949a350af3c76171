package gz.calrovia.lsecg.login4.http;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;

/**
 * Builds the values of a {@link SimpleHttpManager} request. put and add keep a null value (sent as
 * an empty string); putNullable leaves the key out when the value is null.
 */
public class ParamsBuilder {
    private final ArrayMap<String, Serializable> params = new ArrayMap<>();

    public ParamsBuilder put(String key, Serializable value) {
        params.put(key, value);
        return this;
    }

    public ParamsBuilder add(String key, Serializable value) {
        return put(key, value);
    }

    public ParamsBuilder putNullable(String key, Serializable value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public ArrayMap<String, Serializable> build() {
        return params;
    }
}
