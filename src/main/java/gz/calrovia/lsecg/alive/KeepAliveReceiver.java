/*
 * Logs the action of each broadcast it receives and, when AppPropertyUtil.isStartCoreService()
 * allows it, starts CoreService with the receiving context.
 */
package gz.calrovia.lsecg.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrovia.logger.Logger;
import com.calrovia.component.devicemanager.manager.alive.CoreService;

import gz.calrovia.lsecg.utils.AppPropertyUtil;

/**
 * 保持进程存活的广播
 *
 */
public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent is dropped before getAction is called on it; the start of CoreService does
        // not depend on which action arrived.
        if (null == intent) {
            return;
        }

        String action = intent.getAction();

        Logger.info("KeepAliveUtils", "action = " + action);

        //启动CoreService
        if (!AppPropertyUtil.isStartCoreService()) {
            return;
        }

        CoreService.start(context);
    }
}
