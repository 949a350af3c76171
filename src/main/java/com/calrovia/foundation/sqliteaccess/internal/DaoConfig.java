/*
 * Gathers by reflection on a DAO class the table name and the ordered Property list, then derives
 * the column-name array and the primary-key property that LSAbstractDao uses to build its SQL.
 */
package com.calrovia.foundation.sqliteaccess.internal;

import com.calrovia.foundation.sqliteaccess.Property;
import com.calrovia.foundation.sqliteaccess.database.Database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * What a DAO needs about its table: the database, the table name (the DAO's static TABLENAME)
 * and the columns (the static Property fields of its nested Properties class, by ordinal).
 */
public final class DaoConfig {
    public final Database db;
    public final String tablename;
    public final Property[] properties;
    public final String[] allColumns;
    public final Property pkProperty;

    public DaoConfig(Database db, Class<?> daoClass) {
        this.db = db;
        try {
            // getField finds only public fields, so TABLENAME must be public static; a missing
            // field or a missing Properties class becomes an IllegalArgumentException.
            this.tablename = (String) daoClass.getField("TABLENAME").get(null);
            this.properties = readProperties(daoClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a DAO class: " + daoClass, e);
        }
        allColumns = new String[properties.length];
        Property pk = null;
        for (int i = 0; i < properties.length; i++) {
            allColumns[i] = properties[i].columnName;
            if (properties[i].primaryKey) {
                // When several properties are marked primary key, the last one in ordinal order
                // wins; when none is, pkProperty stays null.
                pk = properties[i];
            }
        }
        pkProperty = pk;
    }

    private static Property[] readProperties(Class<?> daoClass) throws ReflectiveOperationException {
        // Loading the class with initialization runs its static initializers, which creates the
        // Property objects read below.
        Class<?> holder = Class.forName(daoClass.getName() + "$Properties", true, daoClass.getClassLoader());
        int count = 0;
        for (Field f : holder.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == Property.class) {
                count++;
            }
        }
        Property[] result = new Property[count];
        // getDeclaredFields returns fields in no guaranteed order, so each Property is placed by
        // its ordinal; three fields need ordinals 0, 1 and 2, and a duplicate or an ordinal of 3
        // throws.
        for (Field f : holder.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == Property.class) {
                Property p = (Property) f.get(null);
                if (p.ordinal < 0 || p.ordinal >= count || result[p.ordinal] != null) {
                    throw new IllegalArgumentException("Bad property ordinal " + p.ordinal + " in " + daoClass);
                }
                result[p.ordinal] = p;
            }
        }
        return result;
    }
}
