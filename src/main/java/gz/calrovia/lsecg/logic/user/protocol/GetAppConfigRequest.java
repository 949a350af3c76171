package gz.calrovia.lsecg.logic.user.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

/**
 * Asks for the app's server config: app switches, the message server and the A/B test settings.
 */
public class GetAppConfigRequest extends BaseAppRequest {
}
