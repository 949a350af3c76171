/*
 * Opens a database file in the application's cache directory through the wcdb SQLiteDatabase,
 * wraps it in a StandardDatabase, creates the tables and takes the SubscribedUserDao from a
 * DaoSession over it before each test. One test covers insert, load and queries with conditions,
 * order and a limit; the other covers replace, update and delete on one key. Constructor arguments
 * are, in order, the id, the user id, the subscribed user id, created, updated, the upload flag
 * and the deleted flag, as the getters and queries below confirm.
 */
package com.calrovia.component.usermanager.database.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrovia.foundation.sqliteaccess.database.StandardDatabase;
import com.tencent.wcdb.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Runs on a plain Application, so only this DAO and its database are set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class SubscribedUserDaoTest {
    private SubscribedUserDao dao;

    @Before
    public void openDatabase() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "user.db");
        StandardDatabase db = new StandardDatabase(SQLiteDatabase.openOrCreateDatabase(file.getPath(), null));
        DaoSession.createAllTables(db, true);
        dao = new DaoSession(db).getSubscribedUserDao();
    }

    @Test
    public void storesAndQueriesRows() {
        Date created = new Date(1700000000000L);
        // A null id lets the insert fill the key; user 7 follows user 70 with updated 5, upload
        // flag true and deleted false.
        SubscribedUser a = new SubscribedUser(null, 7L, 70L, created, 5L, true, false);
        dao.insert(a);
        assertNotNull(a.getId()); // key set from the row id
        // Two rows go in one transaction: a second row for user 7 with updated 6 and deleted true,
        // and one for user 8.
        dao.insertInTx(Arrays.asList(new SubscribedUser(null, 7L, 71L, null, 6L, false, true),
                new SubscribedUser(null, 8L, 80L, null, 7L, false, false)));

        SubscribedUser loaded = dao.load(a.getId());
        assertEquals(Long.valueOf(70L), loaded.getSubscribedUserId());
        // The Date written is the Date read back, so created survives the round trip.
        assertEquals(created, loaded.getCreated());
        assertTrue(loaded.getUploadFlag());
        assertFalse(loaded.getDeleted());

        List<SubscribedUser> ofUser7 = dao.queryBuilder().where(SubscribedUserDao.Properties.UserId.eq(7L))
                .orderDesc(SubscribedUserDao.Properties.Updated).build().list();
        // User 8's row is left out; descending by updated puts 6 before 5, so row 71 is first, and
        // its null created stays null.
        assertEquals(2, ofUser7.size());
        assertEquals(Long.valueOf(71L), ofUser7.get(0).getSubscribedUserId());
        assertNull(ofUser7.get(0).getCreated());

        // conditions are joined by AND and booleans match as 1/0
        List<SubscribedUser> deleted = dao.queryBuilder().where(SubscribedUserDao.Properties.UserId.eq(7L),
                SubscribedUserDao.Properties.Deleted.eq(true)).limit(1).build().list();
        // limit(1) caps the result, and row 71 is in any case the only deleted row of user 7.
        assertEquals(1, deleted.size());
        assertEquals(Long.valueOf(71L), deleted.get(0).getSubscribedUserId());
    }

    @Test
    public void replaceUpdateAndDeleteKeepOneRowPerKey() {
        SubscribedUser a = new SubscribedUser(null, 1L, 10L, null, 1L, false, false);
        dao.insert(a);
        // Same key, so the row is replaced, not added: the count stays 1 and the subscribed user
        // id becomes 11.
        dao.insertOrReplace(new SubscribedUser(a.getId(), 1L, 11L, null, 2L, false, false));
        assertEquals(1, dao.count());
        assertEquals(Long.valueOf(11L), dao.load(a.getId()).getSubscribedUserId());

        // The object a still holds 10, so update writes 10 back over 11 along with deleted true.
        a.setDeleted(true);
        dao.update(a);
        assertTrue(dao.load(a.getId()).getDeleted());
        assertEquals(Long.valueOf(10L), dao.load(a.getId()).getSubscribedUserId());

        // Delete by entity removes the row, so load gives null and the table is empty.
        dao.delete(a);
        assertNull(dao.load(a.getId()));
        assertEquals(0, dao.loadAll().size());
    }
}
