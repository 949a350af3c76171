package gz.calrovia.lsecg.ui.activity.device.protocol;

import gz.calrovia.lsecg.ui.activity.device.connect.VenderInfo;

/**
 * 经销商信息的查询结果
 */
public interface VenderInfoCallback {

    void onVenderInfo(VenderInfo info);

    void onVenderInfoError(String msg, int code);
}
