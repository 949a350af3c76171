/*
 * Builds an app request carrying a single integer parameter: the constructor's width argument,
 * sent under the density key.
 */
package gz.calrovia.lsecg.logic.splash.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

/**
 * 获取启动图片信息协议
 */
public class GetSplashInfoRequest extends BaseAppRequest {
    private static final String PARAM_DENSITY = "densityDip";

    public GetSplashInfoRequest(int width) {
        setmMethod(1);
        addIntValue(PARAM_DENSITY, width);
    }
}
