package com.calrovia.component.usermanager.net.callback;

public interface StringCallback {
    void onSuccess(String json);
}
