/*
 * MessageReminderCfg writes ALL to every switch and reads it as all switches on.
 */
package com.calrovia.component.devicemanager.constant;

/**
 * 消息提醒类型
 */
public enum LSEMsgReminderAlertType {
    ALL,
    SMS,
    WECHAT,
    WHATSAPP,
    GMAIL
}
