package com.calrovia.component.weightmanager;

import java.util.Date;

/**
 * The name the app's start-up uses for {@link UserInfo}.
 */
public class WeightUserInfo extends UserInfo {
    public WeightUserInfo(long userId, String clientId, int gender, double height, double weight, Date birthday,
                          double waist, int age) {
        super(userId, clientId, gender, height, weight, birthday, waist, age);
    }
}
