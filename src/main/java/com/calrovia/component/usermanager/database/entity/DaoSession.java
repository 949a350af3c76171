/*
 * Builds one DAO per user entity over a shared database and makes each reachable by its getter and
 * by its entity class.
 */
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
    private final UserDao userDao;
    private final ManagedUserDao managedUserDao;

    public DaoSession(Database db) {
        // Each DAO gets its own config from the same db and is registered under its entity class,
        // so the base session can route generic calls for that class to it.
        super(db);
        subscribedUserDao = new SubscribedUserDao(new DaoConfig(db, SubscribedUserDao.class), this);
        registerDao(SubscribedUser.class, subscribedUserDao);
        userDao = new UserDao(new DaoConfig(db, UserDao.class), this);
        registerDao(User.class, userDao);
        managedUserDao = new ManagedUserDao(new DaoConfig(db, ManagedUserDao.class), this);
        registerDao(ManagedUser.class, managedUserDao);
    }

    /** Creates every table of the user database. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        SubscribedUserDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        ManagedUserDao.createTable(db, ifNotExists);
    }

    public SubscribedUserDao getSubscribedUserDao() {
        return subscribedUserDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public ManagedUserDao getManagedUserDao() {
        return managedUserDao;
    }
}
