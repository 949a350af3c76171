package gz.calrovia.lsecg.logic.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.utils.NetworkUtils;

/**
 * Watches the phone's connection while the home screen lives: when the network comes back, the
 * events buffered while offline are uploaded.
 */
public class NetWorkManager {
    /**
     * At most this many buffered events go up at once.
     */
    private static final int UPLOAD_EVENT_COUNT = 100;

    private BroadcastReceiver mReceiver;
    private boolean mConnected;

    public synchronized void startNetWorkListener() {
        if (mReceiver != null) {
            return;
        }
        mConnected = NetworkUtils.isNetworkAvailable();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = NetworkUtils.isNetworkAvailable();
                if (connected && !mConnected) {
                    LogicServices.getInstance().getEventReportManager().uploadReport(UPLOAD_EVENT_COUNT);
                }
                mConnected = connected;
            }
        };
        AppContext.getContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stopNetWorkListener() {
        if (mReceiver == null) {
            return;
        }
        AppContext.getContext().unregisterReceiver(mReceiver);
        mReceiver = null;
    }
}
