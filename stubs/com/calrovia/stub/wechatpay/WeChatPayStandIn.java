package com.calrovia.stub.wechatpay;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * STAND-IN for the WeChat app's payment service (billing), which cannot be had here. It plays
 * WeChat answering a payment order: it always answers unpaid (the order is not paid, errCode
 * ERR_USER_CANCEL), and sends that answer to the app's wxapi.WXPayEntryActivity through the
 * WeChat SDK's own message channel, the way WeChat does.
 */
public final class WeChatPayStandIn {
    /**
     * The token the SDK's handleIntent requires on a message from WeChat.
     */
    private static final String WX_TOKEN = "com.tencent.mm.openapi.token";

    private WeChatPayStandIn() {
    }

    /**
     * Answers the order unpaid.
     *
     * @return whether the answer was sent to the app
     */
    public static boolean answer(Context context, PayReq order) {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "not paid";
        resp.prepayId = order.prepayId;
        resp.extData = order.extData;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", WX_TOKEN);

        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = context.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp?appid=" + order.appId;
        args.bundle = bundle;
        return MMessageActV2.send(context, args);
    }
}
