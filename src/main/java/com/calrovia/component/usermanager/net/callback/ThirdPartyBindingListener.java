package com.calrovia.component.usermanager.net.callback;

import com.calrovia.component.usermanager.net.bean.ThirdPartyBinding;

public interface ThirdPartyBindingListener {
    void onBindingUpdated(ThirdPartyBinding binding);
}
