/*
 * Coordinates ECG data for the logged-in user's band. It turns summaries and detail packets pulled
 * from the band into EcgRecord rows plus raw sample files, runs live measurements through a start,
 * status, data and stop cycle, and reconciles records with the server by upload, incremental sync
 * and delete. Work is spread over the inherited DB read/write executors, a private HandlerThread
 * (mEcgFileHandler) for file I/O and log appends, and mLogicManagerHandler for timers and listener
 * callbacks. Recordings finished on the device go through saveAnalyzeCompleteEcgRecord, which
 * marks them complete, filters them, saves them and then notifies observers and starts an upload.
 * Live sessions share mutable state (running flag, last packet, timers, EcgRealtimePrefs totals)
 * that freeRealtimeEcgData resets after each success or failure.
 */
package gz.calrovia.lsecg.logic.ecg;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.calrovia.utils.AppInfoProvider;
import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.ble.RequestParsedCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.business.sync.DeviceSendCentre;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.commonlogic.storage.StorageConfig;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;
import com.calrovia.ecgalgorithmlib.EcgAlgorithmJni;
import com.calrovia.logger.Logger;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.common.LSConstant;
import gz.calrovia.lsecg.db.DataService;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.callback.EcgBitListCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDataListener;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDeleteCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDetailCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgLoadListener;
import gz.calrovia.lsecg.logic.ecg.callback.EcgRealtimeCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgRecordListCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgSyncCallback;
import gz.calrovia.lsecg.logic.ecg.observer.EcgAnalyzeObserver;
import gz.calrovia.lsecg.logic.ecg.tester.EcgRealtimeTester;
import gz.calrovia.lsecg.logic.ecg.module.EcgBit;
import gz.calrovia.lsecg.logic.ecg.module.EcgDetailsData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeState;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.logic.ecg.module.EcgSyncState;
import gz.calrovia.lsecg.logic.ecg.protocol.DelEcgRecordRequest;
import gz.calrovia.lsecg.logic.ecg.protocol.SyncEcgRecordForServiceRequest;
import gz.calrovia.lsecg.logic.ecg.protocol.SyncEcgRecordForServiceResponse;
import gz.calrovia.lsecg.logic.ecg.protocol.UploadEcgRecordRequest;
import gz.calrovia.lsecg.logic.ecg.store.EcgRealtimePrefs;
import gz.calrovia.lsecg.logic.file.manager.FileDownloadListener;
import gz.calrovia.lsecg.logic.file.manager.FileHelper;
import gz.calrovia.lsecg.logic.file.manager.FileUploadListener;
import gz.calrovia.lsecg.utils.AssetFileUtil;
import gz.calrovia.lsecg.utils.Md5Util;
import gz.calrovia.lsecg.utils.StreamCloseUtil;
import gz.calrovia.lsecg.utils.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EcgManager extends BaseAppLogicManager {
    /**
     * Compile-time switch. While true, finished recordings get a cached filtered-sample file and a
     * 3-second preview string, and bit files are returned with filtered samples in their int list.
     */
    public static final boolean IS_BEAUTIFY_DATA = true;
    public static final boolean IS_DISCARD_DATA = true;
    public static final int TIME_DISCARD_DATA = 10;
    public static final int TIME_STANDARD_MEASURE = 70;

    /**
     * Starting value of the falloff countdown in seconds. mFalloffTimeRunnable decrements it once
     * a second, so without a new non-falloff status the band is stopped about 5 s after a falloff
     * status.
     */
    private static final int FALLOFF_MAX_COUNT = 5;
    /**
     * One minute in ms. It sets both the length of a default measurement (realtimeStartTiming) and
     * how long the band must have been measuring before realtimeStopTiming will build a record
     * from a stalled session.
     */
    private static final int REALTIME_TIME = 60 * 1000;
    /**
     * Minimum span in seconds for a live session to become a record. It is compared with utc minus
     * ID of the last packet in default mode, and with the first bit's end minus start in unlimited
     * mode.
     */
    private static int VALID_REALTIME = 30;

    private EcgRealtimeCallback mEcgRealtimeMeasureDelegate;
    private EcgSyncCallback mIEcgSyncDelegate; // 同步接口代理
    /**
     * Keeps syncForBleEcg from sending a second getEcg request while one is outstanding; both band
     * callbacks clear it.
     */
    private boolean isGetEcging = false;
    /**
     * Recordings completed since the current sync began. callbackSyncStateChange adds it to the
     * DB's incomplete count to form the progress total, so progress reads as done out of done plus
     * remaining.
     */
    private int mSyncSucceedCount;

    /**
     * Posted 3 s after the band accepts getEcg, and removed whenever a new summary arrives. When
     * it finally runs it re-reads the incomplete count: zero ends the sync as a success, otherwise
     * it only reports progress, and it does not re-post itself.
     */
    private Runnable mSyncWaitRunnable = new Runnable() {

        @Override
        public void run() {
            int count = DataService.getInstance().getEcgDbManager().getIncompleteCount(getUserId());
            if (count <= 0) {
                callbackSyncFinish();
            } else {
                callbackSyncStateChange();
            }
        }
    };

    /**
     * Allows one upload chain at a time. It is set in uploadEcgRecord and cleared when the queue
     * is empty, when a file upload fails, when the server rejects the request, or on the logic
     * handler after a successful save just before the next upload is chained.
     */
    private boolean isUploading = false;

    private static final String OB_KEY_ECG_CHANGE = "OB_KEY_ECG_CHANGE";

    /**
     * Counts chained uploads. continueUploadEcgRecord stops chaining once it reaches 10, and only
     * an upload pass that finds no pending record resets it to 0.
     */
    private int continueUploadCount;
    /**
     * Serial queue on the HandlerThread made in the constructor. Appends to one sample file happen
     * here one after another, so packet bytes land in arrival order, and log lines stay ordered
     * with the file writes.
     */
    private Handler mEcgFileHandler;

    /**
     * 是否开始实时测量.
     */
    private boolean isRunRealtimeMeasure;

    /**
     * 是否中断实时测量.
     */
    private boolean isInterruptRealtime = false;
    /**
     * 模式.
     */
    private int mMode;

    /**
     * Wall-clock ms at which the band reported measuring after a start handshake. 0 means not
     * started yet, which keeps realtimeStopTiming from building a record.
     */
    private long startRealtimeTime;

    /**
     * 实时测量的数据, 随时更新.
     */
    private PedometerEcgData lastPedometerEcgData;

    /**
     * 会话超时间隔, 收到手表数据包时重新计时.
     */
    private static final long CONVERSATIONTIMEOUT = 20 * 1000L;

    /**
     * 是否开始测量超时倒数.
     */
    private boolean isStartFalloff;

    private static final String OB_ECG_ANALYZE_COMPLETE = "ob_ecg_analyze_complete"; // ECG分析完成
    /**
     * Length in seconds of one bit file in an unlimited measurement. A packet's bit number is (utc
     * − mStartTime/1000) / 1800, so every packet within the same 1800 s window appends to the same
     * file.
     */
    public static final int BITECGDURATION = 30 * 60;
    private static final int REALTIME_TYPE_DEFAULT = 0;
    private static final int REALTIME_TYPE_NEVER_END = 1;
    /**
     * Chosen by the start method. DEFAULT enables the 60 s limit, the 20 s conversation timeout,
     * the falloff countdown, the 5 s stall check and a single scratch file. NEVER_END writes
     * 30-minute bit files and sends log lines to logcat instead of the log file.
     */
    private int mRealtimeType = REALTIME_TYPE_DEFAULT;
    private long mLastBitStartTime;
    /**
     * Running total of data-source bytes in the current unlimited session. It resets when a
     * session-opening packet arrives and after the record is built, and getPonitsEndTime uses it
     * to place bit boundaries in time.
     */
    private long mEcgBitPoints;
    /**
     * Phone time in ms when the session-opening packet arrived. It is the origin for bit numbering
     * and for the times passed to getPonitsEndTime.
     */
    private long mStartTime;
    /**
     * Serial number of the newest bit row created in this session. -1 means none, so the first
     * packet of a session creates bit 0; closing a session sets it back to -1.
     */
    private int mLastBitSerialNo = -1;
    private long mLastBitEndTime = 0;

    /**
     * Stopped and dropped whenever switchEcgRealTime is asked to stop.
     */
    private EcgRealtimeTester testRealtime;

    /**
     * Set by band status 2 and consumed by realStartMeasuring. This arms the 60 s timer once per
     * status-2-then-status-0 handshake rather than on every status 0.
     */
    private boolean startSuccessFlag;

    /**
     * 倒数计数.
     */
    private int mFalloffCount;

    /**
     * 开始测量60s倒数时长.
     */
    private Runnable realtimeStartTiming = new Runnable() {
        // Only sends the stop request after the 60 s run. The record itself is built later, either
        // when a packet with remainCount ≤ 0 arrives in saveRealtimeEcg or when a timeout fires.
        @Override
        public void run() {
            writeLog("run realtimeStartTiming");
            switchEcgRealTime(mMode, false);
        }
    };

    /**
     * 会话超时, 关闭实时测量并生成记录.
     */
    private Runnable mConversationTimeOut = new Runnable() {
        // Fires after 20 s with no packet and no switch call in default mode. It stops the band
        // and builds a record from the newest packet; if none arrived, the null packet leads to
        // state 6 and a reset.
        @Override
        public void run() {
            switchEcgRealTime(mMode, false);
            createEcgRecordByRealtimeEcg(lastPedometerEcgData);

        }
    };

    private Runnable mFalloffTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements before testing. From 5, the ticks report 4, 3, 2 and 1, and the
            // fifth tick (count 0) stops the band and clears the countdown. The flag check makes a
            // tick that is already queued do nothing after cancelFalloffTimeOut.
            if (isStartFalloff) {
                mFalloffCount--;
                if (mFalloffCount <= 0) {
                    switchEcgRealTime(mMode, false);
                    cancelFalloffTimeOut();
                } else {
                    mLogicManagerHandler.postDelayed(mFalloffTimeRunnable, 1000);
                    callbackRealtimeState(EcgRealtimeState.build(4,
                            String.valueOf(mFalloffCount)));
                }
            }
        }
    };

    /**
     * 5秒内未收到新数据包时触发.
     */
    private Runnable realtimeStopTiming = new Runnable() {
        @Override
        public void run() {
            // Runs 5 s after the newest default-mode packet. It acts only when the session is
            // still running, a packet exists and the start time is set. A normal end, where the
            // last packet has remainCount ≤ 0, is handled in saveRealtimeEcg instead, so this path
            // only covers a session that stalls while more data was still announced.
            if (isRunRealtimeMeasure && lastPedometerEcgData != null && startRealtimeTime > 0) {
                // 开始测量一分钟才做结束中断测量状态回调.
                if (System.currentTimeMillis() - startRealtimeTime > REALTIME_TIME
                		&& lastPedometerEcgData.getRemainCount() > 0) {
                    writeLog("realtimeStopTiming::createEcgRecordByRealtimeEcg");
                    createEcgRecordByRealtimeEcg(lastPedometerEcgData);
                }
            }
        }
    };

    /**
     * Each instance starts its own HandlerThread for file work; nothing here quits it.
     */
    public EcgManager() {
        HandlerThread handlerThread = new HandlerThread(EcgManager.class.getSimpleName());
        handlerThread.start();
        mEcgFileHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Creates or touches the record header for a recording the band announces. The lookup uses the
     * start time in ms, the device and the user, so a repeated summary reuses the existing row
     * instead of adding a second one. New rows start incomplete with analyze size 0 and amount
     * equal to the expected byte count. Heart rate and HRV are capped at 200 and heart age at 150,
     * so a summary heart rate of 230 is stored as 200.
     */
    public void receivePedometerEcgSummaryData(final PedometerEcgSummaryData summary) {
        writeLog("receivePedometerEcgSummaryData:" + summary);
        executeWriteDbTask(new Runnable() {
            @Override
            public void run() {
                EcgRecord ecgRecord = DataService.getInstance().getEcgDbManager()
                        .findByMeasureTime(summary.getStartUtc() * 1000L, summary.getDeviceId(), getUserId());
                if (ecgRecord == null) {
                    ecgRecord = new EcgRecord();
                    ecgRecord.setUserId(CalroviaApplication.getLoginUserId2());
                    ecgRecord.setId(DeviceInfoProvider.generateId());
                    ecgRecord.setAmount(summary.getSize());
                    ecgRecord.setDataSource(2);
                    ecgRecord.setDeviceId(summary.getDeviceId());
                    ecgRecord.setAvgHeartRate(Math.min(summary.getHeart(), 200));
                    ecgRecord.setMeasureTime(summary.getStartUtc() * 1000L);
                    ecgRecord.setEndTime(summary.getStopUtc() * 1000L);
                    ecgRecord.setCurrentAnalyzeSize(0);
                    ecgRecord.setHeartAge(Math.min(150, summary.getHeartAge()));
                    ecgRecord.setComplete(false);
                    ecgRecord.setCreated(System.currentTimeMillis());
                    ecgRecord.setHrv(Math.min(summary.getHrv(), 200));
                    ecgRecord.setRate(summary.getHz());
                }
                ecgRecord.setUpdated(System.currentTimeMillis());
                DataService.getInstance().getEcgDbManager().save(ecgRecord);
                // A new summary cancels the pending 3 s finish check so the sync stays open while
                // the band is still sending, and reports progress instead.
                if (mIEcgSyncDelegate != null) {
                    mLogicManagerHandler.removeCallbacks(mSyncWaitRunnable);
                    callbackSyncStateChange();

                }
            }
        });
    }

    /**
     * Wraps one detail packet. Its remaining count becomes number, and number ≤ 0 later marks the
     * last packet of the recording. The matching record is looked up on the write-DB executor, and
     * a packet whose record isn't found is logged and dropped.
     */
    public void receiveEcgDetailData(final PedometerEcgData data) {
        final EcgDetailsData details = new EcgDetailsData();
        details.setUserId(getUserId());
        details.setData(data.getDataSource());
        details.setDeviceId(data.getDeviceId());
        details.setMeasureTime(data.getUtc() * 1000L);
        details.setNumber(data.getRemainCount());
        writeLog("receiveEcgDetailData::" + details);
        executeWriteDbTask(new Runnable() {
            @Override
            public void run() {
                EcgRecord ecgRecord = null;
                ecgRecord = DataService.getInstance().getEcgDbManager().findByDetails(details, details.getUserId());
                if (ecgRecord == null) {
                    writeLog("error: ecgRecord not found:" + details);
                    return;
                }
                details.setRecordId(ecgRecord.getId());
                saveEcgDetailsData(ecgRecord, details);
            }
        });
    }

    /**
     * Appends the packet's decoded samples, one "value," per line, to a same-named file in the
     * PLog directory. Any failure is only logged.
     */
    public void saveEcgLog(File file, EcgDetailsData data) {
        File logFile = new File(PLogUtil.getPath() + File.separator + file.getName());
        FileOutputStream out = null;
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            out = new FileOutputStream(logFile, true);
            List<Integer> ecgSamples = EcgConfig.bytesToSamples(data.getData());
            if (ecgSamples.size() != 0) {
                StringBuffer logBuffer = new StringBuffer();
                for (Integer i : ecgSamples)
                    logBuffer.append(i + ",\n");
                out.write(logBuffer.toString().getBytes());
            }
        } catch (Exception e) {
            PLogUtil.f(e.getMessage());
        } finally {
            AssetFileUtil.closeQuietly(out);
        }
    }

    /**
     * On the file thread, appends the packet bytes to the record's raw file and then advances
     * currentAnalyzeSize by the packet length. The base size is read from the DB copy when one
     * exists, because the record passed in may have been fetched before earlier packets were
     * counted. Example: saved size 1000 and a 200-byte packet give 1200. The last packet (number ≤
     * 0) triggers completion; any other packet just saves the new size.
     */
    private void saveEcgDetailsData(final EcgRecord record, final EcgDetailsData details) {
        mEcgFileHandler.post(new Runnable() {
            @Override
            public void run() {
                String ecgPath = getEcgFilePath(record.getId());
                File file = new File(ecgPath);
                FileOutputStream out = null;
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    out = new FileOutputStream(file, true);
                    out.write(details.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                    writeLog("error: saveEcgDetailsData fail exception:" + e.getMessage());
                } finally {
                    AssetFileUtil.closeQuietly(out);
                }

                EcgRecord savedRecord = DataService.getInstance().getEcgDbManager().findById(record.getId());
                int baseSize = savedRecord != null ? savedRecord.getCurrentAnalyzeSize() : record.getCurrentAnalyzeSize();
                int analyzeSize = baseSize + details.getData().length;
                writeLog("ecgRecordTime :" + (record.getMeasureTime()) + " analyzeSize:" + analyzeSize
                        + " number:" + details.getNumber());
                record.setCurrentAnalyzeSize(analyzeSize);
                if (details.getNumber() <= 0) {
                    saveAnalyzeCompleteEcgRecord(record, file);
                } else {
                    DataService.getInstance().getEcgDbManager().save(record);
                }
            }
        });
    }

    /**
     * 处理分析完成后的心电数据.
     *
     * @param ecgRecord
     * @param file
     */
    private EcgRecord saveAnalyzeCompleteEcgRecord(EcgRecord ecgRecord, File file) {
        // The record is marked complete even when the received size differs from the expected
        // amount; the mismatch is only logged. The raw file's MD5 stored here is what
        // loadEcgDetailsDataByEcgRecord later compares against to decide whether to download
        // again. If the raw file can't be read, the method returns null before saving, so on that
        // path it neither saves nor notifies.
        ecgRecord.setComplete(true);
        if (ecgRecord.getCurrentAnalyzeSize() != ecgRecord.getAmount()) {
            writeLog("error:analyzeSize != amount; " + " analyzeSize:" + ecgRecord.getCurrentAnalyzeSize()
                    + " amount:" + ecgRecord.getAmount());
        }
        String rawDataFileMd5 = Md5Util.getFileMd5(file);
        ecgRecord.setRawDataFileMd5(rawDataFileMd5);
        writeLog("analyze succeed: " + ecgRecord);
        byte[] ecgByteDatas = readFileData(file);
        if (ecgByteDatas == null) {
            writeLog("error ecgByteDatas is null ");
            return null;
        }
        // Samples are decoded from the bytes by EcgConfig and run through the native filter once.
        // The same filtered list feeds both the preview string and the cached filtered file.
        List<Integer> filterDatas = EcgAlgorithmJni.filter(EcgConfig.bytesToSamples(ecgByteDatas));
        String bestEcgData = getBestEcgDataByFile(ecgRecord, filterDatas);
        ecgRecord.setBestEcgData(bestEcgData);
        if (IS_BEAUTIFY_DATA) {
            saveFilterEctList(ecgRecord, filterDatas);
        }
        DataService.getInstance().getEcgDbManager().save(ecgRecord);
        notifyEcgAnalyzeComplete(ecgRecord);
        return ecgRecord;
    }

    /**
     * 保存过滤后的数据.
     *
     * @param ecgRecord
     * @param filterDatas
     */
    private void saveFilterEctList(final EcgRecord ecgRecord, final List<Integer> filterDatas) {
        // The filtered file lives in a directory named after the filter library version and is
        // overwritten (append false). After a version change the old files are no longer found,
        // and readEcgDetailsFile regenerates the cache from raw data.
        String filterPath = getEcgFilterFilePath(ecgRecord.getId());
        File filterFile = new File(filterPath);
        byte[] bytes = EcgConfig.samplesToBytes(filterDatas);
        FileOutputStream out = null;
        try {
            if (!filterFile.exists()) {
                filterFile.createNewFile();
            }
            out = new FileOutputStream(filterFile, false);
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            writeLog("error: saveFilterEctList fail exception:" + e.getMessage());
        } finally {
            AssetFileUtil.closeQuietly(out);
        }
    }

    /**
     * 根据文件获取最佳处理数据的int数组
     *
     * @param record
     * @param filterDatas
     * @return
     */
    @WorkerThread
    private String getBestEcgDataByFile(EcgRecord record, List<Integer> filterDatas) {
        // Picks 3 s of filtered samples as a preview. It normally takes the window starting 10 s
        // in; if the trace is too short for that, it takes the first 3 s, or everything when there
        // is less than 3 s. The rate defaults to 250 when unset. At 250 Hz the window is 750
        // samples from index 2500, so 4000 samples give indices 2500–3249, 3000 samples give 0–749
        // and 600 samples give all 600. A null or empty list returns an empty string.
        String bestEcgData = "";
        if (IS_BEAUTIFY_DATA && filterDatas != null && filterDatas.size() > 0) {
            int rate = record.getRate();
            Logger.printDetailf("getBestEcgDataByFile", "rate " + rate);
            if (record.getRate() <= 0) {
                // 如果测量时采样率为空,默认为250
                rate = 250;
            }
            int threeSecondsLength = rate * 3;
            Logger.printDetailf("getBestEcgDataByFile", "bestLen " + threeSecondsLength);
            int startLength = rate * 10;
            List<Integer> bestDatas = new ArrayList<Integer>(threeSecondsLength);
            int filterSize = filterDatas.size();
            // The "≤" means a trace of exactly 3250 samples at 250 Hz still falls back to the
            // first 3 s.
            if (filterSize <= startLength + threeSecondsLength) {
                if (filterDatas.size() < threeSecondsLength) {
                    bestDatas.addAll(filterDatas);
                } else {
                    bestDatas.addAll(filterDatas.subList(0, threeSecondsLength));
                }
            } else {
                bestDatas.addAll(filterDatas.subList(startLength, startLength + threeSecondsLength));
            }
            bestEcgData = EcgConfig.samplesToString(bestDatas);

        }
        return bestEcgData;
    }

    /**
     * Observers registered under this key receive each record finished on this device, on the
     * logic handler; see notifyEcgAnalyzeComplete.
     */
    public void addEcgAnalyzeCompleteObserver(EcgAnalyzeObserver observer) {
        super.addObserver(OB_ECG_ANALYZE_COMPLETE, observer);
    }

    public void removeEcgAnalyzeCompleteObserver(EcgAnalyzeObserver observer) {
        super.removeObserver(OB_ECG_ANALYZE_COMPLETE, observer);
    }

    /**
     * Only disconnect and failed-connect events for the user's bound device count, matched by MAC
     * without regard to case; an empty MAC or a missing device or MAC is ignored. A running sync
     * then fails with NO_CONNECT, and a live measurement that has a delegate is either saved or
     * ended.
     */
    public void receiveDeviceState(String mac, DeviceConnectState deviceConnectState) {
        if (deviceConnectState == DeviceConnectState.CONNECTED_FAILED
                || deviceConnectState == DeviceConnectState.DISCONNECTED) {
            Device device = DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
            if (device == null || device.getMac() == null) {
                return;
            }
            if (TextUtils.isEmpty(mac)) {
                return;
            } else {
                if (!device.getMac().equalsIgnoreCase(mac)) {
                    return;
                }
            }
            if (mIEcgSyncDelegate != null) { // 同步过程未连接
                callbackSyncFail(EcgSyncState.NO_CONNECT);
            }
            if ((mEcgRealtimeMeasureDelegate != null) && isRunRealtimeMeasure) {
                disposeRealtimeEcgDeviceOffline();
            }
        }
    }

    /**
     * Starts pulling stored recordings from the band. The delegate and success count are replaced
     * before any check, so even a rejected or duplicate call replaces the previous delegate. Only
     * LSA6 devices are accepted. A call made while a request is outstanding returns with no
     * callback at all. On success the method waits 3 s for summaries before checking for
     * completion; error code 3 is reported as NO_CONNECT and any other code as SEND_FAIL.
     */
    public void syncForBleEcg(EcgSyncCallback syncDelegate) {
        mSyncSucceedCount = 0;
        mIEcgSyncDelegate = syncDelegate;
        Device device = DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
        if (device == null) {
            callbackSyncFail(EcgSyncState.NO_DEVICE);
            return;
        } else {
            Logger.printDetail(device);
            if (device.getSaleType() != SaleType.LSA6) {
                callbackSyncFail(EcgSyncState.NO_SUPPORT_DEVICE);
                return;
            }
        }

        if (isGetEcging) {
            writeLog("syncForBleEcg repeat");
            return;
        }
        isGetEcging = true;

        LsDeviceInfo deviceInfo = DeviceIdHelper.toLsDeviceInfo(device);
        DeviceSendCentre.getInstance().getEcg(deviceInfo, new RequestParsedCallback() {

            @Override
            public void onSuccess(Object arg0, LsDeviceInfo arg1) {
                isGetEcging = false;
                // Removing before posting leaves at most one pending finish check, even if success
                // is reported more than once.
                mLogicManagerHandler.removeCallbacks(mSyncWaitRunnable);
                mLogicManagerHandler.postDelayed(mSyncWaitRunnable, 3000L);
            }

            @Override
            public void onFail(int errorCode) {
                isGetEcging = false;
                if (errorCode == 3) {
                    callbackSyncFail(EcgSyncState.NO_CONNECT); // 手表未连接
                } else {
                    writeLog("getEcgForBle fail code:" + errorCode);
                    callbackSyncFail(EcgSyncState.SEND_FAIL);
                }
            }
        });

    }

    /**
     * Detaching the delegate turns pending sync callbacks into no-ops. isGetEcging isn't touched,
     * so a request still in flight keeps blocking a new sync until its band callback arrives.
     */
    public void stopSyncForBleEcg() {
        mIEcgSyncDelegate = null;
        mSyncSucceedCount = 0;
    }

    public void clearReddot() {
        EcgConfig.setRedDotShown(false);
    }

    /**
     * The flag is raised by notifyEcgAnalyzeComplete for every record finished on this device,
     * cleared by clearReddot, and stored through EcgConfig.
     */
    public boolean isShowHoneReddot() {
        boolean isShow = EcgConfig.isRedDotShown();
        return isShow;

    }

    /**
     * Delivers a terminal state on the logic handler and drops the delegate, so nothing more is
     * reported for that sync. The second null check covers a stop or another terminal callback
     * that runs between posting and running.
     */
    private void callbackSyncFail(final EcgSyncState syncState) { // 回调界面线程
        if (mIEcgSyncDelegate != null) {
            mLogicManagerHandler.post(new Runnable() {
                public void run() {
                    if (mIEcgSyncDelegate != null) {
                        mIEcgSyncDelegate.onSyncState(syncState);
                        mIEcgSyncDelegate = null;
                    }

                }
            });
        }
    }

    /**
     * Unlike callbackSyncFail it posts without checking first, and tests the delegate only when
     * the runnable runs. Success and failure therefore both end the sync by clearing the delegate.
     */
    private void callbackSyncFinish() {
        mLogicManagerHandler.post(new Runnable() {
            public void run() {
                if (mIEcgSyncDelegate != null) {
                    mIEcgSyncDelegate.onSyncSuccess();
                    mIEcgSyncDelegate = null;
                }
            }
        });
    }

    /**
     * Reads the incomplete count on the calling thread (DB executor or logic handler), then either
     * finishes the sync or posts progress as (done, done + remaining). Example: 2 finished this
     * sync and 3 still incomplete give onSyncProgress(2, 5). The success count is read only when
     * the runnable runs, so it can include completions that happened in between.
     */
    private void callbackSyncStateChange() {
        if (mIEcgSyncDelegate != null) {
            final int count = DataService.getInstance().getEcgDbManager().getIncompleteCount(getUserId());
            if (count == 0) {
                writeLog("count==0::callbackSyncFinish");
                callbackSyncFinish();
            } else {
                mLogicManagerHandler.post(new Runnable() {
                    public void run() {
                        int syncTotalCount = count + mSyncSucceedCount;
                        writeLog("onSyncEcgStateChange::" + mSyncSucceedCount + "," + syncTotalCount);
                        if (mIEcgSyncDelegate != null) {
                            mIEcgSyncDelegate.onSyncProgress(mSyncSucceedCount, syncTotalCount);
                        }
                    }
                });
            }
        }
    }

    /**
     * Chooses where a record's raw samples come from. A missing file is downloaded; a file with no
     * stored MD5 is read as it is; a file whose MD5 matches is read; a mismatch is downloaded
     * again to the same path. A null listener makes the call a no-op, and a null record fails with
     * -1. The MD5 is computed on the calling thread.
     */
    public void loadEcgDetailsDataByEcgRecord(final EcgRecord ecgRecord,
                                              final EcgDetailCallback loadListener) {

        if (loadListener == null) {
            return;
        }
        if (ecgRecord == null) {
            loadListener.onLoadFail(-1, "");
            return;
        }
        String ecgPath = getEcgFilePath(ecgRecord.getId());
        final File file = new File(ecgPath);
        if (!file.exists()) {
            downloadEcgDetailsFile(ecgRecord, ecgPath, loadListener);
        } else {
            String rawDataFileMd5 = Md5Util.getFileMd5(file);
            if (TextUtils.isEmpty(ecgRecord.getRawDataFileMd5())) {
                readEcgDetailsFile(ecgRecord, file, loadListener);
            } else {
                if (ecgRecord.getRawDataFileMd5().equals(rawDataFileMd5)) {
                    readEcgDetailsFile(ecgRecord, file, loadListener);
                } else {
                    downloadEcgDetailsFile(ecgRecord, ecgPath, loadListener);
                }
            }
        }
    }

    /**
     * 从文件读取陪测量信号.
     *
     * @param bit
     * @param loadListener
     */
    public void readEcgDetailsFile(final EcgBit bit,
                                   final EcgDetailCallback loadListener) {
        // Reads one bit file on the file thread and builds details from the bit's id, start time
        // and device. A missing or unreadable file fails with -3, and the listener is called on
        // the logic handler in both cases.
        mEcgFileHandler.post(new Runnable() {

            @Override
            public void run() {
                File file = new File(bit.getEcgFilePath());
                if (file.exists()) {
                    final byte[] dataByes = readFileData(file);
                    if (dataByes == null) {
                        callbackLoadEcgDetailsFail(-3, "", loadListener);
                    } else {
                        final EcgDetailsData ecgDetailsData = buildEcgDetailsData(bit, dataByes);
                        mLogicManagerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.onLoadSuccess(ecgDetailsData);
                            }
                        });
                    }
                } else {
                    callbackLoadEcgDetailsFail(-3, "", loadListener);
                }
            }
        });
    }

    /**
     * 读取气泡测量文件.
     *
     * @param filePath
     * @param loadListener
     */
    public void readEcgDetailsFile(final String filePath, final EcgDetailCallback loadListener) {
        // Loads any sample file by path with no record metadata. The samples are decoded but not
        // filtered, and a missing or unreadable file fails with -3.
        mEcgFileHandler.post(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                if (file.exists()) {
                    final byte[] dataBytes = readFileData(file);
                    if (dataBytes == null) {
                        callbackLoadEcgDetailsFail(-3, "", loadListener);
                    } else {
                        final EcgDetailsData ecgDetailsData = buildEcgDetailsData(null, dataBytes, true);

                        mLogicManagerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.onLoadSuccess(ecgDetailsData);
                            }
                        });
                    }
                } else {
                    callbackLoadEcgDetailsFail(-3, "", loadListener);
                }
            }
        });
    }

    /**
     * 封装心电详情模块.
     */
    private EcgDetailsData buildEcgDetailsData(EcgBit bit, final byte[] dataByes) {
        // The bit must be non-null. With beautify on, data keeps the raw bytes while the int list
        // holds filtered samples.
        EcgDetailsData detailsData = new EcgDetailsData();
        detailsData.setRecordId(bit.getId());
        detailsData.setMeasureTime(bit.getStartTime());
        detailsData.setDeviceId(bit.getDeviceId());
        detailsData.setData(dataByes);
        if (IS_BEAUTIFY_DATA) {
            List<Integer> filterDatas = EcgAlgorithmJni.filter(EcgConfig.bytesToSamples(dataByes));
            detailsData.setDataIntList(filterDatas);
        }
        detailsData.setUserId(CalroviaApplication.getLoginUserId2());
        return detailsData;
    }

    /**
     * 封装心电详情模块.
     */
    private EcgDetailsData buildEcgDetailsData(EcgRecord ecgRecord, final byte[] dataByes, boolean isHaveFilter) {
        // Only decodes bytes into samples and does not filter them; callers filter afterwards when
        // they need to. A null record leaves id, time and device unset.
        EcgDetailsData detailsData = new EcgDetailsData();
        if (ecgRecord != null) {
            detailsData.setRecordId(ecgRecord.getId());
            detailsData.setMeasureTime(ecgRecord.getMeasureTime());
            detailsData.setDeviceId(ecgRecord.getDeviceId());
        }
        detailsData.setData(dataByes);
        List<Integer> filterDatas = EcgConfig.bytesToSamples(dataByes);
        detailsData.setDataIntList(filterDatas);

        detailsData.setUserId(CalroviaApplication.getLoginUserId2());
        return detailsData;
    }

    /**
     * 从服务器下载详情文件.
     *
     * @param ecgRecord
     * @param filePath
     * @param loadListener
     */
    private void downloadEcgDetailsFile(final EcgRecord ecgRecord, final String filePath,
                                        final EcgDetailCallback loadListener) {
        // Downloads into the local raw path and then reads it as a local file, which also rebuilds
        // the filtered cache if it is missing. These listener calls are made directly rather than
        // posted to the logic handler.
        LogicServices.getInstance().getFileManager()
                .downloadFile(ecgRecord.getRawDataUrl(), filePath, new FileDownloadListener() {

                    @Override
                    public void onDownloadStart() {

                    }

                    @Override
                    public void onDownloading(long downLoadCount, long total) {

                    }

                    @Override
                    public void onDownloadSuccess(String savePath) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            readEcgDetailsFile(ecgRecord, file, loadListener);
                        } else {
                            loadListener.onLoadFail(-2, "");
                        }
                    }

                    @Override
                    public void onDownloadFailed(String url, int errorCode) {
                        // The listener receives the downloader's code and the URL. Any partial
                        // file is then removed, so the next load sees no file and downloads again
                        // instead of failing the MD5 check.
                        loadListener.onLoadFail(errorCode, url);
                        try {
                            File file = new File(filePath);
                            file.delete();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDownloadCancel() {

                    }

                });
    }

    /**
     * Prefers the cached filtered file for the current filter version; its bytes are already
     * filtered, so they are only decoded. Otherwise it reads the raw file, filters it once and
     * writes the cache, so only the first load of a record pays the filter cost. Either way the
     * listener is called on the logic handler.
     */
    private void readEcgDetailsFile(final EcgRecord ecgRecord, final File rawFile,
                                    final EcgDetailCallback loadListener) {
        mEcgFileHandler.post(new Runnable() {
            @Override
            public void run() {
                File filterFile = new File(getEcgFilterFilePath(ecgRecord.getId()));
                if (filterFile.exists()) {
                    byte[] dataByes = readFileData(filterFile);
                    if (dataByes == null) {
                        callbackLoadEcgDetailsFail(-3, "", loadListener);
                    } else {
                        final EcgDetailsData ecgDetailsData = buildEcgDetailsData(ecgRecord, dataByes, false);
                        mLogicManagerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.onLoadSuccess(ecgDetailsData);
                            }
                        });
                    }
                } else {
                    byte[] rawByes = readFileData(rawFile);
                    if (rawByes == null) {
                        callbackLoadEcgDetailsFail(-3, "", loadListener);
                    } else {
                        final EcgDetailsData ecgDetailsData = buildEcgDetailsData(ecgRecord, rawByes, true);
                        ecgDetailsData.setDataIntList(EcgAlgorithmJni.filter(ecgDetailsData.getDataIntList()));
                        saveFilterEctList(ecgRecord, ecgDetailsData.getDataIntList());
                        mLogicManagerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.onLoadSuccess(ecgDetailsData);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Writes raw and filtered samples side by side as "raw:filtered" lines in the log directory,
     * overwriting any earlier file. Raw values beyond the filtered list's length are written
     * alone: 3 raw and 2 filtered give "a:x", "b:y", "c".
     */
    public void writeFilterLog(String fileName, List<Integer> datas, List<Integer> fdatas) {
        File file = new File(StorageConfig.getLogDir() + "/" + fileName + ".txt");
        FileWriter write = null;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            write = new FileWriter(file, false);
            for (int i = 0; i < datas.size(); i++) {
                int d = datas.get(i);
                if (i <= fdatas.size() - 1) {
                    write.write(d + ":" + fdatas.get(i) + "\n");
                } else {
                    write.write(d + "\n");
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamCloseUtil.close(write, null);
        }

    }

    /**
     * The buffer is sized from available() and filled until read returns 0 or -1. The result is
     * null only when opening or reading throws, for example on a missing file; an empty file
     * yields an empty array.
     */
    @WorkerThread
    private byte[] readFileData(File rawFile) {
        FileInputStream in = null;
        byte[] dataByes = null;
        try {
            in = new FileInputStream(rawFile);
            dataByes = new byte[in.available()];
            while (in.read(dataByes) > 0) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("error:read file data fail:" + e.getMessage());
        } finally {
            AssetFileUtil.closeQuietly(in);
        }
        return dataByes;
    }

    /**
     * Posts the failure to the logic handler, so load listeners see errors on the same thread as
     * successes even when the error is found on the file thread.
     */
    private void callbackLoadEcgDetailsFail(final int errorCode, final String msg,
                                            final EcgDetailCallback loadListener) {
        mLogicManagerHandler.post(new Runnable() {
            @Override
            public void run() {
                loadListener.onLoadFail(errorCode, msg);
            }
        });
    }

    /**
     * Queries on the read-DB executor and hands the list to the callback on the logic handler; the
     * other local loaders below follow the same pattern.
     */
    public void loadEcgRecordListByLocal(final EcgRecordListCallback callback) {
        executeReadDbTask(new Runnable() {
            @Override
            public void run() {
                final List<EcgRecord> list = DataService.getInstance().getEcgDbManager().queryByUserId(
                        CalroviaApplication.getLoginUserId2());
                mLogicManagerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(list);
                    }
                });
            }
        });
    }

    /**
     * Lists the bit rows of one unlimited measurement. The ecgId is the device id followed by the
     * session ID, as built in saveBigRealtimeEcg.
     */
    public void loadEcgBitByLocal(final String ecgId, final EcgBitListCallback callback) {
        executeReadDbTask(new Runnable() {
            @Override
            public void run() {
                final List<EcgBit> list = DataService.getInstance().getEcgBitDbManager().queryByEcgId(ecgId);
                mLogicManagerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(list);
                    }
                });
            }
        });
    }

    public void loadEcgRecordListByLocal(final int start, final int limit,
                                         final EcgRecordListCallback callback) {
        executeReadDbTask(new Runnable() {
            @Override
            public void run() {
                final List<EcgRecord> list = DataService.getInstance().getEcgDbManager()
                        .queryPage(CalroviaApplication.getLoginUserId2(), start, limit);
                mLogicManagerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(list);
                    }
                });
            }
        });
    }

    /**
     * Requests records newer than the stored mark (direction 1). On first use both the new and
     * history marks start 3 days back: now − 259,200,000 ms. processSuccessResponse then advances
     * the mark to the server's ts.
     */
    public void syncEcgRecordNewByService(EcgDataListener listener) {
        // 本地记录同步的时间
        long last = EcgConfig.getSyncNewTime();
        // 第一次操作, 默认同步最近3天的数据
        if (last == 0) { // 一天：86400000 // 三天
            last = System.currentTimeMillis() - 86400000L * 3;
            EcgConfig.setSyncNewTime(last);
            EcgConfig.setSyncHistoryTime(last);
        }
        SyncEcgRecordForServiceRequest request = new SyncEcgRecordForServiceRequest(last, getUserId(), 1);
        sendRequest(request, listener);
    }

    /**
     * An empty or null page is reported as failure -11 with a "no more data" message rather than
     * as an empty success.
     */
    public void loadMore(int start, int limit, final EcgLoadListener listener) {

        loadEcgRecordListByLocal(start, limit, new EcgRecordListCallback() {

            @Override
            public void onLoaded(List<EcgRecord> t) {
                if (t == null || t.size() == 0) {
                    listener.onLoadFailed(-11, "没有更多数据");
                } else {
                    listener.onRecordsLoaded(t);
                }
            }
        });

    }

    /**
     * Pages backwards from the history mark (direction 0). When the mark equals the server's
     * first-record timestamp, history is exhausted: the listener gets null and no request is sent.
     * The nonzero test keeps two unset marks from counting as exhausted. On first use the history
     * mark starts at now and the new mark 3 days earlier.
     */
    public void syncEcgRecordHistoryByService(EcgDataListener listener) {
        long firstSyncTime = EcgConfig.getSyncFirstTime();
        long lastSyncTime = EcgConfig.getSyncHistoryTime();
        if (lastSyncTime != 0 && lastSyncTime == firstSyncTime) {
            if (listener != null) {
                listener.onRecordsSynced(null);
            }
            return;
        }
        long last = lastSyncTime;
        if (last == 0) {
            last = System.currentTimeMillis();
            EcgConfig.setSyncNewTime(last - 86400000L * 3);
            EcgConfig.setSyncHistoryTime(last);
        }
        SyncEcgRecordForServiceRequest request = new SyncEcgRecordForServiceRequest(last, getUserId(), 0);
        sendRequest(request, listener);

    }

    public long getUserId() {
        return CalroviaApplication.getLoginUserId2();
    }

    /**
     * Each successful upload chains the next one. After the first upload the counter climbs 1 to 9
     * with further uploads, and the call that reaches 10 returns, so a chain holds 10 uploads.
     * Because only an empty queue resets the counter, a later run that starts from 10 or more
     * stops after one record.
     */
    private void continueUploadEcgRecord() {
        continueUploadCount++;
        if (continueUploadCount >= 10) {
            return;
        }
        uploadEcgRecord();
    }

    /**
     * Uploads one pending record per pass. A record with no remote URL first has its raw file
     * uploaded and the URL saved, then the record request is sent; a record that already has a URL
     * goes straight to the record request. The server reply arrives in processSuccessResponse or
     * processFailResponse, which clear isUploading.
     */
    public void uploadEcgRecord() {
        if (isUploading) {
            return;
        }
        isUploading = true;
        executeReadDbTask(new Runnable() {
            @Override
            public void run() {
                List<EcgRecord> list = DataService.getInstance().getEcgDbManager().queryNotUploaded(getUserId(), 1);
                if (list.size() > 0) {
                    final EcgRecord ecgRecord = list.get(0);
                    if (TextUtils.isEmpty(ecgRecord.getRawDataUrl())) {
                        uploadEcgFile(ecgRecord, new FileUploadListener() {
                            @Override
                            public void onUploadSuccess(String path, String remote) {
                                ecgRecord.setRawDataUrl(remote);
                                DataService.getInstance().getEcgDbManager().save(ecgRecord);
                                UploadEcgRecordRequest request = new UploadEcgRecordRequest(ecgRecord);
                                sendRequest(request, null, ecgRecord.getId());
                            }

                            @Override
                            public void onUploadFailed(String url, int errorCode) {
                                isUploading = false;
                                // 9999 is the code uploadEcgFile reports when the raw file is
                                // missing; such a record is flagged deleted and saved.
                                if (9999 == errorCode) {// 文件已丢失
                                    ecgRecord.setDeleted(true);
                                    DataService.getInstance().getEcgDbManager().save(ecgRecord);
                                }

                            }
                        });
                    } else {
                        UploadEcgRecordRequest request = new UploadEcgRecordRequest(ecgRecord);
                        sendRequest(request, null, ecgRecord.getId());

                    }
                } else {
                    continueUploadCount = 0;
                    isUploading = false;
                }
            }
        });
    }

    /**
     * Reports 9999 synchronously when the raw file is missing instead of calling the file manager.
     */
    public void uploadEcgFile(EcgRecord ecgRecord, final FileUploadListener listener) {

        String ecgPath = getEcgFilePath(ecgRecord.getId());
        File file = new File(ecgPath);
        if (!file.exists()) {
            listener.onUploadFailed("", 9999);
            return;
        }
        LogicServices.getInstance().getFileManager().upload(ecgPath, listener);
    }

    /**
     * Deletes only on this device; no request to the server is sent from here.
     */
    public void deleteEcgRecord(final EcgRecord ecgRecord, final EcgDeleteCallback callback) {
        if (ecgRecord == null) {
            if (callback != null) {
                callback.onDeleteFail(-1, "");
            }
            return;
        }
        localDelete(ecgRecord.getId(), callback);
    }

    public void localDelete(final String id, final EcgDeleteCallback callback) {
        executeWriteDbTask(new Runnable() {
            @Override
            public void run() {
                // del from local db
                EcgRecord ecgRecord = DataService.getInstance().getEcgDbManager().findById(id);
                // Unlimited-measurement records (ecgType 1) also own bit rows and a bit directory
                // keyed by bitId, which are removed before the record row. A record that is
                // missing or of any other type only has its row deleted by id.
                if (ecgRecord == null || ecgRecord.getEcgType() != 1) {
                    DataService.getInstance().getEcgDbManager().deleteById(id);
                } else {
                    DataService.getInstance().getEcgBitDbManager().deleteByEcgId(ecgRecord.getBitId());
                    deleteDirWihtFile(getEcgBitFileDir(ecgRecord.getBitId()));
                    DataService.getInstance().getEcgDbManager().deleteById(id);
                }
                if (callback != null) {
                    mLogicManagerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDeleteSuccess();
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries on the calling thread and returns the earliest record, or null when there is none.
     */
    @Nullable
    public EcgRecord getFirstEcgRecord() {
        List<EcgRecord> data = DataService.getInstance().getEcgDbManager().queryEarliest(getUserId());
        if (data != null && data.size() > 0) {
            return data.get(0);
        }
        return null;
    }

    @Override
    protected void processSuccessResponse(final BaseResponse protocolResponse,
                                          final LogicCallback callback, String actionName, Intent intent) {
        // Routes server replies by request type. For uploads, the records are marked uploaded and
        // saved, then isUploading is released and the next upload chained on the logic handler.
        // For syncs, the mark for that direction moves to ts and firstTs is stored for the
        // end-of-history check, and records are saved before the listener sees them. For deletes,
        // the local copy is removed and then confirmed.
        super.processSuccessResponse(protocolResponse, callback, actionName, intent);
        if (protocolResponse.getmRequest() instanceof UploadEcgRecordRequest) {
            final List<EcgRecord> records = ((UploadEcgRecordRequest) protocolResponse.getmRequest())
                    .getEcgRecords();
            for (EcgRecord ecgRecord : records) {
                ecgRecord.setIsUpload(true);
            }
            executeWriteDbTask(new Runnable() {
                @Override
                public void run() {
                    DataService.getInstance().getEcgDbManager().saveAll(records);
                    mLogicManagerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isUploading = false;
                            continueUploadEcgRecord();
                        }
                    });
                }
            });
        } else if (protocolResponse.getmRequest() instanceof SyncEcgRecordForServiceRequest) {
            SyncEcgRecordForServiceResponse syncEcgRecordForServiceResponse = (SyncEcgRecordForServiceResponse) protocolResponse;
            SyncEcgRecordForServiceRequest syncEcgRecordForServiceRequest = (SyncEcgRecordForServiceRequest) protocolResponse
                    .getmRequest();
            if (syncEcgRecordForServiceRequest.getDirection() == 0) {
                EcgConfig.setSyncHistoryTime(syncEcgRecordForServiceResponse.getTs());
            } else if (1 == syncEcgRecordForServiceRequest.getDirection()) {
                EcgConfig.setSyncNewTime(syncEcgRecordForServiceResponse.getTs());
            }
            EcgConfig.setSyncFirstTime(syncEcgRecordForServiceResponse.getFirstTs());
            final List<EcgRecord> records = syncEcgRecordForServiceResponse.getEcgRecords();
            if (records != null && records.size() > 0) {
                executeWriteDbTask(new Runnable() {
                    @Override
                    public void run() {
                        DataService.getInstance().getEcgDbManager().saveAll(records);
                        if (callback != null) {
                            mLogicManagerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((EcgDataListener) callback).onRecordsSynced(records);
                                }
                            });

                        }
                    }
                });
            } else {
                // With no records the listener is called directly on the response thread instead
                // of being posted.
                if (callback != null) {
                    ((EcgDataListener) callback).onRecordsSynced(null);
                }
            }
        } else if (protocolResponse.getmRequest() instanceof DelEcgRecordRequest) {

            // Same cleanup as localDelete, run after the server has confirmed the delete; the
            // callback is then cast to EcgDeleteCallback.
            final String recordId = ((DelEcgRecordRequest) protocolResponse.getmRequest())
                    .getRecordId();
            executeWriteDbTask(new Runnable() {
                @Override
                public void run() {
                    EcgRecord ecgRecord = DataService.getInstance().getEcgDbManager().findById(recordId);
                    if (ecgRecord == null || ecgRecord.getEcgType() != 1) {
                        DataService.getInstance().getEcgDbManager().deleteById(recordId);
                    } else {
                        DataService.getInstance().getEcgBitDbManager().deleteByEcgId(ecgRecord.getBitId());
                        deleteDirWihtFile(getEcgBitFileDir(ecgRecord.getBitId()));
                        DataService.getInstance().getEcgDbManager().deleteById(recordId);
                    }
                    if (callback != null) {
                        mLogicManagerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((EcgDeleteCallback) callback).onDeleteSuccess();
                            }
                        });

                    }
                }
            });
        }

    }

    /**
     * 清除删除测量文件.
     *
     * @param file
     */
    public static void deleteDirWihtFile(File file) {
        // Recursively empties and removes a directory. A null, missing or non-directory argument
        // does nothing.
        if (file == null || !file.exists() || !file.isDirectory())
            return;
        for (File cFile : file.listFiles()) {
            if (cFile.isFile()) {
                cFile.delete();
            } else if (cFile.isDirectory()) {
                deleteDirWihtFile(cFile);
            }
        }
        file.delete();
    }

    @Override
    protected void processFailResponse(BaseResponse protocolResponse,
                                       LogicCallback callback, String actionName, Intent intent) {
        // An upload failure only releases isUploading, so the record stays pending for the next
        // uploadEcgRecord pass. Sync and delete failures reach the listener with the server's code
        // and message, on the calling thread.
        super.processFailResponse(protocolResponse, callback, actionName, intent);
        if (protocolResponse.getmRequest() instanceof UploadEcgRecordRequest) {
            isUploading = false;
        } else if (protocolResponse.getmRequest() instanceof SyncEcgRecordForServiceRequest) {
            if (callback != null) {
                ((EcgDataListener) callback).onSyncFailed(protocolResponse.getErrorCode(), protocolResponse.getErrorMsg());
            }
        } else if (protocolResponse.getmRequest() instanceof DelEcgRecordRequest) {
            if (callback != null) {
                ((EcgDeleteCallback) callback).onDeleteFail(protocolResponse.getErrorCode(),
                        protocolResponse.getErrorMsg());
            }
        }
    }

    private void notifyEcgAnalyzeComplete(final EcgRecord ecgRecord) {
        // Runs on the caller's thread: it counts the record toward sync progress and raises the
        // red dot. The posted part then updates sync progress if a sync is running, notifies
        // analyze observers and starts an upload. Observers under this key are cast to
        // EcgAnalyzeObserver, so only that type may be registered here.
        mSyncSucceedCount++;

        EcgConfig.setRedDotShown(true);
        mLogicManagerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIEcgSyncDelegate != null) {
                    callbackSyncStateChange();
                }

                List arrayList = getObservers(OB_ECG_ANALYZE_COMPLETE);
                if (arrayList != null && arrayList.size() > 0) {
                    for (Object observer : arrayList) {
                        if (observer != null) {
                            ((EcgAnalyzeObserver) observer).onRecordSynced(ecgRecord);
                        }
                    }
                }
                // The saved record (from the band or a live measurement) goes up to the cloud.
                uploadEcgRecord();
            }
        });

    }

    /**
     * Filtered files are stored as /ecg/<filter version>/<record id> under the app files
     * directory, and the directory is created when missing.
     */
    private String getEcgFilterFilePath(final String fileName) {
        String absolutePath = CalroviaApplication.getInstance().getFilesDir()
                .getAbsolutePath();
        String localPath = absolutePath + "/ecg/" + EcgAlgorithmJni.getVersion();
        File portraitDir = new File(localPath);
        if (!portraitDir.exists()) {
            portraitDir.mkdirs();
        }
        return portraitDir + File.separator + fileName;
    }

    /**
     * Scratch files for default-mode sessions are named by session ID under /ecg/realtime; each is
     * deleted once it has been copied into a record file.
     */
    private String getEcgRealtimeFilePath(final String fileName) {
        String absolutePath = CalroviaApplication.getInstance().getFilesDir().getAbsolutePath();
        String localPath = absolutePath + "/ecg/realtime";
        File portraitDir = new File(localPath);
        if (!portraitDir.exists()) {
            portraitDir.mkdirs();
        }
        return portraitDir + File.separator + fileName;
    }

    /**
     * Bit files for one unlimited measurement share /ecg/realtimebit/<ecgId>/, so the whole
     * measurement can be removed as one directory.
     */
    public static String getEcgBitFilePath(String ecgId, final String fileName) {
        String absolutePath = CalroviaApplication.getInstance().getFilesDir().getAbsolutePath();
        String localPath = absolutePath + "/ecg/realtimebit/" + ecgId;
        File portraitDir = new File(localPath);
        if (!portraitDir.exists()) {
            portraitDir.mkdirs();
        }
        return portraitDir + File.separator + fileName;
    }

    /**
     * Same directory as getEcgBitFilePath, but it isn't created, so deleteDirWihtFile can skip one
     * that is missing.
     */
    public File getEcgBitFileDir(String ecgId) {
        String absolutePath = CalroviaApplication.getInstance().getFilesDir().getAbsolutePath();
        String localPath = absolutePath + "/ecg/realtimebit/" + ecgId;
        return new File(localPath);
    }

    /**
     * Raw recording files are /ecg/<record id>; the filtered, realtime and realtimebit folders are
     * subdirectories of this directory.
     */
    private String getEcgFilePath(final String fileName) {
        String absolutePath = CalroviaApplication.getInstance().getFilesDir()
                .getAbsolutePath();
        String localPath = absolutePath + "/ecg";
        File portraitDir = new File(localPath);
        if (!portraitDir.exists()) {
            portraitDir.mkdirs();
        }

        return portraitDir + File.separator + fileName;
    }

    /**
     * Timestamps the line on the calling thread and appends it to the dated ECG log through the
     * file thread, keeping log order with file writes. In unlimited mode lines go to logcat
     * instead, so no file append happens for each packet of a long session.
     */
    public void writeLog(final String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        if (mRealtimeType == REALTIME_TYPE_NEVER_END) {
            com.calrovia.logger.Logger.d("jdoe", "writeLog: " + log);
            return;
        }
        final String txt = AppInfoProvider.getFormattedTime() + ": " + log;
        mEcgFileHandler.post(new Runnable() {
            @Override
            public void run() {
                String fileName = LSConstant.getEcgFileName();
                FileHelper.appendText(txt, fileName, AssetFileUtil.getDateTag(), "_ecg.txt");
            }
        });
    }

    /**
     * Returns queryAll's result, queried on the calling thread.
     */
    public List<EcgRecord> uploadTimeList(String uploadFileName) {
        return DataService.getInstance().getEcgDbManager().queryAll();
    }

    public void addEcgModeObserver(EcgModeObserver observer) {
        super.addObserver(OB_KEY_ECG_CHANGE, observer);
    }

    public void removeEcgModeObserve(EcgModeObserver observer) {
        super.removeObserver(OB_KEY_ECG_CHANGE, observer);
    }

    /**
     * 开启测量(无时长限制).
     *
     * @param mode
     * @param realtimeMeasureDelegate
     */
    public void startRealtimeMeasureForExhibition(int mode, EcgRealtimeCallback realtimeMeasureDelegate) {
        // Same start sequence as startRealtimeMeasure but in NEVER_END mode. It has no
        // conversation timeout, no 60 s timer, no falloff countdown and no 5 s stall check, and
        // packets go to 30-minute bit files. The session ends with a final packet, a device
        // disconnect, or interruptRealtimeMeasure.
        writeLog("startRealtimeMeasureForExhibition");
        mRealtimeType = REALTIME_TYPE_NEVER_END;
        mEcgRealtimeMeasureDelegate = realtimeMeasureDelegate;
        isRunRealtimeMeasure = true;
        // Totals are cleared before the band is switched on, so the record's amount counts only
        // this session's bytes.
        EcgRealtimePrefs.reset();
        isInterruptRealtime = false;
        mMode = mode;
        switchEcgRealTime(mMode, true);
    }

    /**
     * 开启测量(默认有60s限制).
     *
     * @param mode                    模式
     * @param realtimeMeasureDelegate 实时测量代理器
     */
    public void startRealtimeMeasure(int mode, EcgRealtimeCallback realtimeMeasureDelegate) {
        // Resets session state and asks the band to start. Status packets then arrive in
        // receiveWatchEcgRealtimeStatus and data packets in receiveWatchRealtimeEcg. The switch
        // call also arms the 20 s conversation timeout, so a band that never answers ends the
        // session with state 6 and a reset.
        writeLog("startRealtimeMeasure");
        mRealtimeType = REALTIME_TYPE_DEFAULT;
        mEcgRealtimeMeasureDelegate = realtimeMeasureDelegate;
        isRunRealtimeMeasure = true;
        EcgRealtimePrefs.reset();
        isInterruptRealtime = false;
        mMode = mode;

        switchEcgRealTime(mMode, true);

    }

    /**
     * 用户开始佩戴表带.
     */
    public void realStartMeasuring(){
        // Status 2 sets the flag and the next status 0 consumes it, so later status 0 packets
        // don't restart the 60 s timer.
        if(startSuccessFlag) {
            startRealtimeTime = System.currentTimeMillis();
            /** 60s时间定时回调. **/
            mLogicManagerHandler.postDelayed(realtimeStartTiming, REALTIME_TIME);
            startSuccessFlag = false;
        }
    }

    /**
     * The reset runs on the logic handler, so it takes effect after callbacks already queued
     * there, such as a success callback posted just before. realtimeStopTiming isn't removed, but
     * it does nothing once the running flag is false.
     */
    private void freeRealtimeEcgData() {
        mLogicManagerHandler.post(new Runnable() {
            @Override
            public void run() {
                isRunRealtimeMeasure = false;
                startRealtimeTime = 0;
                isStartFalloff = false;

                mLogicManagerHandler.removeCallbacks(realtimeStartTiming);
                mLogicManagerHandler.removeCallbacks(mFalloffTimeRunnable);
                mLogicManagerHandler.removeCallbacks(mConversationTimeOut);
                mEcgRealtimeMeasureDelegate = null;
                lastPedometerEcgData = null;
                EcgRealtimePrefs.reset();
                mEcgRealtimeMeasureDelegate = null;
            }

        });

    }

    /**
     * 更新会话超时.
     */
    private void updateConversationTime() {
        // Restarts the 20 s timer. It is called on every switch and every default-mode packet, so
        // it fires only after 20 s with neither.
        mLogicManagerHandler.removeCallbacks(mConversationTimeOut);
        mLogicManagerHandler.postDelayed(mConversationTimeOut, CONVERSATIONTIMEOUT);
    }

    /**
     * 停止此次实时心电测量.
     */
    public void interruptRealtimeMeasure() {
        // Asks the band to stop and tears the session down without building a record itself. In
        // default mode the stop re-arms the conversation timeout, and the reset posted just after
        // removes it again.
        writeLog("interruptRealtimeMeasure");
        // 停止监控ecg数据
        switchEcgRealTime(mMode, false);
        isInterruptRealtime = true;
        freeRealtimeEcgData();
    }

    /**
     * 发送测量结果给手表.
     *
     * @param type 测量结果
     */
    public void sendResult2Watch(int type) {
        // Sends the diagnosis code to the user's bound device; the outcome callbacks are ignored.
        Device device = DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
        DeviceSendCentre.getInstance().sendEcgResult(DeviceIdHelper.toLsDeviceInfo(device),
                type, new RequestParsedCallback() {
                    @Override
                    public void onSuccess(Object o, LsDeviceInfo lsDeviceInfo) {

                    }

                    @Override
                    public void onFail(int i) {

                    }
                });
    }

    /**
     * Sends start or stop to the bound LSA6 device in the given mode. Without a suitable device a
     * start reports state -1 and a stop does nothing more. In default mode every call, start or
     * stop, restarts the conversation timeout. Only a failed start is reported: code 3 as state 8
     * and any other code as state 6, each followed by a reset.
     */
    private void switchEcgRealTime(int mMode, final boolean start) {
        if (!start) {
            if (testRealtime != null) {
                // Any running tester is stopped and dropped before the device checks, so it is
                // released even when no device is bound.
                testRealtime.setRunning(false);
                testRealtime = null;
            }
        }
        Device device = DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
        if (device == null) {
            if (start) {
                callbackRealtimeState(EcgRealtimeState.build(-1));
            }
            return;
        } else {
            if (device.getSaleType() != SaleType.LSA6) {
                if (start) {
                    callbackRealtimeState(EcgRealtimeState.build(-1));
                }
                return;
            }
        }
        if (mRealtimeType == REALTIME_TYPE_DEFAULT) {
            updateConversationTime();
        }

        LsDeviceInfo deviceInfo = DeviceIdHelper.toLsDeviceInfo(device);
        DeviceSendCentre.getInstance().switchEcg(deviceInfo, mMode, start, new RequestParsedCallback() {
            @Override
            public void onSuccess(Object o, LsDeviceInfo lsDeviceInfo) {
                writeLog("switchEcgRealTime onSuccess " + start);
                PLogUtil.i("ecg状态", "当前线程：" + Thread.currentThread() + "==>post switch onSuccess");
            }

            @Override
            public void onFail(final int errorCode) {
                writeLog("switchEcg fail:" + errorCode);
                if (start) {
                    EcgManager.this.mLogicManagerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCode == 3) {//未连接
                                callbackRealtimeState(EcgRealtimeState.build(8));
                            } else {
                                callbackRealtimeState(EcgRealtimeState.build(6));
                            }
                            freeRealtimeEcgData();

                        }
                    });
                }
            }
        });
    }

    public void receiveWatchEcgRealtimeStatus(PedometerEcgStatus pedometerEcgStatus) {
        PLogUtil.i("ecg状态", "当前线程：" + Thread.currentThread() + "是否测量中" + this.isRunRealtimeMeasure + "," + pedometerEcgStatus.status);
        // Status packets are ignored unless a measurement was started and not yet reset.
        if (!isRunRealtimeMeasure) {
            writeLog("receiveWatchEcgRealtimeStatus Don't run RealtimeMeasure");
            return;
        }
        if (pedometerEcgStatus != null) {
            EcgRealtimeState state = null;
            int status = pedometerEcgStatus.getStatus();
            // Maps band status to state codes. 0 becomes 3 and arms the 60 s timer in default
            // mode; 1 becomes 4 with the countdown value, in default mode only; 2 becomes 9 and
            // records a start; 3 becomes 2, 4 becomes 1 and 5 becomes 5. Any other status reports
            // nothing.
            switch (status) {
                case 0:
                    /** 60s时间定时回调. **/
                    if(mRealtimeType == REALTIME_TYPE_DEFAULT) {
                        realStartMeasuring();
                    }
                    state = EcgRealtimeState.build(3);
                    break;
                //脱落
                case 1:
                    /** ecg脱落5s后倒数停止 **/
                    if (mRealtimeType == REALTIME_TYPE_DEFAULT) {
                        // The countdown restarts from 5 each time, so repeated falloff statuses
                        // keep pushing the stop back.
                        startFalloffTimeOut();
                        state = EcgRealtimeState.build(4,
                                String.valueOf(mFalloffCount));
                    }

                    break;
                case 2:
                    startSuccessFlag = true;
                    state = EcgRealtimeState.build(9);
                    break;

                case 3:
                    state = EcgRealtimeState.build(2);
                    break;

                case 4:
                    state = EcgRealtimeState.build(1);
                    break;
                case 5:
                    state = EcgRealtimeState.build(5);
                    break;
                default:
                    break;
            }

            /* 非脱落状态下取消脱落倒数 */
            if (pedometerEcgStatus.getStatus() != 1) {
                // Any status other than 1 cancels a running countdown; a falloff in unlimited mode
                // never started one.
                cancelFalloffTimeOut();
            }

            if (state != null) {
                callbackRealtimeState(state);
            }

        }
    }

    /**
     * 返回心电实时测量状态回调.
     *
     * @param state
     */
    private void callbackRealtimeState(final EcgRealtimeState state) {
        // Calls the delegate directly when already on the main thread. Otherwise it posts the call
        // and checks the delegate again, since a reset may clear it before the runnable runs. A
        // null state or a missing delegate is only logged.
        if (state == null || mEcgRealtimeMeasureDelegate == null) {
            writeLog(mEcgRealtimeMeasureDelegate + " " + state);
            return;
        }
        writeLog("callbackRealtimeState:" + state.getType());
        if (SystemUtil.isMainThread()) {
            mEcgRealtimeMeasureDelegate.onRealtimeState(state);
        } else {
            mLogicManagerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEcgRealtimeMeasureDelegate != null) {
                        mEcgRealtimeMeasureDelegate.onRealtimeState(state);
                    }
                }
            });
        }
    }

    private void startFalloffTimeOut() {
        mFalloffCount = FALLOFF_MAX_COUNT;
        isStartFalloff = true;
        // Removing before posting keeps a single tick chain even when falloff is reported again
        // mid-countdown.
        mLogicManagerHandler.removeCallbacks(mFalloffTimeRunnable);
        mLogicManagerHandler.postDelayed(mFalloffTimeRunnable, 1000);
    }

    private void cancelFalloffTimeOut() {
        isStartFalloff = false;
        mLogicManagerHandler.removeCallbacks(mFalloffTimeRunnable);
    }

    /**
     * 收到手表返回的心电实时测量包.
     *
     * @param pedometerEcgData
     */
    public void receiveWatchRealtimeEcg(final PedometerEcgData pedometerEcgData) {
        // Handles one live packet. In default mode it restarts the 20 s and 5 s timers; it always
        // adds the packet's bytes to the session total, keeps the packet as the newest, forwards
        // decoded samples to the delegate on the logic handler, and queues the bytes for the
        // scratch file or bit file. A null packet does nothing.
        if (pedometerEcgData != null) {
            if (mRealtimeType == REALTIME_TYPE_DEFAULT) {
                updateConversationTime();
            }
            EcgRealtimePrefs.setLastId(pedometerEcgData.getID());
            EcgRealtimePrefs.addAmount(pedometerEcgData.getDataSource().length);
            lastPedometerEcgData = pedometerEcgData;

            // A packet whose ID equals its utc opens a new session, which restarts the byte count
            // and the mStartTime origin used for bit numbering.
            if (pedometerEcgData.getID() == pedometerEcgData.getUtc()) {
                mEcgBitPoints = 0;
                mStartTime = System.currentTimeMillis();
            }
            mEcgBitPoints += pedometerEcgData.getDataSource().length;
            if (mRealtimeType == REALTIME_TYPE_DEFAULT) {
                mLogicManagerHandler.removeCallbacks(realtimeStopTiming);
                /** 5s内无新数据则主动结束. **/
                mLogicManagerHandler.postDelayed(realtimeStopTiming, 5 * 1000);
            }

            final EcgRealtimeData realtimeData = new EcgRealtimeData();
            realtimeData.setHeart(pedometerEcgData.getHeart());
            realtimeData.setDataIntList(EcgConfig.bytesToSamples(pedometerEcgData.getDataSource()));
            realtimeData.setEcgRate(pedometerEcgData.getEcgRate());
            realtimeData.setDataSource(pedometerEcgData.getDataSource());
            realtimeData.setUtc(pedometerEcgData.getUtc());
            writeLog("RealtimeEcg:Id:" + pedometerEcgData.getID() + " utc" + pedometerEcgData.getUtc() + " rc:"
                    + pedometerEcgData.getRemainCount());

            mLogicManagerHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mEcgRealtimeMeasureDelegate != null) {
                        mEcgRealtimeMeasureDelegate.onRealtimeData(realtimeData);
                    }
                }
            });
            if (mRealtimeType == REALTIME_TYPE_DEFAULT) {
                saveRealtimeEcg(pedometerEcgData);
            } else if (mRealtimeType == REALTIME_TYPE_NEVER_END) {
                saveBigRealtimeEcg(pedometerEcgData, mEcgBitPoints);
            }
        }
    }

    private void saveBigRealtimeEcg(final PedometerEcgData data, final long points) {
        saveBigRealtimeEcg(data, points, true);
    }

    private void saveBigRealtimeEcg(final PedometerEcgData data, final long points, final boolean writeData) {
        mEcgFileHandler.post(new Runnable() {
            @Override
            public void run() {
                // Picks the 30-minute bit from the packet's utc and appends the bytes on the file
                // thread; writeData false skips the write on the forced-close path. Example:
                // mStartTime 1,000,000 ms gives 1000 s, so utc 2900 falls in bit (2900−1000)/1800
                // = 1 and utc 2799 in bit 0. All bits of a session share ecgId, the device id
                // followed by the session ID.
                long startSecond = mStartTime / 1000;
                long utc = data.getUtc();
                int bitSerialNo = (int) ((utc - startSecond) / BITECGDURATION);
                String ecgId = data.getDeviceId() + data.getID();
                String bitPath = makeRealtimeBitFile(ecgId, data.getDeviceId(), data.getID(), bitSerialNo);
                File file = new File(bitPath);
                FileOutputStream out = null;
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    out = new FileOutputStream(file, true);
                    if (writeData) {
                        out.write(data.getDataSource());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    writeLog("error: saveRealtimeEcg fail exception:" + e.getMessage());
                } finally {
                    AssetFileUtil.closeQuietly(out);
                }
                // A packet opening a newer bit closes the previous bit at the time reached by the
                // bytes before this packet, and creates the row for the new bit. Any other packet
                // with remainCount ≤ 0 closes the current bit, creating its row if missing, resets
                // the serial, and builds the record from the first bit.
                if (mLastBitSerialNo < bitSerialNo) {
                    // The packet's own length is subtracted so the boundary falls at the end of
                    // the previous packet rather than the end of this one.
                    long pointsBefor = points - data.getDataSource().length;
                    if (bitSerialNo > 0) {
                        EcgBit lastBit = DataService.getInstance().getEcgBitDbManager().findBySerialNo(ecgId, bitSerialNo - 1);
                        if (lastBit != null) {
                            lastBit.setEndTime(data.getPonitsEndTime(mStartTime, pointsBefor));
                            DataService.getInstance().getEcgBitDbManager().save(lastBit);
                        }
                    }
                    EcgBit currentBit = new EcgBit();
                    currentBit.setEcgId(ecgId);
                    currentBit.setDeviceId(data.getDeviceId());
                    currentBit.setBitSerialNo(bitSerialNo);
                    currentBit.setStartTime(data.getPonitsEndTime(mStartTime, pointsBefor));
                    currentBit.setEcgFilePath(bitPath);
                    currentBit.setId(data.getDeviceId() + data.getID() + bitSerialNo);
                    mLastBitSerialNo = bitSerialNo;
                    DataService.getInstance().getEcgBitDbManager().save(currentBit);
                } else {
                    if (data.getRemainCount() <= 0) {
                        EcgBit bit = DataService.getInstance().getEcgBitDbManager().findBySerialNo(ecgId, bitSerialNo);
                        long endTime = data.getPonitsEndTime(mStartTime, points);
                        if (bit != null) {
                            bit.setEndTime(endTime);
                        } else {
                            bit = new EcgBit();
                            bit.setEcgId(ecgId);
                            bit.setDeviceId(data.getDeviceId());
                            bit.setBitSerialNo(bitSerialNo);
                            bit.setStartTime(utc * 1000);
                            bit.setEndTime(endTime);
                            bit.setEcgFilePath(bitPath);
                            bit.setId(data.getDeviceId() + data.getID() + bitSerialNo);
                        }
                        mLastBitSerialNo = -1;
                        DataService.getInstance().getEcgBitDbManager().save(bit);
                        EcgBit ecgBit = DataService.getInstance().getEcgBitDbManager().findFirst(ecgId);
                        createBigEcgRecord(ecgBit, data, mStartTime, endTime);
                        mEcgBitPoints = 0;
                    }
                }
            }
        });
    }

    private void createBigEcgRecord(final EcgBit firstBit, PedometerEcgData data, long measureTime, long endTime) {
        if (data != null && firstBit != null) {
            // A first bit shorter than 30 s (its end minus start, in seconds) reports state 6,
            // deletes that bit file and resets without creating a record.
            if (Math.abs((firstBit.getEndTime() - firstBit.getStartTime()) / 1000) < VALID_REALTIME) {
                mLogicManagerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackRealtimeState(EcgRealtimeState.build(6));
                        new File(firstBit.getEcgFilePath()).delete();
                        freeRealtimeEcgData();
                    }
                });
                return;
            }
            // The record copies the first bit's file into its raw file, takes amount from the
            // session total, and gets ecgType 1 with bitId, so a delete also removes the bit rows
            // and directory. It then goes through the same completion path as other recordings;
            // the delegate receives the result and the band receives the diagnosis.
            EcgRecord ecgRecord = new EcgRecord();
            ecgRecord.setUserId(CalroviaApplication.getLoginUserId2());
            ecgRecord.setId(DeviceInfoProvider.generateId());
            ecgRecord.setAmount(EcgRealtimePrefs.getAmount());
            ecgRecord.setCurrentAnalyzeSize(EcgRealtimePrefs.getAmount());
            ecgRecord.setDataSource(2);
            ecgRecord.setDeviceId(data.getDeviceId());
            ecgRecord.setAvgHeartRate(Math.min(data.getHeart(), 200));
            ecgRecord.setMeasureTime(measureTime);
            ecgRecord.setEndTime(endTime);
            // Live sessions carry no heart age or HRV: min(150, 0) and min(0, 200) both evaluate
            // to 0.
            ecgRecord.setHeartAge(Math.min(150, 0));
            ecgRecord.setComplete(false);
            ecgRecord.setCreated(System.currentTimeMillis());
            ecgRecord.setHrv(Math.min(0, 200));
            ecgRecord.setRate(data.getEcgRate());
            ecgRecord.setBitId(firstBit.getEcgId());
            ecgRecord.setEcgType(1);
            File bitFile = new File(firstBit.getEcgFilePath());
            File file = new File(getEcgFilePath(ecgRecord.getId()));
            FileOutputStream out = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                out = new FileOutputStream(file, true);
                byte[] realByes = readFileData(bitFile);
                out.write(realByes);
            } catch (IOException e) {
                e.printStackTrace();
                writeLog("error: createEcgRecordByRealtimeEcg fail exception:" + e.getMessage());
            } finally {
                AssetFileUtil.closeQuietly(out);
            }
            saveAnalyzeCompleteEcgRecord(ecgRecord, bitFile);
            final EcgRecord ecgFinalRecord = ecgRecord;
            mLogicManagerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEcgRealtimeMeasureDelegate != null) {
                        writeLog("onEcgMeasureSucceed:" + ecgFinalRecord);
                        sendEcgResult2Watch(ecgFinalRecord.getDiagnosis());
                        mEcgRealtimeMeasureDelegate.onMeasureSucceed(ecgFinalRecord);
                        freeRealtimeEcgData();
                    }
                }
            });

        } else {
            // A missing packet or first bit row ends the session with state 6 and a reset.
            mLogicManagerHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbackRealtimeState(EcgRealtimeState.build(6));
                    freeRealtimeEcgData();
                }
            });
        }
    }

    private String makeRealtimeBitFile(String ecgId, String deviceMac, long startTime, int serialNo) {
        // Concatenates the MAC (empty if missing), the session start and the serial number with no
        // separator; "AA", 500 and 2 give "AA5002".
        String filePathName = (TextUtils.isEmpty(deviceMac) ? "" : deviceMac) + startTime + serialNo;
        return getEcgBitFilePath(ecgId, filePathName);
    }

    private void disposeRealtimeEcgDeviceOffline() {
        writeLog("Device Offline ");
        // A session covering under 30 s (utc − ID of the last packet) reports state 8 and resets,
        // as does a session with no packet yet. Example: ID 100 and utc 125 give 25 s, which is
        // too short. A longer session is saved from the data received so far.
        if (lastPedometerEcgData != null) {
            if (Math.abs(lastPedometerEcgData.getUtc() - lastPedometerEcgData.getID()) < VALID_REALTIME) {
                mLogicManagerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackRealtimeState(EcgRealtimeState.build(8));
                        freeRealtimeEcgData();
                    }
                });
                return;
            } else {
                createEcgRecordByRealtimeEcg(lastPedometerEcgData);
            }

        } else {
            mLogicManagerHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbackRealtimeState(EcgRealtimeState.build(8));
                    freeRealtimeEcgData();
                }
            });
        }
    }

    private void saveRealtimeEcg(final PedometerEcgData data) {
        // write to file
        mEcgFileHandler.post(new Runnable() {
            @Override
            public void run() {
                // Default-mode packets append to one scratch file per session ID on the file
                // thread. The packet with remainCount ≤ 0 then builds the record on that same
                // thread, after its own bytes are written.
                String ecgPath = getEcgRealtimeFilePath(String.valueOf(data.getID()));
                File file = new File(ecgPath);
                FileOutputStream out = null;
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    out = new FileOutputStream(file, true);
                    out.write(data.getDataSource());
                } catch (IOException e) {
                    e.printStackTrace();
                    writeLog("error: saveRealtimeEcg fail exception:" + e.getMessage());
                } finally {
                    AssetFileUtil.closeQuietly(out);
                }
                if (data.getRemainCount() <= 0) { // 表带结束传输
                    createEcgRecordByRealtimeEcg(data);
                }
            }
        });
    }

    private void createEcgRecordByRealtimeEcg(final PedometerEcgData data) {
        // A null packet, which happens when a timeout fires before any data arrived, ends with
        // state 6 and a reset.
        if (data == null) {
            mLogicManagerHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbackRealtimeState(EcgRealtimeState.build(6));
                    freeRealtimeEcgData();
                }
            });
            return;
        }
        if (mRealtimeType == REALTIME_TYPE_NEVER_END) {
            // Forcing remainCount to 0 sends an unlimited session down the closing branch of
            // saveBigRealtimeEcg without writing the packet's bytes a second time.
            data.setRemainCount(0);
            saveBigRealtimeEcg(data, mEcgBitPoints, false);
            return;
        }
        // Sessions shorter than 30 s end with state 6 and no record. Otherwise the scratch file is
        // copied into the record file, and measure and end times come from the packet's ID and utc
        // in seconds: ID 1000 and utc 1065 give 65 s, stored as 1,000,000 and 1,065,000 ms.
        if (Math.abs(data.getUtc() - data.getID()) < VALID_REALTIME) {
            mLogicManagerHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbackRealtimeState(EcgRealtimeState.build(6));
                    freeRealtimeEcgData();
                }
            });
            return;
        }

        final EcgRecord ecgRecord = new EcgRecord();
        ecgRecord.setUserId(CalroviaApplication.getLoginUserId2());
        ecgRecord.setId(DeviceInfoProvider.generateId());

        String ecgPath = getEcgRealtimeFilePath(String.valueOf(data.getID()));
        File file = new File(ecgPath);
        File recordFile = new File(getEcgFilePath(ecgRecord.getId()));
        FileOutputStream out = null;
        try {
            if (!recordFile.exists()) {
                recordFile.createNewFile();
            }
            out = new FileOutputStream(recordFile, true);
            byte[] realByes = readFileData(file);
            if (realByes == null) {
                writeLog("error: createEcgRecordByRealtimeEcg session data not readable");
                // The empty record file created above is removed so no raw file remains without a
                // record row.
                recordFile.delete();
                mLogicManagerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackRealtimeState(EcgRealtimeState.build(6));
                        freeRealtimeEcgData();
                    }
                });
                return;
            }
            out.write(realByes);
            // Deleting the scratch file means a second call for the same session finds nothing to
            // read and ends with state 6 instead of building a duplicate record.
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            writeLog("error: createEcgRecordByRealtimeEcg fail exception:" + e.getMessage());
        } finally {
            AssetFileUtil.closeQuietly(out);
        }

        // The session total from EcgRealtimePrefs becomes both amount and analyze size, so the
        // size check in saveAnalyzeCompleteEcgRecord compares equal values here.
        ecgRecord.setAmount(EcgRealtimePrefs.getAmount());
        ecgRecord.setCurrentAnalyzeSize(EcgRealtimePrefs.getAmount());
        ecgRecord.setDataSource(2);
        ecgRecord.setDeviceId(data.getDeviceId());
        ecgRecord.setAvgHeartRate(Math.min(data.getHeart(), 200));
        ecgRecord.setMeasureTime(data.getID() * 1000L);
        ecgRecord.setEndTime(data.getUtc() * 1000L);
        ecgRecord.setHeartAge(Math.min(150, 0));
        ecgRecord.setComplete(false);
        ecgRecord.setCreated(System.currentTimeMillis());
        ecgRecord.setHrv(Math.min(0, 200));
        ecgRecord.setRate(data.getEcgRate());
        saveAnalyzeCompleteEcgRecord(ecgRecord, recordFile);
        mLogicManagerHandler.post(new Runnable() {

            @Override
            public void run() {
                // With no delegate (interrupted or already reset), the watch result and the reset
                // are skipped, though the record has already been saved and announced to
                // observers.
                if (mEcgRealtimeMeasureDelegate != null) {
                    writeLog("onEcgMeasureSucceed:" + ecgRecord);
                    sendEcgResult2Watch(ecgRecord.getDiagnosis());
                    mEcgRealtimeMeasureDelegate.onMeasureSucceed(ecgRecord);
                    freeRealtimeEcgData();
                }
            }
        });
    }

    private void sendEcgResult2Watch(int diagnosis) {
        // Routes through the EcgManager held by LogicServices.
        LogicServices.getInstance().getEcgManager().sendResult2Watch(diagnosis);
    }

}
