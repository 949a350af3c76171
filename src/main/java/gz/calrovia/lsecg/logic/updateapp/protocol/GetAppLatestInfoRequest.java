package gz.calrovia.lsecg.logic.updateapp.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

/**
 * Asks for the newest app release; the version sent with every request tells the server which one
 * the phone runs.
 */
public class GetAppLatestInfoRequest extends BaseAppRequest {
}
