/*
 * Drives the ECG activities and the home fragment under Robolectric against a FakeA6Band and
 * LogicTestCloud, and checks the results through the screens' views, private fields and the local
 * database. Every test starts from setUp's logged-in user with a paired, advertising band, and
 * uses the EcgManager shared by LogicServices. Stored recordings are placed on the band before a
 * screen opens, and the screen's sync pulls them in. Live data is fed straight into EcgManager as
 * status and packet objects. Because syncing, uploading and loading run asynchronously, the tests
 * poll with LogicTestCloud.waitFor instead of asserting right away.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.stub.device.FakeA6Band;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.db.DataService;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.ecg.EcgConfig;
import gz.calrovia.lsecg.logic.ecg.EcgManager;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.ui.view.pinnedheaderlistview.PinnedHeaderListView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The ECG screens with the A6 band stand-in and the cloud stand-in: the list syncs the band's
 * stored recordings by pull-to-refresh and groups them by day; a record's detail shows its
 * average heart rate and 3 s strip; the chart shows the samples; the PDF report holds the
 * record's figures; delete removes it from the list and the store; a missing raw file is fetched
 * from the server; the 60 s live screen ends in a new record; the continuous screen writes
 * 30-minute segment files.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EcgScreensTest {
    /**
     * The address the FakeA6Band advertises under.
     */
    private static final String BAND_MAC = "C1:A6:00:00:00:1E";
    /**
     * Samples per second, shared by the band records, the live packets and wave.
     */
    private static final int RATE = 250;
    private static final long DAY1 = 1_700_000_000L;
    /**
     * Two days after DAY1, so the two records always fall into separate day sections of the list.
     */
    private static final long DAY2 = DAY1 + 2 * 24 * 3600;

    private FakeA6Band band;
    private long userId;
    private String deviceId;
    /**
     * Fetched once per test from LogicServices; tearDown reads its private isUploading flag.
     */
    private EcgManager ecg;

    /**
     * The cloud starts and Bluetooth permissions, adapter and LE feature are set up before the BLE
     * manager is initialised.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogicTestCloud.start();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The nanoTime suffix gives every test a fresh user, so records from an earlier test do
        // not show up in this one's lists.
        userId = Long.parseLong(LogicTestCloud.login("ecgui-" + System.nanoTime()).getUserId());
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
        // Stops the device manager and waits for the band to disconnect before shutting it down.
        DeviceManager.getInstance().stopDeviceManager();
        LogicTestCloud.waitFor(() -> !band.isConnected());
        band.shutdown();
        LogicTestCloud.settle();
    }

    @Test
    @Config(qualifiers = "zh") // sharing is offered in Chinese only (CalroviaApplication.isDeviceSyncEnabled)
    public void storedRecordingsSyncShowDetailChartPdfDeleteAndRefetch() throws Exception {
        // Each band record holds 16 seconds of samples whose R peaks match the stated heart rate.
        band.addEcgRecord(new FakeA6Band.EcgRecord(DAY1, 72, 45, 33, RATE, wave(16 * RATE, 72)));
        band.addEcgRecord(new FakeA6Band.EcgRecord(DAY2, 90, 45, 33, RATE, wave(16 * RATE, 90)));
        ActivityController<ECGMainActivity> main = Robolectric.buildActivity(ECGMainActivity.class).setup();
        ECGMainActivity list = main.get();

        // the screen starts the band sync: both recordings come from the band into the day-grouped list
        final List<EcgRecord> shown = ReflectionHelpers.getField(list, "records");
        // The sync runs in the background, so the test polls until both records reach the list.
        LogicTestCloud.waitFor(() -> shown.size() == 2);
        EcgRecordAdapter adapter = ReflectionHelpers.getField(list, "adapter");
        // Two sections, one for each day, because DAY1 and DAY2 are two days apart.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(adapter, "sections")).size());
        // After the sync, the band holds no stored records.
        assertEquals(0, band.getStoredRecordCount());
        EcgRecord record = adapter.getSectionItem(0, 0);
        assertEquals(DAY2 * 1000, record.getMeasureTime()); // newest first

        // detail: the heart rate computed from the samples and the 3 s strip
        ECGDetailsActivity details = Robolectric.buildActivity(ECGDetailsActivity.class,
                ECGDetailsActivity.newIntent(list, record)).setup().get();
        // The newest record was made at 90 bpm, so the detail screen must show 90.
        int bpm = Integer.parseInt(((TextView) details.findViewById(R.id.tv_hr)).getText().toString());
        assertEquals(90, bpm);
        // The strip is 3 seconds at 250 Hz, which is 750 samples.
        assertEquals(3 * RATE, record.getBestEcgDataList().size());

        // chart: all the samples, zoom and invert
        ECGChartActivity chart = Robolectric.buildActivity(ECGChartActivity.class,
                ECGChartActivity.createIntent(list, record, true)).setup().get();
        final ECGChartView2 chartView = chart.findViewById(R.id.chartView);
        // The chart loads its samples asynchronously; a seek maximum above 0 means they are in
        // place.
        LogicTestCloud.waitFor(() -> chartView.getProgressMax() > 0);
        int atTwo = chartView.getProgressMax();
        chartView.setxZoom(4);
        // A higher zoom fits fewer samples on screen, so the seek range grows.
        assertTrue(chartView.getProgressMax() > atTwo);

        // the detail's header button: after the confirm, the PDF report is made and shared; its
        // text holds the record's figures
        details.findViewById(R.id.layout_right).performClick();
        clickDialogButton(details.getString(R.string.common_submit));
        LogicTestCloud.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        // The started activity wraps the send intent in EXTRA_INTENT, in the way a chooser intent
        // does.
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        android.net.Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the shared PDF back through the content resolver and extracts its text with
        // PDFBox.
        try (PDDocument doc = PDDocument.load(details.getContentResolver().openInputStream(pdf))) {
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains(String.valueOf(record.getAvgHeartRate())));
            assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(R.string.ecg_pdf_name)));
        }

        // a record whose raw file is gone is fetched from the server when the chart opens
        LogicTestCloud.waitFor(() -> DataService.getInstance().getEcgDbManager().queryNotUploaded(userId, 1).isEmpty());
        EcgRecord older = adapter.getSectionItem(1, 0);
        // Raw samples are stored at files/ecg/<record id>.
        File raw = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ecg/" + older.getId());
        assertTrue(raw.delete());
        ECGChartActivity refetched = Robolectric.buildActivity(ECGChartActivity.class,
                ECGChartActivity.createIntent(list, DataService.getInstance().getEcgDbManager().findById(older.getId()), true)).setup().get();
        final ECGChartView2 refetchedView = refetched.findViewById(R.id.chartView);
        LogicTestCloud.waitFor(() -> refetchedView.getProgressMax() > 0);
        // Opening the chart brought the raw file back.
        assertTrue(raw.exists());

        // delete from the detail screen: gone from the store and, back on the list, from the list
        details.findViewById(R.id.tv_delete).performClick();
        clickDialogButton(details.getString(R.string.common_submit));
        LogicTestCloud.waitFor(details::isFinishing);
        assertNull(DataService.getInstance().getEcgDbManager().findById(record.getId()));
        Intent result = shadowOf(details).getResultIntent();
        // -1 is Activity.RESULT_OK.
        shadowOf(list).callOnActivityResult(100, -1, result); // the list's request code for the detail screen
        assertEquals(1, shown.size());
        // Only the older record is left.
        assertTrue(!shown.contains(record));
    }

    @Test
    public void homeTabSyncsTheBandStopsRefreshingUploadsAndANewPhoneGetsTheRecordsBack() {
        band.addEcgRecord(new FakeA6Band.EcgRecord(DAY1, 72, 45, 33, RATE, wave(16 * RATE, 72)));
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivityNew> main = Robolectric.buildActivity(MainActivityNew.class,
                MainActivityNew.newIntent(app, false)).setup();
        // The ECG list is the first fragment of the main activity.
        EcgMainFragment home = (EcgMainFragment) main.get().fragments[0];
        PinnedHeaderListView list = home.getView().findViewById(R.id.swipeMenuXListView);
        final List<EcgRecord> shown = ReflectionHelpers.getField(home, "records");

        // the tab opens refreshing: the band's record comes in, the refresh stops, the record goes up
        LogicTestCloud.waitFor(() -> shown.size() == 1 && !(boolean) ReflectionHelpers.getField(list, "refreshing"));
        LogicTestCloud.waitFor(() -> DataService.getInstance().getEcgDbManager().queryNotUploaded(userId, 1).isEmpty());
        // After the upload, the stored record carries a raw data URL.
        assertNotNull(DataService.getInstance().getEcgDbManager().findById(shown.get(0).getId()).getRawDataUrl());

        // pull again: a newer recording comes in and goes up too
        band.addEcgRecord(new FakeA6Band.EcgRecord(DAY2, 90, 45, 33, RATE, wave(16 * RATE, 90)));
        // Down at y 10, move to y 400, up: a 390 px downward drag that triggers pull-to-refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh flag is already set when the ACTION_UP dispatch returns.
        assertTrue((boolean) ReflectionHelpers.getField(list, "refreshing"));
        LogicTestCloud.waitFor(() -> shown.size() == 2 && !(boolean) ReflectionHelpers.getField(list, "refreshing"));
        LogicTestCloud.waitFor(() -> DataService.getInstance().getEcgDbManager().queryNotUploaded(userId, 1).isEmpty());

        // load more runs (no refresh holds it) and ends: the store has no page past the two shown
        final TextView loadMore = ReflectionHelpers.getField(list, "loadMoreView");
        loadMore.performClick();
        // The footer shows "Loading..." while the next page loads, and different text once it is
        // done.
        assertEquals("Loading...", loadMore.getText().toString());
        LogicTestCloud.waitFor(() -> !"Loading...".contentEquals(loadMore.getText()));

        // a phone without local records (nor sync cursor) gets both back from the cloud on the home tab
        List<EcgRecord> synced = new ArrayList<>(shown);
        for (EcgRecord record : synced) {
            DataService.getInstance().getEcgDbManager().deleteById(record.getId());
        }
        // Clears the ECG preferences for this user, which hold the sync cursor, so the next sync
        // starts from nothing.
        app.getSharedPreferences("EcgCfg" + userId, 0).edit().clear().commit();
        MainActivityNew again = Robolectric.buildActivity(MainActivityNew.class, MainActivityNew.newIntent(app, false)).setup().get();
        final List<EcgRecord> back = ReflectionHelpers.getField(again.fragments[0], "records");
        LogicTestCloud.waitFor(() -> back.size() == 2);
        // containsAll compares with EcgRecord's equals.
        assertTrue(back.containsAll(synced));
        assertEquals(2, DataService.getInstance().getEcgDbManager().queryByUserId(userId).size());
    }

    @Test
    public void liveMeasurementRunsSixtySecondsToANewRecord() {
        ECGRealTimeActivity live = Robolectric.buildActivity(ECGRealTimeActivity.class).setup().get();
        // Packets are fed only once the screen has switched the band's ECG on.
        LogicTestCloud.waitFor(band::isEcgOn);
        // Both status values are delivered before any sample packet.
        ecg.receiveWatchEcgRealtimeStatus(status(2));
        ecg.receiveWatchEcgRealtimeStatus(status(0));
        // The session id is in seconds; the record's measure time is in milliseconds.
        long session = System.currentTimeMillis() / 1000;
        // 61 seconds of samples, one packet of 250 samples for each second from 0 to 60.
        List<Integer> samples = wave(61 * RATE, 75);
        for (int second = 0; second <= 60; second++) {
            // Every packet but the last carries remain count 1, and the last carries 0. subList
            // takes one second of samples, so second 3 gets samples 750 to 999.
            ecg.receiveWatchRealtimeEcg(packet(session, second, second == 60 ? 0 : 1, samples.subList(second * RATE, (second + 1) * RATE)));
            // Advances the main looper by one second for each packet, so the screen's timer moves
            // in step with the data.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("75", ((TextView) live.findViewById(R.id.tv_hr)).getText().toString());
        LogicTestCloud.waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(ECGDetailsActivity.class.getName(), next.getComponent().getClassName());
        EcgRecord made = (EcgRecord) next.getSerializableExtra("record");
        // The record's time is the session start converted to milliseconds.
        assertEquals(session * 1000, made.getMeasureTime());
        assertNotNull(DataService.getInstance().getEcgDbManager().findById(made.getId()));
    }

    @Test
    public void continuousRecordingWritesThirtyMinuteSegmentFiles() {
        ECGRealTimeActivity4Show show = Robolectric.buildActivity(ECGRealTimeActivity4Show.class).setup().get();
        LogicTestCloud.waitFor(band::isEcgOn);
        ecg.receiveWatchEcgRealtimeStatus(status(2));
        ecg.receiveWatchEcgRealtimeStatus(status(0));
        long session = System.currentTimeMillis() / 1000;
        // One second of samples (250) is reused for every packet.
        List<Integer> second = wave(RATE, 75);
        // the first packet, one in the first half hour, one just past it
        ecg.receiveWatchRealtimeEcg(packet(session, 0, 1, second));
        // Offsets just before and just after BITECGDURATION seconds put the packets on both sides
        // of a segment boundary.
        ecg.receiveWatchRealtimeEcg(packet(session, EcgManager.BITECGDURATION - 1, 1, second));
        ecg.receiveWatchRealtimeEcg(packet(session, EcgManager.BITECGDURATION + 1, 1, second));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The serial number is the device id followed by the session seconds, joined as strings.
        String ecgId = deviceId + session;
        // The second segment (index 1) exists only once the packet past the boundary has been
        // written.
        LogicTestCloud.waitFor(() -> DataService.getInstance().getEcgBitDbManager().findBySerialNo(ecgId, 1) != null);
        File first = new File(DataService.getInstance().getEcgBitDbManager().findBySerialNo(ecgId, 0).getEcgFilePath());
        File next = new File(DataService.getInstance().getEcgBitDbManager().findBySerialNo(ecgId, 1).getEcgFilePath());
        // The expected lengths count two bytes per sample: the first segment holds two packets (2
        // × 250 × 2 = 1000 bytes) and the next holds one (500 bytes).
        LogicTestCloud.waitFor(() -> first.length() == 2 * second.size() * 2 && next.length() == second.size() * 2);
        assertEquals("75", ((TextView) show.findViewById(R.id.tv_hr)).getText().toString());
    }

    /**
     * Acts on the most recent dialog only, and fails if it is missing or has no view with that
     * text.
     */
    private static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View button = findByText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text matches
     * exactly, or null.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A sine wave with an R peak at the given heart rate. */
    private static List<Integer> wave(int count, int bpm) {
        // Samples per beat, rounded down by integer division: 250 × 60 / 75 = 200, and 250 × 60 /
        // 90 = 166.
        int beat = RATE * 60 / bpm;
        List<Integer> samples = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // A sine of amplitude 400 with a period of about 126 samples, plus a 1200 spike at i =
            // 0 and every beat samples after it.
            samples.add((int) (400 * Math.sin(i / 20.0)) + (i % beat == 0 ? 1200 : 0));
        }
        return samples;
    }

    private PedometerEcgStatus status(int value) {
        PedometerEcgStatus status = new PedometerEcgStatus();
        status.setDeviceId(deviceId);
        status.setStatus(value);
        return status;
    }

    /**
     * ID is the session, utc is the session plus the packet's second, and the heart rate is always
     * 75; EcgConfig packs the samples into bytes.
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
