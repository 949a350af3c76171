/*
 * Keeps four independent on/off flags, one per message kind, and lets callers read or write them
 * either directly or through the alert-type enum. Writing ALL sets every flag at once, while
 * reading ALL reports true only when every flag is on; isEnable instead reports true when at least
 * one is on.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;

/**
 * Message reminder switches per kind of message.
 */
public class MessageReminderCfg {

    private boolean sms;
    private boolean wechat;
    private boolean whatsapp;
    private boolean gmail;

    public boolean isSms() {
        return sms;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public boolean isWechat() {
        return wechat;
    }

    public void setWechat(boolean wechat) {
        this.wechat = wechat;
    }

    public boolean isWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(boolean whatsapp) {
        this.whatsapp = whatsapp;
    }

    public boolean isGmail() {
        return gmail;
    }

    public void setGmail(boolean gmail) {
        this.gmail = gmail;
    }

    /**
     * Switches one kind of message reminder, or every kind with ALL.
     */
    public void setMessageReminder(LSEMsgReminderAlertType type, boolean enable) {
        // A null type throws NullPointerException in the enum switch; a type with no case leaves
        // every flag unchanged.
        switch (type) {
            case ALL:
                // Chained assignment gives all four flags the same value, so ALL with false turns
                // every kind off.
                sms = wechat = whatsapp = gmail = enable;
                break;
            case SMS:
                sms = enable;
                break;
            case WECHAT:
                wechat = enable;
                break;
            case WHATSAPP:
                whatsapp = enable;
                break;
            case GMAIL:
                gmail = enable;
                break;
        }
    }

    /**
     * Any type not matched below, which here is ALL, falls to the default and yields the AND of
     * all four: with sms on and the rest off, this returns false for ALL while isEnable returns
     * true.
     */
    public boolean isMessageReminder(LSEMsgReminderAlertType type) {
        switch (type) {
            case SMS:
                return sms;
            case WECHAT:
                return wechat;
            case WHATSAPP:
                return whatsapp;
            case GMAIL:
                return gmail;
            default:
                return sms && wechat && whatsapp && gmail;
        }
    }

    /**
     * True when any kind of message reminder is on.
     */
    public boolean isEnable() {
        return sms || wechat || whatsapp || gmail;
    }
}
