/*
 * Bean that BaseBean.parseData fills from response JSON, with a token and expiry, user id and
 * type, login type and several flags.
 */
package gz.calrovia.lsecg.login4.bean;

import gz.calrovia.lsecg.login4.http.BaseBean;

public class LoginResponse extends BaseBean {

    public String accessToken;
    public boolean exist;
    public long expireAt;
    public boolean gray;
    public boolean hasMobile;
    public int loginType;
    public boolean needInfo;
    public String userId;
    public int userType;
}
