/*
 * Receives the payment answer from the WeChat SDK and forwards it to PayManager. On creation, and
 * on each new intent, the intent is handed to the SDK, which calls back onResp. Only pay responses
 * are used, and the SDK's error code is passed on unchanged with a text chosen by whether it
 * equals ERR_OK.
 */
package com.calrovia.lib.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrovia.lib.pay.PayManager;
import com.calrovia.lib.pay.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat answers a payment: the app's wxapi.WXPayEntryActivity extends this. The result goes
 * to PayManager's listener: paid (0) or not (WeChat's error code, shown as cancelled).
 */
public class LSWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created for the app id of the last order kept by WechatPay, so the answer is
        // matched to that registration.
        api = WechatPay.getInstance().getApi(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this answer rather than the one
        // that created the activity.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of other commands carry no payment result and are ignored.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        boolean paid = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
        // Every code other than ERR_OK is shown with the cancelled text, while the exact code
        // still reaches the listener.
        PayManager.getInstance().notifyResult(baseResp.errCode,
                getString(paid ? R.string.pay_succeed : R.string.pay_cancelled));
    }
}
