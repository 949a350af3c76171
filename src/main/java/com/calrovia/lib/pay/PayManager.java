/*
 * Singleton that hands payment requests to WechatPay and relays results through notifyResult to
 * one registered listener. A later setListener replaces the earlier listener, and results arriving
 * with no listener are dropped.
 */
package com.calrovia.lib.pay;

import android.content.Context;

import com.calrovia.lib.pay.wechat.WechatPay;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class PayManager {
	private static PayManager instance;
	private PayResultListener listener;

	public static PayManager getInstance() {
		if (instance == null) {
			synchronized (WechatPay.class) {
				if (instance == null) {
					instance = new PayManager();
				}
			}
		}
		return instance;
	}

	public void notifyResult(int state, String msg) {
		if (listener != null) {
			listener.onPayResult(state, msg);
		}

	}

	public void setListener(PayResultListener listener) {
		this.listener = listener;
	}

	public void pay(Context context, PayReq pay) {
		WechatPay.getInstance().pay(context, pay);
	}
}
