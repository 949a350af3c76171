/*
 * Pushes GPS ephemeris and OTA firmware files to the logged-in user's bound BLE device and reports
 * each transfer in one status-bar notification. The ephemeris path runs queryDeviceVersions, then
 * handleVersions, then syncEphemerisIfStale, then the downloader, which calls back into
 * onDownloadSuccess, which calls sendGpsFile2. The send-centre callbacks never touch the
 * notification themselves. They post Messages to a main-looper handler: what 2 carries a
 * percentage with the transfer type in arg2, and what 1 or 3 ends the transfer with a result code
 * in arg1. The notification fields are shared state that showNotification fills, so it must run
 * before any handler message is processed.
 */
package gz.calrovia.lsecg.utils.filetransfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.calrovia.ble.RequestParsedCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.business.sync.DeviceSendCentre;
import com.calrovia.ble.protobuf.bean.LSHOTA;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;
import com.calrovia.foundation.preference.PreferenceStore;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.ephemeris.EphemerisDownloader;
import gz.calrovia.lsecg.logic.file.manager.FileDownloadListener;

import java.io.File;
import java.util.List;

public class FileTransferManager implements FileDownloadListener {
    /**
     * Created lazily on the first getInstance call and then reused, so every caller shares the
     * same notification state.
     */
    private static FileTransferManager instance;
    /**
     * This field and the two below are replaced on every showNotification call, and
     * updateProgress, setTitleText and UiHandler all act on whatever they last hold.
     */
    private RemoteViews notificationView;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Bound to the main looper, so notification updates run on the main thread whatever thread the
     * transfer callbacks arrive on.
     */
    private UiHandler uiHandler = new UiHandler(Looper.getMainLooper());


    private FileTransferManager() {

    }

    public static FileTransferManager getInstance() {
        if (instance == null) {
            instance = new FileTransferManager();
        }
        return instance;
    }


    @Override
    public void onDownloadStart() {
        Log.e("MioFileManager", "onStart() called with: " + "");
    }

    @Override
    public void onDownloadSuccess(String response) {
        // Nothing is sent unless the logged-in user has a cached device with a non-empty id; that
        // id is then passed as the mac argument.
        Device oBLEDeviceFromCache = DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
        if (null != oBLEDeviceFromCache && !TextUtils.isEmpty(oBLEDeviceFromCache.getId())) {
            // The stored value defaults to 0 and is divided by 1000 before the int cast, so a
            // stored 1,700,000,000,000 becomes 1,700,000,000.
            long utcTime = PreferenceStore.getInstance().getLong("gps_spec", "utc", 0L);
            Log.e("MioFileManager", "onDownloadSuccess() called with: " + "response = [" + response + "]"+"time:"+utcTime);
            // The downloader's response string is used as the path of the downloaded file.
            sendGpsFile2(oBLEDeviceFromCache.getId(), new File(response), (int) (utcTime / 1000));
        }

    }

    @Override
    public void onDownloadFailed(String errMsg, int errCode) {
        Log.e("MioFileManager", "onDownloadFailed() called with: " + "errMsg = [" + errMsg + "], errCode = [" + errCode + "]");
    }

    @Override
    public void onDownloading(long count, long total) {
        long progress = (count/total);
        Log.e("MioFileManager", "downloading() called with: " + "count = [" + count + "], total = [" + total + "]");
    }

    @Override
    public void onDownloadCancel() {
        Log.e("MioFileManager", "onFinish() called with: " + "");
    }

    private void setTitleText(String text) {
        notificationView.setTextViewText(R.id.tv_title, text);
    }

    /*** 取消notification */
    private void cancelNotification() {

        // Notification id 1 is used by every notify call here, so each update replaces the single
        // transfer notification.
        notificationManager.cancel(1);
    }

    private void updateProgress(int pro, int type) {

        // The bar's maximum is 100, so pro is a whole percentage.
        notificationView.setProgressBar(R.id.progress, 100, pro, false);
        // Type 1 is the ephemeris transfer and type 3 the OTA transfer; any other type leaves the
        // title unchanged.
        if (type == 1) {
            notificationView.setTextViewText(R.id.tv_title, "下传星历数据中...");
        } else if (type == 3) {
            notificationView.setTextViewText(R.id.tv_title, "下传OTA数据中...");
        }
        notificationManager.notify(1, notification);
    }


    /*** 显示notification,*/
    private void showNotification(int type) {
        Context context = CalroviaApplication.getInstance();
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(context);

        // Ongoing means the user cannot swipe it away until UiHandler clears FLAG_ONGOING_EVENT
        // when the transfer ends.
        localBuilder.setOngoing(true);
        localBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // A new RemoteViews starts each transfer at 0 percent with the title that matches its
        // type.
        notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_gpsspec);
        notificationView.setProgressBar(R.id.progress, 100, 0, false);
        if (type == 1) {
            notificationView.setTextViewText(R.id.tv_title, "下传星历数据中...");
        } else if (type == 3) {
            notificationView.setTextViewText(R.id.tv_title, "下传OTA数据中...");
        }
        // The same view serves as both the collapsed and the expanded layout.
        localBuilder.setCustomContentView(notificationView);
        localBuilder.setCustomBigContentView(notificationView);

        notification = localBuilder.build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }

    /*************同步星历数据 ******************/

    public void sendGpsFile2(String mac, File file, int m) {

        // A null mac or an unbound device returns silently, before any notification is shown.
        if (mac == null) {
            return;
        }
        if (!DeviceIdHelper.isDeviceBound(mac)) {
            return;
        }
        // The notification must exist before sending starts, because callbacks can reach the
        // handler right away.
        showNotification(1);
        LsDeviceInfo deviceInfo = DeviceIdHelper.getLsDeviceInfo(mac);
        DeviceSendCentre.getInstance().sendGpsFile(deviceInfo, m, file, new RequestParsedCallback() {
            // Kept per transfer, so only changes in the whole percentage post a message.
            int lastProgress = 0;

            @Override
            public void onSuccess(Object result, LsDeviceInfo deviceInfo) {
                handleAck((LSHOTA.LSHTxBlockCheckAck) result, deviceInfo);
            }

            public void handleAck(LSHOTA.LSHTxBlockCheckAck ack, LsDeviceInfo deviceInfo) {

                // Uses what 1 to end the ephemeris transfer. UiHandler reads arg1 as 5 for
                // success, 2 for already present, and anything else as failure.
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = ack.getAckValue();
                uiHandler.sendMessage(message);
            }

            @Override
            public void onFail(int code) {

                // The failure code goes into the same arg1 slot, so the handler applies the same
                // 5/2/other reading to it.
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = code;
                uiHandler.sendMessage(message);
            }

            @Override
            public void progress(int totalSize, int curentSize) {
                // Integer percentage, for example 512 of 2048 bytes gives 51200 / 2048 = 25. The
                // value rounds down, and arg2 1 selects the ephemeris title.
                int progress = (curentSize) * 100 / totalSize;
                if (lastProgress == progress) return;
                lastProgress = progress;
                Message message = Message.obtain();
                message.what = 2;
                message.arg1 = progress;
                message.arg2 = 1;
                uiHandler.sendMessage(message);
            }
        });
    }

    /*************发送ota文件******************/


    public void sendOtaFile2(String mac, File file, int m) {

        // Same guards as sendGpsFile2: a null mac or an unbound device returns silently with no
        // notification.
        if (mac == null) {

            return;
        }
        if (!DeviceIdHelper.isDeviceBound(mac)) {

            return;
        }

        showNotification(3);
        // The send centre's OTA flag is set to false before the OTA transfer is requested.
        DeviceSendCentre.getInstance().setUpdateOtaing(false);
        LsDeviceInfo deviceInfo = DeviceIdHelper.getLsDeviceInfo(mac);
        DeviceSendCentre.getInstance().sendOtaFile(deviceInfo, m, file, new RequestParsedCallback() {
            int lastProgress = 0;

            @Override
            public void onSuccess(Object result, LsDeviceInfo deviceInfo) {
                handleAck((LSHOTA.LSHTxBlockCheckAck) result, deviceInfo);
            }

            public void handleAck(LSHOTA.LSHTxBlockCheckAck ack, LsDeviceInfo deviceInfo) {
                // A null ack posts nothing, so the notification stays ongoing.
                if (ack != null) {
                    Message message = Message.obtain();
                    message.what = 3;
                    message.arg1 = ack.getAckValue();
                    uiHandler.sendMessage(message);

                }

            }

            @Override
            public void onFail(int code) {

                Message message = Message.obtain();
                message.what = 3;
                message.arg1 = code;
                uiHandler.sendMessage(message);
            }

            @Override
            public void progress(int totalSize, int curentSize) {

                // Same rounding-down percentage as the ephemeris path; arg2 3 selects the OTA
                // title in updateProgress.
                int progress = (curentSize) * 100 / totalSize;
                if (lastProgress == progress) {
                    return;
                }
                lastProgress = progress;
                Message message = Message.obtain();
                message.what = 2;
                message.arg1 = progress;
                message.arg2 = 3;
                PLogUtil.e("progress==>" + lastProgress + " ;totalsize = " + totalSize + ";progress=" + curentSize);
                uiHandler.sendMessage(message);


            }
        });

    }

    /**
     * Runs on the main looper and is the only place where a finished transfer turns the
     * notification into a final result.
     */
    private class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 3:
                    // Ack value 5 shows success and 2 shows already present; every other value or
                    // failure code shows failure.
                    if (msg.arg1 == 5) {
                        setTitleText("更新成功");
                    } else if (msg.arg1 == 2) {
                        setTitleText("已经存在");
                    } else {
                        setTitleText("失败");
                    }
                    // Clearing the ongoing flag and re-posting under the same id leaves the result
                    // visible but lets the user dismiss it.
                    notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
                    notificationManager.notify(1, notification);
                    break;
                // Progress messages pass their percentage and transfer type straight to
                // updateProgress.
                case 2:
                    updateProgress(msg.arg1, msg.arg2);

            }
        }

    }


    /**
     * utc is in seconds. Whole days are found by integer division: 262,800 s (3 days 1 hour) gives
     * 3 and starts a download, while 259,199 s gives 2 and does nothing. A utc later than now
     * gives a negative count and is skipped. This object is the download listener, so a successful
     * download goes on to onDownloadSuccess.
     */
    public void syncEphemerisIfStale(int utc) {

        /** 星历数据已超过3天则重新下载 */
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        int timelong = (currentTime - utc);
        int day = timelong / 86400; //86400 = 3600*24
        if (day >= 3) {
            EphemerisDownloader.download(utc, this);
        }

    }

    /**
     * The query targets the logged-in user's device. Replies go to handleVersions, and failures
     * are ignored.
     */
    public void queryDeviceVersions() {
        final Device deviceForUser = DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
        LsDeviceInfo deviceInfo = DeviceIdHelper.convertToLsDeviceInfo(deviceForUser);

        DeviceSendCentre.getInstance().getDeviceVersions(deviceInfo, new RequestParsedCallback() {
            @Override
            public void onSuccess(Object result, LsDeviceInfo deviceInfo) {
                handleVersions((LSHOTA.LSHQueryDeviceData) result, deviceInfo);
            }

            @Override
            public void onFail(int code) {
            }
        });

    }

    /**
     * 处理设备版本查询结果，星历版本过期时触发更新
     */
    private void handleVersions(LSHOTA.LSHQueryDeviceData queryDeviceData, LsDeviceInfo deviceInfo) {

        try {
            List<LSHOTA.DeviceVer> verList = queryDeviceData.getVerInfoList();
            // Every entry whose MCU type is Ephemeris gets its own staleness check. Any exception
            // raised while reading the list is printed and dropped.
            for (LSHOTA.DeviceVer deviceVer : verList) {
                if (deviceVer.getMcu() == LSHOTA.MCU_TYPE.Ephemeris) {
                    syncEphemerisIfStale(deviceVer.getUtc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
