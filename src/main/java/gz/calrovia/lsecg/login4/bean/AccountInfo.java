/*
 * Serializable account record with an id string, points, step total, user id, name and head image
 * string, carried twice in BindMobileAfterLoginResponse.
 */
package gz.calrovia.lsecg.login4.bean;

import gz.calrovia.lsecg.login4.http.BaseBean;

import java.io.Serializable;

public class AccountInfo extends BaseBean implements Serializable {

    public long lastTime;
    public String calroviaId;
    public int point;
    public long stepTotal;
    public long userId;
    public String name;
    public String headImg;
}
