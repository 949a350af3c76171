/*
 * Bean that BaseBean.parseData fills from response JSON: an access token and expireAt, type codes,
 * flags, and two AccountInfo records, firstAccount and secondAccount.
 */
package gz.calrovia.lsecg.login4.bean;

import gz.calrovia.lsecg.login4.http.BaseBean;

import java.io.Serializable;

public class BindMobileAfterLoginResponse extends BaseBean implements Serializable{

    public String accessToken;
    public long expireAt;
    public AccountInfo firstAccount;
    public boolean gray;
    public int loginType;
    public boolean needChooseAccount;
    public boolean needUnbind;
    public AccountInfo secondAccount;
    public String userId;
    public int userType;
}
