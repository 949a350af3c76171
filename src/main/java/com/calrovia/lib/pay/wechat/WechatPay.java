package com.calrovia.lib.pay.wechat;

import android.content.Context;

import com.calrovia.lib.pay.PayManager;
import com.calrovia.lib.pay.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands a payment order (made by the app's server) to the WeChat app. WeChat answers later
 * through the app's wxapi.WXPayEntryActivity; an order that cannot be handed over is answered at
 * once through PayManager.
 */
public class WechatPay {
    private static WechatPay instance;

    /**
     * The WeChat app id of the last order; the answer comes back for it.
     */
    private String appId;

    public static synchronized WechatPay getInstance() {
        if (instance == null) {
            instance = new WechatPay();
        }
        return instance;
    }

    public void pay(Context context, PayReq req) {
        appId = req.appId;
        IWXAPI api = getApi(context);
        api.registerApp(req.appId);
        if (!api.isWXAppInstalled()) {
            PayManager.getInstance().notifyResult(BaseResp.ErrCode.ERR_UNSUPPORT,
                    context.getString(R.string.wx_no_installed));
            return;
        }
        if (!req.checkArgs() || !api.sendReq(req)) {
            PayManager.getInstance().notifyResult(BaseResp.ErrCode.ERR_SENT_FAILED,
                    context.getString(R.string.pay_cancelled));
        }
    }

    /**
     * The WeChat API for the app id of the last order.
     */
    public IWXAPI getApi(Context context) {
        return WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
    }
}
