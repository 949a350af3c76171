/*
 * Every test registers a new account the same way UserManagerTest does, builds a UserInfo for its
 * user id and a new WeightManager on it, and takes the WeightDao from the WeightDatabaseManager
 * singleton. Records are written either through the manager, which uploads, or straight to the
 * dao, which leaves them pending until uploadWeightRecord. Results are checked in the local dao
 * and on the server through getWeightRecordFormServiceById. Singletons are cleared before and
 * after each test, so every test gets databases for its own user and application.
 */
package com.calrovia.component.weightmanager.manager;

import static com.calrovia.component.usermanager.CloudTestSupport.reset;
import static com.calrovia.component.usermanager.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.usermanager.CloudTestSupport;
import com.calrovia.component.usermanager.CloudTestSupport.LoginOutcome;
import com.calrovia.component.usermanager.CloudTestSupport.Outcome;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.UserDbHelper;
import com.calrovia.component.weightmanager.UserInfo;
import com.calrovia.component.weightmanager.WeightSyncPreferences;
import com.calrovia.component.weightmanager.database.manager.WeightDao;
import com.calrovia.component.weightmanager.database.manager.WeightDatabaseManager;
import com.calrovia.component.weightmanager.database.module.WeightAverageDailyRecord;
import com.calrovia.component.weightmanager.database.module.WeightMoodRecord;
import com.calrovia.component.weightmanager.database.module.WeightRecord;
import com.calrovia.foundation.AppContext;
import com.calrovia.stub.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * WeightManager against the cloud stand-in: adding and uploading weight records, syncing them
 * back, the weight target, and daily / weekly / monthly averages of the stored records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WeightManagerTest {
    /**
     * Keeps mobiles new across tests: the first is "138000" + 20001 = "13800020001".
     */
    private static final AtomicInteger numbers = new AtomicInteger();
    private WeightManager manager;
    private UserInfo user;
    private WeightDao dao;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        CloudServer cloud = CloudTestSupport.cloud();
        reset(UserManager.class, "singleton");
        reset(UserDbHelper.class, "instance");
        // Cleared before init, so the dao taken below belongs to this test's user and application.
        reset(WeightDatabaseManager.class, "instance");
        UserManager.init(null, ServerConfig.getEnvironment());
        String mobile = "138000" + (20000 + numbers.incrementAndGet());
        Outcome sent = new Outcome();
        UserManager.getInstance().sendSmsAuthCode(mobile, "", sent);
        sent.await();
        LoginOutcome registered = new LoginOutcome();
        UserManager.getInstance().registerAccount(mobile, "pw", cloud.lastSmsCode(mobile), registered);
        // Registration has to succeed here, as the user id for every record comes from its
        // response.
        assertEquals(200, registered.await());

        user = new UserInfo(registered.response.userId, "client", 1, 175, 70, null, 80, 30);
        manager = new WeightManager();
        manager.init(user, false);
        dao = WeightDatabaseManager.getInstance().getWeightDao();
    }

    @After
    public void tearDown() throws Exception {
        // the user and weight databases of this test's users are not left open for the next test
        // class (user ids repeat across cloud stand-ins)
        reset(UserDbHelper.class, "instance");
        reset(WeightDatabaseManager.class, "instance");
    }

    /**
     * Records built here count as not yet uploaded: saved straight to the dao, they show up in
     * getUnuploadedRecords until an upload clears them.
     */
    private WeightRecord record(String id, double weight, String date) {
        WeightRecord record = new WeightRecord();
        record.setId(id);
        record.setUserId(user.getUserId());
        record.setWeight(weight);
        record.setMeasurementDate(date);
        record.setUpdated(System.currentTimeMillis());
        record.setIsUpdated(true);
        return record;
    }

    /** Records a WeightRecordCallback gets. */
    private static final class RecordOutcome implements WeightRecordCallback {
        /**
         * One reference holds whichever outcome arrives, told apart by type: the WeightRecord on
         * add success, an Integer on add failure or sync, and a "fail " + code string on onFail.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override public void onAddSuccess(WeightRecord record) { result.set(record); }
        @Override public void onAddFail(int code, String msg) { result.set(code); }
        @Override public void onSyncSuccess(int count) { result.set(count); }
        @Override public void onFail(int code, String msg) { result.set("fail " + code); }

        Object await() {
            waitFor(() -> result.get() != null);
            return result.get();
        }
    }

    /**
     * Reads records by id from the server; a failure gives an empty list, so the wait ends and the
     * size or get checks fail.
     */
    private List<WeightRecord> fromServer(String... ids) {
        AtomicReference<List<WeightRecord>> got = new AtomicReference<>();
        manager.getWeightRecordFormServiceById(0, Arrays.asList(ids), new WeightByIdsCallback() {
            @Override public void onSuccess(List<WeightRecord> records) { got.set(records); }
            @Override public void onFail(int code, String msg) { got.set(new ArrayList<WeightRecord>()); }
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void addedWeightIsStoredAndUploaded() {
        RecordOutcome added = new RecordOutcome();
        // Measurement dates use the "yyyy-MM-dd HH:mm:ss" form throughout.
        manager.addWeight(record("w1", 70.5, "2026-03-02 08:00:00"), added);
        WeightRecord saved = (WeightRecord) added.await();
        assertEquals(70.5, saved.getWeight(), 0.001);
        // Reading w1 back from the server shows the add also uploaded it.
        assertEquals(70.5, fromServer("w1").get(0).getWeight(), 0.001);
    }

    @Test
    public void addWeightOfflineKeepsTheRecordForTheBackgroundUpload() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, addWeight ends in onFail with code 3, giving "fail 3".
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        RecordOutcome added = new RecordOutcome();
        manager.addWeight(record("w2", 71, "2026-03-02 09:00:00"), added);
        assertEquals("fail 3", added.await());
        // The record is still stored locally as pending upload, within a limit of 100.
        assertEquals(1, dao.getUnuploadedRecords(user.getUserId(), 100, user).size());
    }

    @Test
    public void backgroundUploadSendsPendingRecordsAndDeletions() {
        dao.saveRecord(record("w3", 72, "2026-03-03 08:00:00"), user);
        WeightRecord deleted = record("w4", 73, "2026-03-03 09:00:00");
        // w4 is marked deleted: after the upload its local row is gone and the server returns only
        // w3 of the two ids asked for.
        deleted.setDeleted(1);
        dao.saveRecord(deleted, user);
        manager.uploadWeightRecord();
        waitFor(() -> dao.getUnuploadedRecords(user.getUserId(), 100, user).isEmpty()
                && dao.getRecordById("w4", user) == null);
        assertEquals(72, dao.getRecordById("w3", user).getWeight(), 0.001);
        assertEquals(1, fromServer("w3", "w4").size());
    }

    @Test
    public void recordsAreSyncedBackFromTheServer() {
        dao.saveRecord(record("w5", 74, "2026-03-04 08:00:00"), user);
        dao.saveRecord(record("w6", 75, "2026-03-05 08:00:00"), user);
        manager.uploadWeightRecord();
        waitFor(() -> dao.getUnuploadedRecords(user.getUserId(), 100, user).isEmpty());
        // Local rows are removed after the upload, so the sync must bring both back from the
        // server.
        dao.deleteRecords(dao.getRecords(user.getUserId(), 0, 10, user));

        RecordOutcome synced = new RecordOutcome();
        manager.syncNewWeightRecord(synced, user.getUserId());
        assertEquals(2, synced.await());
        List<WeightRecord> local = dao.getRecords(user.getUserId(), 0, 10, user);
        // Newest measurement first: w6 from 03-05 comes before w5 from 03-04.
        assertEquals("w6", local.get(0).getId());
        assertEquals(2, local.size());
    }

    @Test
    public void aMoodSavedWhileAnotherIsSentStaysPending() {
        WeightMoodRecord sent = mood("m1");
        dao.saveMoodRecord(sent);
        AtomicInteger done = new AtomicInteger();
        manager.setWeightMood(Arrays.asList(sent), done::incrementAndGet);
        // m2 is saved after setWeightMood starts sending m1 but before its callback, and must stay
        // pending while m1 stops being pending.
        dao.saveMoodRecord(mood("m2"));
        waitFor(() -> done.get() > 0);
        List<WeightMoodRecord> pending = dao.getUnuploadedMoodRecords(user.getUserId(), 100);
        assertEquals(1, pending.size());
        assertEquals("m2", pending.get(0).getId());
    }

    private WeightMoodRecord mood(String id) {
        WeightMoodRecord mood = new WeightMoodRecord();
        mood.setId(id);
        mood.setUserId(user.getUserId());
        mood.setMood(1);
        // isUpdated true is what makes the mood pending for upload.
        mood.setIsUpdated(true);
        return mood;
    }

    @Test
    public void weightTargetIsSetAndReadBack() {
        RecordOutcome added = new RecordOutcome();
        // A record of 80 is added first; the get below returns it as the origin weight.
        manager.addWeight(record("w7", 80, "2026-03-06 08:00:00"), added);
        added.await();
        AtomicReference<double[]> target = new AtomicReference<>();
        DialogManager callback = new DialogManager() {
            @Override public void onSetTargetSuccess(double weight) { target.set(new double[]{weight}); }
            // Failure codes are stored negated, so a failure cannot pass as the expected 65.
            @Override public void onSetTargetFail(int code, String msg) { target.set(new double[]{-code}); }
            @Override public void onGetTargetSuccess(double weight, double originWeight, int goal, long updated) {
                target.set(new double[]{weight, originWeight, goal, updated});
            }
            @Override public void onGetTargetFail(int code, String msg) { target.set(new double[]{-code}); }
        };
        manager.setTargetWeight(user.getUserId(), 65, callback);
        waitFor(() -> target.get() != null);
        assertEquals(65, target.get()[0], 0.001);
        // The target is also kept in WeightSyncPreferences for the user.
        assertEquals(65, WeightSyncPreferences.getTargetWeight(user.getUserId()), 0.001);

        // Cleared so the wait below ends on the get callback, not the earlier set.
        target.set(null);
        manager.getTargetWeight(user.getUserId(), callback);
        waitFor(() -> target.get() != null);
        assertEquals(65, target.get()[0], 0.001);
        assertEquals(80, target.get()[1], 0.001);
        assertEquals(1, target.get()[2], 0);
        assertTrue(target.get()[3] > 0);
    }

    @Test
    public void averagesAreComputedFromStoredRecords() {
        // Day averages skip deleted a5 (99): 03-02 gives (70 + 72) / 2 = 71, then 74 and 80,
        // newest first as 80, 74, 71.
        dao.saveRecord(record("a1", 70, "2026-03-02 08:00:00"), user);
        dao.saveRecord(record("a2", 72, "2026-03-02 20:00:00"), user);
        dao.saveRecord(record("a3", 74, "2026-03-04 08:00:00"), user);
        dao.saveRecord(record("a4", 80, "2026-04-10 08:00:00"), user);
        WeightRecord deleted = record("a5", 99, "2026-03-02 09:00:00");
        deleted.setDeleted(1);
        dao.saveRecord(deleted, user);

        assertEquals(Arrays.asList(80.0, 74.0, 71.0), weights(manager.getUserWeightAvgByDay(0, 10)));
        // The first argument is a page index: with pages of 2, page 0 is 04-10 and 03-04 and page
        // 1 is 03-02, dated at midnight.
        assertEquals("2026-03-02 00:00:00", manager.getUserWeightAvgByDay(1, 2).get(0).getMeasurementDate());
        // The three March records share one week and one month; the expected 72 is their plain
        // mean (70 + 72 + 74) / 3, not the mean 72.5 of the daily values.
        assertEquals(Arrays.asList(80.0, 72.0), weights(manager.getUserWeightAvgByWeek(0, 10)));
        assertEquals(Arrays.asList(80.0, 72.0), weights(manager.getUserWeightAvgByMonth(0, 10)));
    }

    @Test
    public void dailyAveragesAreSyncedFromTheServer() {
        // Both records fall on 03-09, so after the upload the server's daily average is (60 + 62)
        // / 2 = 61.
        dao.saveRecord(record("d1", 60, "2026-03-09 08:00:00"), user);
        dao.saveRecord(record("d2", 62, "2026-03-09 18:00:00"), user);
        manager.uploadWeightRecord();
        waitFor(() -> dao.getUnuploadedRecords(user.getUserId(), 100, user).isEmpty());

        AtomicReference<List<?>> got = new AtomicReference<>();
        // A failure also sets the reference, so the wait ends and the checks on the stored rows
        // report it.
        manager.syncDailyWeightRecord(new AverageRecordsCallback() {
            @Override public void onSuccess(List<?> records) { got.set(records); }
            @Override public void onFail(int code, String msg) { got.set(new ArrayList<>()); }
        });
        waitFor(() -> got.get() != null);
        List<WeightAverageDailyRecord> stored = manager.getWeightAverageDailyRecords(true);
        assertEquals(1, stored.size());
        assertEquals(61, stored.get(0).getWeight(), 0.001);
        assertNotNull(stored.get(0).getUpdated());
    }

    /**
     * Keeps the order of the records, which the average checks rely on.
     */
    private static List<Double> weights(List<WeightRecord> records) {
        List<Double> list = new ArrayList<>();
        for (WeightRecord r : records) list.add(r.getWeight());
        return list;
    }
}
