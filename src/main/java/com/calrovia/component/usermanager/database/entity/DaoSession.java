package com.calrovia.component.usermanager.database.entity;

import com.calrovia.foundation.sqliteaccess.AbstractDaoSession;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.internal.DaoConfig;

/**
 * The DAOs of the user database. To add one: a field, a DaoConfig + construction + registerDao
 * line in the constructor, and a getter.
 */
public class DaoSession extends AbstractDaoSession {
    private final SubscribedUserDao subscribedUserDao;

    public DaoSession(Database db) {
        super(db);
        subscribedUserDao = new SubscribedUserDao(new DaoConfig(db, SubscribedUserDao.class), this);
        registerDao(SubscribedUser.class, subscribedUserDao);
    }

    /** Creates every table of the user database. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        SubscribedUserDao.createTable(db, ifNotExists);
    }

    public SubscribedUserDao getSubscribedUserDao() {
        return subscribedUserDao;
    }
}
