/*
 * Drives one payment through the PayManager singleton and records what its listener receives in
 * two fields. The first pair of checks covers the answer delivered during pay() itself. The second
 * takes the reply intent started by the answer call and builds WXPayEntryActivity from it. It then
 * checks that the same listener now gets a cancel code and text, and that the activity finishes
 * itself.
 */
package com.calrovia.lib.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrovia.stub.wechatpay.WeChatPayStandIn;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import gz.calrovia.lsecg.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J102: a WeChat payment through PayManager. WeChat is not on the phone, so the order is answered
 * at once; WeChat's answer to an order (the billing stand-in: always unpaid) arrives through the
 * app's WXPayEntryActivity as not paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part alone, without the app's start
public class WeChatPayTest {
    /**
     * Starts at MIN_VALUE so that, if the listener is never called, the code assertions fail
     * instead of passing by accident.
     */
    private int state = Integer.MIN_VALUE;
    private String msg;

    @Test
    public void orderIsNotPaid() {
        Application app = RuntimeEnvironment.getApplication();
        // The listener goes on the shared singleton before pay(), because the assertions right
        // after that call expect the result to have arrived already.
        PayManager.getInstance().setListener(new PayResultListener() {
            @Override
            public void onPayResult(int s, String m) {
                state = s;
                msg = m;
            }
        });
        PayReq order = new PayReq();
        order.appId = "wx0000000000000001";
        order.partnerId = "1900000109";
        order.prepayId = "wx2026121716000000001";
        order.nonceStr = "5K8264ILTKCH16CQ";
        order.timeStamp = "1797523200";
        order.packageValue = "Sign=WXPay";
        order.sign = "C380BEC2BFD727A4B6845133519F3AD6";

        PayManager.getInstance().pay(app, order);
        assertEquals(BaseResp.ErrCode.ERR_UNSUPPORT, state);
        assertEquals(app.getString(R.string.wx_no_installed), msg);

        // The answer call must report true and start exactly the intent read on the next line; a
        // null there would mean nothing was started.
        assertTrue(WeChatPayStandIn.answer(app, order));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertNotNull(answer);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Only create() is run, so the reply is handled in the activity's creation. By the time it
        // returns, the listener fields hold the cancel result and finish has been called.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, state);
        assertEquals(app.getString(R.string.pay_cancelled), msg);
        assertTrue(entry.isFinishing());
    }
}
