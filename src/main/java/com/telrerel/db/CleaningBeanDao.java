/*
 * greenDAO mapping between CleaningBean and its table. createTable builds the schema, bindValues
 * writes an entity into an insert or update statement, and readEntity rebuilds an entity from a
 * cursor row. Statement indexes count from 1 and cursor offsets from 0, both in the column order
 * of Properties, so a new column must go in the same place in all of them.
 */
package com.telrerel.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrerel.model.domain.CleaningBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 表 CLEANING_BEAN：每天一行的进/出/清洗次数，TIME 为毫秒时间戳。
 */
public class CleaningBeanDao extends AbstractDao<CleaningBean, Long> {

    public static final String TABLENAME = "CLEANING_BEAN";

    public static class Properties {
        /**
         * Ordinals match the column order in createTable and the cursor offsets in readEntity; _id
         * is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property CleanCount = new Property(2, String.class, "cleanCount", false, "CLEAN_COUNT");
        public final static Property InCount = new Property(3, String.class, "inCount", false, "IN_COUNT");
        public final static Property OutCount = new Property(4, String.class, "outCount", false, "OUT_COUNT");
    }

    public CleaningBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"CLEANING_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TIME\" INTEGER NOT NULL ," +
                "\"CLEAN_COUNT\" TEXT," +
                "\"IN_COUNT\" TEXT," +
                "\"OUT_COUNT\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, CleaningBean entity) {
        // The statement is reused, so earlier bindings are cleared and a null field stays NULL
        // instead of keeping a previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // Without an id, _id stays unbound and SQLite assigns the next AUTOINCREMENT value on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // TIME is NOT NULL, so it is always bound.
        stmt.bindLong(2, entity.getTime());
        bindString(stmt, 3, entity.getCleanCount());
        bindString(stmt, 4, entity.getInCount());
        bindString(stmt, 5, entity.getOutCount());
    }

    /**
     * A null string is left unbound, which writes NULL after clearBindings.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CleaningBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected CleaningBean readEntity(Cursor cursor, int offset) {
        CleaningBean entity = new CleaningBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, CleaningBean entity, int offset) {
        // Offsets run from offset+0 for _id to offset+4 for OUT_COUNT. Only TIME is read without a
        // null check, because its column cannot be NULL.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setCleanCount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInCount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOutCount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(CleaningBean entity, long rowId) {
        // Stores the generated row id on the entity so later updates and deletes find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(CleaningBean entity) {
        // Returns null both for a null entity and for one not yet given an id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(CleaningBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
