package gz.calrovia.lsecg.login4.bean;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;

/**
 * The one-key login SDK's result: the token the carrier issued for this phone's number, which the
 * server exchanges for the number (/sessions_service/getMobileByFlash, loginByMobileFlash).
 */
public class OnekeyBean implements Serializable {
    public String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ArrayMap<String, Serializable> getParams() {
        ArrayMap<String, Serializable> params = new ArrayMap<>();
        params.put("token", token);
        return params;
    }
}
