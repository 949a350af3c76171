package com.calrovia.component.usermanager.net.callback;

public interface ChangePasswordCallback extends SimpleCallback {
}
