/*
 * Opens users.db once per process and routes every read and write through static synchronized
 * methods on its single DaoSession. The first call of any method builds the instance, creating the
 * folder, the file and any missing tables; later calls reuse it.
 */
package com.calrovia.component.usermanager.database;

import android.content.Context;

import com.calrovia.component.usermanager.database.entity.DaoSession;
import com.calrovia.component.usermanager.database.entity.ManagedUser;
import com.calrovia.component.usermanager.database.entity.ManagedUserDao;
import com.calrovia.component.usermanager.database.entity.SubscribedUser;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.database.entity.UserDao;
import com.calrovia.foundation.AppContext;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.database.StandardDatabase;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The user database (users.db): the login user's profile, the users they manage and the users
 * they subscribe to. Records deleted on the server are removed here.
 */
public class UserDbHelper {
    private static final String DB_NAME = "users.db";
    /**
     * volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile UserDbHelper instance;

    private final DaoSession daoSession;

    private UserDbHelper(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        // Creates the databases folder first, since the file cannot be opened in a folder that
        // does not exist.
        context.getDatabasePath(DB_NAME).getParentFile().mkdirs();
        Database db = new StandardDatabase(SQLiteDatabase.openOrCreateDatabase(path, null));
        // With ifNotExists true, an existing file keeps its tables and rows; only missing tables
        // are made.
        DaoSession.createAllTables(db, true);
        daoSession = new DaoSession(db);
    }

    public static UserDbHelper getInstance() {
        if (instance == null) {
            synchronized (UserDbHelper.class) {
                if (instance == null) {
                    instance = new UserDbHelper(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    private static DaoSession session() {
        return getInstance().daoSession;
    }

    /**
     * All static methods lock the class, so reads and writes of the session run one at a time.
     */
    public static synchronized void saveUser(User user) {
        session().getUserDao().insertOrReplace(user);
    }

    public static synchronized void saveUsers(List<User> users) {
        session().getUserDao().insertOrReplaceInTx(users);
    }

    public static synchronized User getUser(long id) {
        return session().getUserDao().load(id);
    }

    /** The users the manager manages and has not deleted. */
    public static synchronized List<ManagedUser> getManagedUsers(long managerId) {
        return session().getManagedUserDao().queryRaw("WHERE T.\"MANAGER_ID\"=? AND T.\"DELETED\"=0",
                String.valueOf(managerId));
    }

    /** Stores each managed user over the row for the same manager and user. */
    public static synchronized void saveManagedUsers(List<ManagedUser> managedUsers) {
        ManagedUserDao dao = session().getManagedUserDao();
        for (ManagedUser managedUser : managedUsers) {
            // Every row with this manager and user is removed, whatever its id, so duplicates
            // collapse to at most one; e.g. manager 7, user 9 flagged deleted leaves no 7/9 row at
            // all.
            List<ManagedUser> old = dao.queryRaw("WHERE T.\"MANAGER_ID\"=? AND T.\"USER_ID\"=?",
                    String.valueOf(managedUser.getManagerId()), String.valueOf(managedUser.getUserId()));
            dao.deleteInTx(old);
            if (!managedUser.getDeleted()) {
                dao.insertOrReplace(managedUser);
            }
        }
    }

    /**
     * Deleted entries are removed by id and skipped when the id is null; the rest are written in
     * one transaction, replacing any row with the same id.
     */
    public static synchronized void saveSubscribedUsers(List<SubscribedUser> subscribedUsers) {
        List<SubscribedUser> kept = new ArrayList<>();
        for (SubscribedUser subscribedUser : subscribedUsers) {
            if (subscribedUser.getDeleted()) {
                if (subscribedUser.getId() != null) {
                    session().getSubscribedUserDao().deleteByKey(subscribedUser.getId());
                }
            } else {
                kept.add(subscribedUser);
            }
        }
        session().getSubscribedUserDao().insertOrReplaceInTx(kept);
    }
}
