/*
 * Maps UserRecord objects to the USER_RECORD SQLite table for greenDAO, which calls these
 * overrides when it inserts, loads or updates rows. Four places share one column order and must
 * change together: the Properties ordinals, the CREATE TABLE text, the bind indexes (ordinal plus
 * one) and the cursor offsets in readEntity. createTable must run before rows are touched. After
 * an insert, the new row id is written back into the entity.
 */
package com.renlerix.narrator.data.dbGenerate;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renlerix.narrator.data.dbBeans.UserRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_RECORD".
 */
public class UserRecordDao extends AbstractDao<UserRecord, Long> {

    public static final String TABLENAME = "USER_RECORD";

    /**
     * Properties of entity UserRecord; read by DaoConfig.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 equal the cursor offsets used in readEntity. The id maps to the "_id"
         * column and is the only property marked as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * TYPE is a primitive int over a NOT NULL column, so it is always bound and read without a
         * null check.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Userid = new Property(2, String.class, "userid", false, "USERID");
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property Usericon = new Property(4, String.class, "usericon", false, "USERICON");
        public final static Property UnionId = new Property(5, String.class, "unionId", false, "UNION_ID");
    }

    public UserRecordDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone. With false, SQLite reports an
        // error if USER_RECORD already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"USERID\" TEXT," +
                "\"USERNAME\" TEXT," +
                "\"USERICON\" TEXT," +
                "\"UNION_ID\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserRecord entity) {
        // Null fields below are skipped rather than bound, so clearing first makes their slots
        // NULL instead of keeping a value from an earlier bind.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns a fresh row id to the INTEGER
        // PRIMARY KEY on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        bindString(stmt, 3, entity.getUserid());
        bindString(stmt, 4, entity.getUsername());
        bindString(stmt, 5, entity.getUsericon());
        bindString(stmt, 6, entity.getUnionId());
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserRecord readEntity(Cursor cursor, int offset) {
        UserRecord entity = new UserRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserRecord entity, int offset) {
        // offset is where this entity's columns start in the cursor: with offset 0, _id is column
        // 0, TYPE column 1 and UNION_ID column 5. isNull turns a NULL into null rather than 0 or
        // an empty string.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setType(cursor.getInt(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsericon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnionId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserRecord entity, long rowId) {
        // Copying the new row id into the entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
