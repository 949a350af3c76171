/*
 * Bean that BaseBean.parseData fills from login response JSON, holding a token and its expiry,
 * existence and profile flags, and contact strings.
 */
package gz.calrovia.lsecg.login4.bean;

import android.text.TextUtils;

import gz.calrovia.lsecg.login4.http.BaseBean;

public class LoginBean extends BaseBean {

    public String accessToken;
    public boolean exist;
    public long expireAt;
    public boolean hasMobile;
    public boolean needInfo;
    public String userId;
    public int userType;


    /**
     * These start as empty strings, not null, until parsing sets them.
     */
    public String mobileNo = "";
    public String nickName = "";
    public String mobile = "";

    public String getMobile() {
        if(TextUtils.isEmpty(mobile)){

            return mobile;
        }else{

            return mobile;
        }


    }
}
