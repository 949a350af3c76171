package com.calrovia.component.usermanager.wechat;

import android.content.Intent;

/**
 * Receives the WeChat SendAuth result as an intent with the extras errCode, type and code.
 */
public interface WeChatLoginCallback {
    void onResult(Intent intent);
}
