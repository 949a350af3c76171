package com.calrovia.component.usermanager.net.callback;

public interface UserUpdateCallback extends SimpleCallback {
}
