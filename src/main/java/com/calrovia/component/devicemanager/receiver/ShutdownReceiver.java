/*
 * Handles the shutdown broadcast. On a background executor it loads the most recent step record,
 * sets its total step count to zero, stamps the current time as its update time and saves it back.
 */
package com.calrovia.component.devicemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrovia.businesslogic.base.logicmanager.task.TaskExecutor;
import com.calrovia.component.devicemanager.util.AppLog;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.MobileStep;

/**
 * Description: 关机广播接收器, 关机时将最后一条步数数据的总步数清零并保存
 */
public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("ShutDown !");
        // The database read and write run on the TaskExecutor instead of inside onReceive, so the
        // receiver returns at once. The save therefore happens some time after the broadcast
        // arrives.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MobileStep mobileStep = DeviceDbHelper.getLastStep();//获取最后一条步数数据
                mobileStep.setTotalStep(0);//step直接修改为0
                //修改更新时间
                mobileStep.setUpdateTime(System.currentTimeMillis());
                DeviceDbHelper.saveMobileStep(mobileStep);//更新
            }
        });

    }
}
