/*
 * Bean that BaseBean.parseData fills from response JSON, carrying a token and expiry, a nickname,
 * user id, type codes and flags.
 */
package gz.calrovia.lsecg.login4.bean;

import gz.calrovia.lsecg.login4.http.BaseBean;

public class MobileBindThirdAccountResponse extends BaseBean{

    public String accessToken;
    public long expireAt;
    public boolean gray;
    public int loginType;
    public boolean needInfo;
    public boolean needUnbind;
    public String nickName;
    public String userId;
    public int userType;
}
