package com.calrovia.component.usermanager.net.callback;

public interface UserSyncCallback extends SyncCallback {
}
