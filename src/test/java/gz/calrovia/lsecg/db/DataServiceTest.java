/*
 * Writes and queries rows through the three stores DataService hands out: ECG records, ECG bits
 * and splash counts. The record test saves five rows across two users and checks which rows each
 * query returns and in what order. The bit test saves numbered pieces of two measurements and
 * deletes one measurement. The splash test shows that a second save for the same user and splash
 * updates the existing row rather than adding one.
 */
package gz.calrovia.lsecg.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.logic.ecg.module.EcgBit;
import gz.calrovia.lsecg.logic.ecg.module.EcgDetailsData;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.logic.ecg.store.EcgBitManager;
import gz.calrovia.lsecg.logic.ecg.store.EcgRecordManager;
import gz.calrovia.lsecg.logic.splash.database.module.SplashControl;
import gz.calrovia.lsecg.logic.splash.manager.SplashControlDbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The app's database through the stores the ECG and splash jobs use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class DataServiceTest {

    @Before
    public void setUp() {
        // The stores are used only after AppContext holds the application, and Robolectric starts
        // each test with empty app data.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Each record is on device dev1 with an update time five above its measure time. Its best ECG
     * data is the text "1,-2,3,", which getBestEcgDataList turns into numbers (the test reads -2
     * at index 1).
     */
    private static EcgRecord record(String id, long userId, long measureTime, boolean complete, boolean upload, boolean deleted) {
        EcgRecord r = new EcgRecord();
        r.setId(id);
        r.setUserId(userId);
        r.setDeviceId("dev1");
        r.setMeasureTime(measureTime);
        r.setComplete(complete);
        r.setIsUpload(upload);
        r.setDeleted(deleted);
        r.setUpdated(measureTime + 5);
        r.setBestEcgData("1,-2,3,");
        return r;
    }

    @Test
    public void ecgRecordsAreScopedByUserStateAndTime() {
        EcgRecordManager store = DataService.getInstance().getEcgDbManager();
        store.saveAll(Arrays.asList(record("a", 1, 1000, true, false, false), record("b", 1, 3000, true, true, false),
                record("c", 1, 2000, false, false, false), record("d", 1, 4000, true, false, true),
                record("e", 2, 5000, true, false, false)));

        List<EcgRecord> done = store.queryByUserId(1);
        // For user 1, a and b are complete and not deleted, c is incomplete and d is deleted,
        // while e belongs to user 2. b (3000) comes before a (1000), so the order is newest
        // measure time first.
        assertEquals(Arrays.asList("b", "a"), ids(done)); // complete, not deleted, newest first
        assertEquals(Arrays.asList(-2), done.get(0).getBestEcgDataList().subList(1, 2));
        // User 1's complete rows, newest first, are d (4000), b (3000) and a (1000); skipping 0
        // and taking 2 gives d and b, and skipping 2 gives a. The incomplete c at 2000 never
        // appears.
        assertEquals(Arrays.asList("d", "b"), ids(store.queryPage(1, 0, 2))); // a page keeps deleted ones
        assertEquals(Arrays.asList("a"), ids(store.queryPage(1, 2, 2)));
        assertEquals(1, store.getIncompleteCount(1));
        // a is user 1's only row that is complete, not uploaded and not deleted; c is not uploaded
        // but incomplete, and d is not uploaded but deleted.
        assertEquals(Arrays.asList("a"), ids(store.queryNotUploaded(1, 5)));
        // The expected b is user 1's only uploaded row, while a has the earlier measure time.
        assertEquals(Arrays.asList("b"), ids(store.queryEarliest(1)));
        // The five update times 1005, 3005, 2005, 4005 and 5005 all differ, so the count covers
        // both users.
        assertEquals(5, store.queryAll().size()); // distinct update times of every user

        EcgDetailsData chunk = new EcgDetailsData();
        chunk.setMeasureTime(2000);
        chunk.setDeviceId("dev1");
        // The chunk's measure time 2000 and device dev1 find c for user 1, while the same time and
        // device under user 2 give null.
        assertEquals("c", store.findByDetails(chunk, 1).getId());
        assertNull(store.findByMeasureTime(2000, "dev1", 2));

        EcgRecord c = store.findById("c");
        c.setComplete(true);
        store.save(c); // replaces the row with the same id
        // Once c is saved as complete, user 1 has no incomplete rows and three complete, undeleted
        // ones: a, b and c.
        assertEquals(0, store.getIncompleteCount(1));
        assertEquals(3, store.queryByUserId(1).size());
        store.deleteById("c");
        assertNull(store.findById("c"));
    }

    @Test
    public void ecgBitsOfOneMeasurementAreFoundAndDeletedTogether() {
        EcgBitManager store = DataService.getInstance().getEcgBitDbManager();
        for (int i = 0; i < 3; i++) {
            store.save(bit("m1", i));
        }
        store.save(bit("m2", 0));
        // bit() sets the start time to the serial times 1000, so serial 2 starts at 2000.
        // findFirst gives serial 0, and serial 3 was never saved.
        assertEquals(0, store.findFirst("m1").getBitSerialNo());
        assertEquals(2000L, store.findBySerialNo("m1", 2).getStartTime());
        assertNull(store.findBySerialNo("m1", 3));
        assertEquals(3, store.queryByEcgId("m1").size());

        store.deleteByEcgId("m1");
        assertTrue(store.queryByEcgId("m1").isEmpty());
        // Deleting m1 by its ecg id leaves m2's single bit in place.
        assertEquals(1, store.queryByEcgId("m2").size());
    }

    private static EcgBit bit(String ecgId, int serial) {
        EcgBit b = new EcgBit();
        b.setId(ecgId + serial);
        b.setEcgId(ecgId);
        b.setBitSerialNo(serial);
        b.setStartTime(serial * 1000L);
        b.setEcgFilePath("/bits/" + ecgId + serial);
        return b;
    }

    @Test
    public void splashCountsKeepOneRowPerUserAndSplash() {
        SplashControlDbManager store = DataService.getInstance().getSplashDbManager();
        assertNull(store.querySplashControls(9));
        // The id is passed as null; the non-null check below shows the store assigns one.
        store.saveSplashControl(new SplashControl(null, 9, 100, 1, 10L));
        store.saveSplashControl(new SplashControl(null, 9, 100, 2, 20L)); // same user and splash
        store.saveSplashControl(new SplashControl(null, 9, 101, 1, 30L));
        // Saving null adds no row, since the count below stays at two.
        store.saveSplashControl(null);

        assertEquals(2, store.querySplashControls(9).size());
        SplashControl shown = store.querySplashControl(9, 100);
        // The second save for user 9 and splash 100 replaced count 1 and time 10 with 2 and 20.
        assertEquals(2, shown.getShowCount());
        assertEquals(20L, shown.getLastShowTime());
        assertFalse(shown.getId() == null);
        assertNull(store.querySplashControl(10, 100));
    }

    /**
     * Keeps the ids in list order, so the assertions compare the order as well as the members.
     */
    private static List<String> ids(List<EcgRecord> records) {
        String[] ids = new String[records.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = records.get(i).getId();
        }
        return Arrays.asList(ids);
    }
}
