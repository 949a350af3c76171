package com.calrovia.component.usermanager.net.callback;

import com.calrovia.component.usermanager.net.bean.ThirdPartyBinding;

/**
 * Result of UserManager.check3rdBindings. Failures reported through onFailure reach onFailed.
 */
public interface BindingCallback {
    void onSuccess(ThirdPartyBinding binding);

    void onFailed(int code, String msg);

    default void onFailure(int code, String msg) {
        onFailed(code, msg);
    }
}
