package com.calrovia.component.usermanager.net.callback;

public interface RequestCallback extends SimpleCallback {
}
