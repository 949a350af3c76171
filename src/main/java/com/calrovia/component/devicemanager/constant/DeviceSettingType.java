package com.calrovia.component.devicemanager.constant;

/**
 * 设备设置项
 */
public enum DeviceSettingType {
    /**
     * 闹钟
     */
    ALARM_CLOCK,

    /**
     * 久坐
     */
    SEDENTARY,

    /**
     * 来电提醒
     */
    CALL,

    /**
     * 消息提醒
     */
    MESSAGE,

    /**
     * 是否开启短信提醒
     */
    MSG_SMS,

    /**
     * 是否开启微信提醒
     */
    MSG_WECHAT,

    /**
     * 是否开启line提醒
     */
    MSG_LINE,

    /**
     * 是否开启gmail提醒
     */
    MSG_GMAIL,

    /**
     * 是否开启whatsapp提醒
     */
    MSG_WHATSAPP,

    /**
     * 监测心率
     */
    HEARTRATE_MEATURE,

    /**
     * 心率异常
     */
    HEARTRATE_ALERT,

    /**
     * 夜间模式
     */
    NIGHT_MODE,

    /**
     * 抬腕方式
     */
    WRIST_WAY,

    /**
     * 屏幕翻转(左右旋转)
     */
    SCREEN_DIRECTION,

    /**
     * 屏幕翻转内容(0:时间显示 1:天气显示)
     */
    SCREEN_CONTENT,

    /**
     * 天气提醒
     */
    WEATHER,

    /**
     * 表盘样式
     */
    DIAL_STYLE,

    /**
     * 心率模式（范围模式、正常模式）
     */
    HEART_RATE_RANGE,

    /**
     * 游泳配置
     */
    SWIMMING_INFO,

    /**
     * 科学运动
     */
    SPORTS_INFO,

    /**
     * 步数鼓励模式
     */
    ENCOURAGE_STEP,

    /**
     * 卡路里鼓励模式
     */
    ENCOURAGE_CALORIE,

    /**
     * 距离鼓励模式
     */
    ENCOURAGE_DISTANCE,

    /**
     * 体重单位设置
     */
    WEIGHT_UNIT,

    /**
     * 体重体脂目标设置
     */
    WEIGHT_TARGET,

    /**
     * 设备单位设置
     */
    MEASURE_UNIT,

    /**
     * 时间格式
     */
    TIME_FORMAT,

    /**
     * 心率上传开关
     */
    SYNC_HEART_RATE,

    /**
     * 运动类型识别
     */
    SPORT_TYPE,

    /**
     * 勿扰模式
     */
    NO_DISTURB,


}
