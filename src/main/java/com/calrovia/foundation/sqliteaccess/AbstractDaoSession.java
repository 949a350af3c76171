/*
 * Maps each entity class to its DAO, so callers can insert or load an entity without naming the
 * DAO; subclasses fill the map through registerDao.
 */
package com.calrovia.foundation.sqliteaccess;

import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the DAOs of one database, one per entity class; subclasses register theirs.
 */
public abstract class AbstractDaoSession {
    private final Database db;
    private final Map<Class<?>, LSAbstractDao<?, ?>> daos = new HashMap<>();

    protected AbstractDaoSession(Database db) {
        this.db = db;
    }

    protected <T> void registerDao(Class<T> entityClass, LSAbstractDao<T, ?> dao) {
        // Registering a second DAO for the same class replaces the first.
        daos.put(entityClass, dao);
    }

    @SuppressWarnings("unchecked")
    public <T> LSAbstractDao<T, ?> getDao(Class<T> entityClass) {
        LSAbstractDao<?, ?> dao = daos.get(entityClass);
        if (dao == null) {
            throw new IllegalArgumentException("No DAO registered for " + entityClass);
        }
        return (LSAbstractDao<T, ?>) dao;
    }

    @SuppressWarnings("unchecked")
    public <T> long insert(T entity) {
        // Looks the DAO up by the entity's exact runtime class, so an instance of a subclass of a
        // registered class throws IllegalArgumentException; returns the row id that the DAO's
        // insert gives.
        return getDao((Class<T>) entity.getClass()).insert(entity);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> loadAll(Class<T> entityClass) {
        return getDao(entityClass).loadAll();
    }

    public Database getDatabase() {
        return db;
    }
}
