package com.calrovia.component.usermanager.net.bean;

/**
 * The data of /user_service/myThirdpartyBindings: which outside accounts the user has bound.
 */
public class ThirdPartyBinding {
    private boolean taobaoBinding;
    private int alipayBinding;
    private boolean qqBinding;
    private boolean wechatServiceNoBinding;

    public boolean isTaobaoBinding() { return taobaoBinding; }
    public void setTaobaoBinding(boolean taobaoBinding) { this.taobaoBinding = taobaoBinding; }
    public int getAlipayBinding() { return alipayBinding; }
    public void setAlipayBinding(int alipayBinding) { this.alipayBinding = alipayBinding; }
    public boolean isQqBinding() { return qqBinding; }
    public void setQqBinding(boolean qqBinding) { this.qqBinding = qqBinding; }
    public boolean isWechatServiceNoBinding() { return wechatServiceNoBinding; }
    public void setWechatServiceNoBinding(boolean wechatServiceNoBinding) { this.wechatServiceNoBinding = wechatServiceNoBinding; }
}
