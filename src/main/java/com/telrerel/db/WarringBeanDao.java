/*
 * greenDAO mapping between WarringBean and its table. Statements bind fields at indexes 1 to 4 and
 * cursors read them from offset to offset+3, both in the order of Properties. The readEntity that
 * returns a new entity uses WarringBean's four-argument constructor, while the in-place one uses
 * setters, so a new column has to be added to both.
 */
package com.telrerel.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrerel.model.domain.WarringBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 表 WARRING_BEAN：报警记录，TIME 为毫秒时间戳。
 */
public class WarringBeanDao extends AbstractDao<WarringBean, Long> {

    public static final String TABLENAME = "WARRING_BEAN";

    public static class Properties {
        /**
         * Ordinals follow the column order in createTable; _id is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property ThingError = new Property(2, String.class, "thingError", false, "THING_ERROR");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
    }

    public WarringBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"WARRING_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TIME\" INTEGER NOT NULL ," +
                "\"THING_ERROR\" TEXT," +
                "\"REMARK\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, WarringBean entity) {
        // The statement is reused, so bindings are cleared and a null field is written as NULL
        // rather than as a previous value.
        stmt.clearBindings();
        Long id = entity.getId();
        // An absent id leaves _id unbound, so SQLite assigns it on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        if (entity.getThingError() != null) {
            stmt.bindString(3, entity.getThingError());
        }
        if (entity.getRemark() != null) {
            stmt.bindString(4, entity.getRemark());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WarringBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected WarringBean readEntity(Cursor cursor, int offset) {
        // The argument order is id, time, thing error, remark; TIME is NOT NULL, so it is read
        // without a null check.
        return new WarringBean(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected void readEntity(Cursor cursor, WarringBean entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setThingError(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(WarringBean entity, long rowId) {
        // Stores the generated row id so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(WarringBean entity) {
        // Null for a null entity and for one not yet given an id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(WarringBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
