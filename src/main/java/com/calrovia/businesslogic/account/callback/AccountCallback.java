/*
 * Gets a session request's outcome: onSuccess with the account, null when the reply had no access
 * token, otherwise onFailure with code and message.
 */
package com.calrovia.businesslogic.account.callback;

import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.sdk.account.bean.account.AccountInfo;

/**
 * Result of a login through {@link com.calrovia.businesslogic.account.manager.LSAccountManager}.
 */
public interface AccountCallback extends LogicCallback {
    void onSuccess(AccountInfo accountInfo);

    void onFailure(int errCode, String errMsg);
}
