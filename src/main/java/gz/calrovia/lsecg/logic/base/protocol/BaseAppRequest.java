package gz.calrovia.lsecg.logic.base.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicRequest;

/**
 * Base of the app's own protocol requests: the business layer's common parameters, the server of
 * the current environment and the path the config file gives for the request's name.
 */
public abstract class BaseAppRequest extends BaseBusinessLogicRequest {
}
