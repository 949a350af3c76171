/*
 * Exercises EcgManager with a simulated A6 band and the test cloud. setUp logs in a new user per
 * test, initialises the BLE manager, pairs the band and takes the manager from LogicServices.
 * tearDown waits for any upload still running, then stops the DeviceManager and shuts the band.
 * The first test takes one band record through sync, analysis, upload, a server sync, detail
 * loading with MD5 and cache checks, and deletion. The other two feed status events and data
 * packets straight into the realtime entry points. They drive time with the main looper to cover a
 * full 60 s session and an electrode-off countdown.
 */
package gz.calrovia.lsecg.logic.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.ecgalgorithmlib.EcgAlgorithmJni;
import com.calrovia.stub.device.FakeA6Band;

import gz.calrovia.lsecg.db.DataService;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDataListener;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDeleteCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgDetailCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgRealtimeCallback;
import gz.calrovia.lsecg.logic.ecg.callback.EcgSyncCallback;
import gz.calrovia.lsecg.logic.ecg.module.EcgDetailsData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRealtimeState;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.logic.ecg.module.EcgSyncState;
import gz.calrovia.lsecg.logic.ecg.observer.EcgAnalyzeObserver;
import gz.calrovia.lsecg.utils.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ECG jobs of EcgManager with the A6 band stand-in and the cloud stand-in: records pulled from
 * the band into the store and raw files and analysed (best 3 s strip, red dot), uploaded and
 * synced back, a record's details read (local, MD5-checked, downloaded) and the record deleted;
 * a 60 s real-time measurement through its states to a new record.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EcgManagerTest {
    private static final String BAND_MAC = "C1:A6:00:00:00:0E";
    /**
     * Samples per second; wave, packet and the strip index arithmetic all use it, so 16 * RATE is
     * 16 s of signal.
     */
    private static final int RATE = 250;

    private FakeA6Band band;
    private long userId;
    /**
     * Returned by pairBand and set on every status and packet built below, so they refer to the
     * paired band.
     */
    private String deviceId;
    private EcgManager ecg;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogicTestCloud.start();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The nanoTime suffix gives each test its own user, so queryByUserId sees only that test's
        // records.
        userId = Long.parseLong(LogicTestCloud.login("ecg-" + System.nanoTime()).getUserId());
        LsBleManager.getInstance().initialize(app);
        band = new FakeA6Band(BAND_MAC, "LS-A6");
        band.advertise();
        deviceId = LogicTestCloud.pairBand(userId);
        ecg = LogicServices.getInstance().getEcgManager();
    }

    @After
    public void tearDown() {
        // a record made here goes up before the next test (the manager's upload state outlives a test)
        LogicTestCloud.waitFor(() -> !(boolean) ReflectionHelpers.getField(ecg, "isUploading"));
        DeviceManager.getInstance().stopDeviceManager();
        LogicTestCloud.waitFor(() -> !band.isConnected());
        band.shutdown();
        LogicTestCloud.settle();
    }

    /**
     * Builds a test signal: a sine of amplitude 400 with a period of about 126 samples (40π), plus
     * a 1200 spike at every multiple of RATE, one peak per second. For i = 250, sin(12.5) ≈ -0.066
     * gives -26 after truncation, plus 1200 = 1174.
     */
    private static List<Integer> wave(int count) {
        List<Integer> samples = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            samples.add((int) (400 * Math.sin(i / 20.0)) + (i % RATE == 0 ? 1200 : 0));
        }
        return samples;
    }

    @Test
    public void bandRecordIsPulledAnalysedUploadedSyncedReadAndDeleted() throws IOException {
        final List<EcgRecord> analysed = Collections.synchronizedList(new ArrayList<EcgRecord>());
        // Collects every record the manager reports as analysed.
        EcgAnalyzeObserver observer = analysed::add;
        ecg.addEcgAnalyzeCompleteObserver(observer);
        // The red dot starts off, so the later isShowHoneReddot check proves this sync turned it
        // on.
        ecg.clearReddot();
        List<Integer> samples = wave(16 * RATE);
        // The timestamp is in seconds and is stored in milliseconds; 16 s of samples at RATE; the
        // 230 is read back below as an average heart rate of 200.
        band.addEcgRecord(new FakeA6Band.EcgRecord(1_700_000_000L, 230, 45, 33, RATE, samples));

        // Progress strings, states and the final "done" are kept in arrival order; the list is
        // synchronised because callbacks can come from other threads.
        final List<Object> sync = Collections.synchronizedList(new ArrayList<>());
        ecg.syncForBleEcg(new EcgSyncCallback() {
            @Override
            public void onSyncSuccess() {
                sync.add("done");
            }

            @Override
            public void onSyncProgress(int finish, int total) {
                sync.add(finish + "/" + total);
            }

            @Override
            public void onSyncState(EcgSyncState syncState) {
                sync.add(syncState);
            }
        });
        // Once the sync reports success, the observer is removed so later analyses do not add to
        // this list.
        LogicTestCloud.waitFor(() -> sync.contains("done"));
        ecg.removeEcgAnalyzeCompleteObserver(observer);

        // pulled: one complete record, heart rate capped at 200, raw file with its MD5
        List<EcgRecord> stored = DataService.getInstance().getEcgDbManager().queryByUserId(userId);
        assertEquals(1, stored.size());
        EcgRecord record = stored.get(0);
        // Band seconds become milliseconds: 1_700_000_000 * 1000.
        assertEquals(1_700_000_000_000L, record.getMeasureTime());
        assertEquals(200, record.getAvgHeartRate());
        assertEquals(deviceId, record.getDeviceId());
        // Raw samples are kept under files/ecg/<record id> at two bytes each, so 4000 samples give
        // 8000 bytes.
        File raw = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ecg/" + record.getId());
        assertEquals(samples.size() * 2, raw.length());
        assertEquals(Md5Util.getFileMd5(raw), record.getRawDataFileMd5());
        // analysed: the best strip is the 3 s from 10 s in, filtered; the red dot is on
        List<Integer> filtered = EcgAlgorithmJni.filter(samples);
        // Indices 10*RATE..13*RATE are samples 2500 to 2749... through 3249, seconds 10 to 12 of
        // the filtered signal, rendered with the same samplesToString the manager uses.
        assertEquals(EcgConfig.samplesToString(filtered.subList(10 * RATE, 13 * RATE)), record.getBestEcgData());
        assertTrue(ecg.isShowHoneReddot());
        assertEquals(1, analysed.size());
        assertEquals(record, analysed.get(0));
        // The band keeps no copy once the record is pulled.
        assertEquals(0, band.getStoredRecordCount());

        // uploaded once analysed: the raw file goes up, then the record
        LogicTestCloud.waitFor(() -> DataService.getInstance().getEcgDbManager().queryNotUploaded(userId, 1).isEmpty());
        EcgRecord uploaded = DataService.getInstance().getEcgDbManager().findById(record.getId());
        // A raw URL on the stored record shows the file went up and its address was written back.
        assertNotNull(uploaded.getRawDataUrl());

        // synced back: a phone without the record gets it from the server
        DataService.getInstance().getEcgDbManager().deleteById(record.getId());
        final AtomicReference<List<EcgRecord>> synced = new AtomicReference<>();
        ecg.syncEcgRecordNewByService(new EcgDataListener() {
            @Override
            public void onRecordsSynced(List<EcgRecord> records) {
                synced.set(records);
            }

            @Override
            public void onSyncFailed(int errorCode, String errorMsg) {
                throw new AssertionError(errorCode + " " + errorMsg);
            }
        });
        LogicTestCloud.waitFor(() -> synced.get() != null);
        // The synced copy is matched to the original through EcgRecord equality.
        assertEquals(record, synced.get().get(0));
        EcgRecord back = DataService.getInstance().getEcgDbManager().findById(record.getId());
        assertEquals(uploaded.getRawDataUrl(), back.getRawDataUrl());

        // details: the local file; a file that fails its MD5 is downloaded again; a missing one too
        assertEquals(samples.size(), details(back).getDataIntList().size());
        // Four bytes overwrite the raw file, so its MD5 no longer matches the record's.
        try (FileOutputStream out = new FileOutputStream(raw)) {
            out.write(new byte[]{9, 9, 9, 9});
        }
        // Decoded details are also cached per algorithm version under ecg/<version>/<id>; deleting
        // that copy forces the load back to the raw file.
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ecg/" + EcgAlgorithmJni.getVersion() + "/" + record.getId());
        cache.delete();
        assertEquals(filtered, details(back).getDataIntList()); // read again from the downloaded raw file
        // The downloaded file again matches the stored MD5.
        assertEquals(Md5Util.getFileMd5(raw), back.getRawDataFileMd5());
        // With both files gone, the only source left is a download from the server.
        raw.delete();
        cache.delete();
        assertEquals(filtered, details(back).getDataIntList());

        // deleted
        final List<String> deleted = new ArrayList<>();
        // Deletion is asynchronous; the callback is awaited before the store is checked.
        ecg.deleteEcgRecord(back, new EcgDeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                deleted.add("ok");
            }

            @Override
            public void onDeleteFail(int errorCode, String errorMsg) {
                deleted.add("fail " + errorCode);
            }
        });
        LogicTestCloud.waitFor(() -> !deleted.isEmpty());
        assertEquals("ok", deleted.get(0));
        assertNull(DataService.getInstance().getEcgDbManager().findById(record.getId()));
        // A null record fails with -1, and the next assertion reads it without waiting, so this
        // failure is reported synchronously.
        ecg.deleteEcgRecord(null, new EcgDeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                deleted.add("ok");
            }

            @Override
            public void onDeleteFail(int errorCode, String errorMsg) {
                deleted.add("fail " + errorCode);
            }
        });
        assertEquals("fail -1", deleted.get(1));
    }

    /**
     * Loads details through the manager's callback and waits for either outcome; a failure stores
     * the int error code, which becomes the assertion message.
     */
    private EcgDetailsData details(EcgRecord record) {
        final AtomicReference<Object> result = new AtomicReference<>();
        ecg.loadEcgDetailsDataByEcgRecord(record, new EcgDetailCallback() {
            @Override
            public void onLoadSuccess(EcgDetailsData detailsData) {
                result.set(detailsData);
            }

            @Override
            public void onLoadFail(int errorCode, String errorMsg) {
                result.set(errorCode);
            }
        });
        LogicTestCloud.waitFor(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof EcgDetailsData);
        return (EcgDetailsData) result.get();
    }

    @Test
    public void realtimeMeasurementRunsSixtySecondsToANewRecord() {
        final List<Integer> states = new ArrayList<>();
        final List<EcgRealtimeData> data = new ArrayList<>();
        final AtomicReference<EcgRecord> made = new AtomicReference<>();
        ecg.startRealtimeMeasure(0, new EcgRealtimeCallback() {
            @Override
            public void onRealtimeState(EcgRealtimeState state) {
                states.add(state.getType());
            }

            @Override
            public void onRealtimeData(EcgRealtimeData realtimeData) {
                data.add(realtimeData);
            }

            @Override
            public void onMeasureSucceed(EcgRecord record) {
                made.set(record);
            }
        });
        // Starting a measurement switches on the band's ECG, and packets are fed only after that.
        LogicTestCloud.waitFor(band::isEcgOn);

        // the band's events as DeviceDataReceiver hands them on: started, worn, then a packet a second
        ecg.receiveWatchEcgRealtimeStatus(status(2));
        ecg.receiveWatchEcgRealtimeStatus(status(0));
        // The session id is the start time in seconds; each packet's utc is the session plus its
        // second.
        long session = System.currentTimeMillis() / 1000;
        // 61 s of samples, because seconds 0 through 60 each send one packet.
        List<Integer> samples = wave(61 * RATE);
        for (int second = 0; second <= 60; second++) {
            boolean last = second == 60;
            // remain 1 means more packets follow, and 0 on the 61st marks the end; each packet
            // holds RATE samples, so second 5 covers samples 1250 to 1499.
            ecg.receiveWatchRealtimeEcg(packet(session, second, last ? 0 : 1, samples.subList(second * RATE, (second + 1) * RATE)));
            // Advancing the main looper one second per packet lets the manager's timers run as in
            // real time.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Second 59 is the 60th packet, after which the limit has fired.
            if (second == 59) {
                // the 60 s limit switched the band off
                LogicTestCloud.waitFor(() -> !band.isEcgOn());
            }
        }
        LogicTestCloud.waitFor(() -> made.get() != null);

        assertEquals(9, (int) states.get(0)); // waiting for the wearer
        assertEquals(3, (int) states.get(1)); // measuring
        // 6 is the state the timeout test ends with, so its absence means this session ended
        // through its final packet.
        assertFalse(states.contains(6));
        // One data callback per packet, 61 in all.
        assertEquals(61, data.size());
        assertEquals(75, data.get(0).getHeart());
        // Start and end come from the first and last packet's utc, session and session + 60, in
        // ms.
        assertEquals(session * 1000, made.get().getMeasureTime());
        assertEquals((session + 60) * 1000, made.get().getEndTime());
        // The amount is in bytes: 61 * 250 = 15250 samples, 30500 bytes.
        assertEquals(samples.size() * 2, made.get().getAmount());
        assertTrue(made.get().isComplete());
        assertEquals(made.get(), DataService.getInstance().getEcgDbManager().findById(made.get().getId()));
        // The record's diagnosis is written to the band as its last ECG result.
        LogicTestCloud.waitFor(() -> band.getLastEcgResult() == made.get().getDiagnosis());
    }

    @Test
    public void electrodeOffCountsDownStopsTheBandAndAShortSessionMakesNoRecord() {
        final List<String> states = new ArrayList<>();
        ecg.startRealtimeMeasure(0, new EcgRealtimeCallback() {
            @Override
            public void onRealtimeState(EcgRealtimeState state) {
                // The state type, plus its message when present, e.g. "4:5" for state 4 with
                // message 5.
                states.add(state.getType() + (state.getMsg() == null ? "" : ":" + state.getMsg()));
            }

            @Override
            public void onRealtimeData(EcgRealtimeData realtimeData) {
            }

            @Override
            public void onMeasureSucceed(EcgRecord record) {
                throw new AssertionError("no record from 1 s");
            }
        });
        LogicTestCloud.waitFor(band::isEcgOn);
        ecg.receiveWatchEcgRealtimeStatus(status(2));
        ecg.receiveWatchEcgRealtimeStatus(status(0));
        long session = System.currentTimeMillis() / 1000;
        ecg.receiveWatchRealtimeEcg(packet(session, 0, 1, wave(RATE)));
        ecg.receiveWatchRealtimeEcg(packet(session, 1, 1, wave(RATE)));
        ecg.receiveWatchEcgRealtimeStatus(status(1)); // electrode off
        // Five one-second ticks take the countdown from 5 down to 1.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(Arrays.asList("9", "3", "4:5", "4:4", "4:3", "4:2", "4:1"), states);
        LogicTestCloud.waitFor(() -> !band.isEcgOn()); // the countdown switched the band off

        // no final packet comes: the session times out, and 1 s is too short for a record
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        LogicTestCloud.waitFor(() -> states.contains("6"));
        assertTrue(DataService.getInstance().getEcgDbManager().queryByUserId(userId).isEmpty());
    }

    /**
     * Builds a status event carrying the paired deviceId.
     */
    private PedometerEcgStatus status(int value) {
        PedometerEcgStatus status = new PedometerEcgStatus();
        status.setDeviceId(deviceId);
        status.setStatus(value);
        return status;
    }

    /**
     * Builds one second's packet: ID is the session, utc the session plus the second, and
     * remainCount 0 only on the last. Heart is fixed at 75, the value the first data callback
     * reports. Samples use EcgConfig's byte encoding.
     */
    private PedometerEcgData packet(long session, int second, int remain, List<Integer> samples) {
        PedometerEcgData data = new PedometerEcgData();
        data.setDeviceId(deviceId);
        data.setID(session);
        data.setUtc(session + second);
        data.setRemainCount(remain);
        data.setHeart(75);
        data.setEcgRate(RATE);
        data.setDataSource(EcgConfig.samplesToBytes(samples));
        return data;
    }
}
