package com.calrovia.lib.pay;

/**
 * The outcome of a payment: state is WeChat's result code (0 = paid; BaseResp.ErrCode otherwise)
 * and msg the text to show.
 */
public interface PayResultListener {
    void onPayResult(int state, String msg);
}
