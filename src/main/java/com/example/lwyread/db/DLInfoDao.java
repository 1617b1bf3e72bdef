/*
 * Maps DLInfo objects to rows of the DLINFO table for greenDAO. createTable and dropTable manage
 * the schema, bindValues writes an entity's seven fields into statement positions 1 to 7 for
 * insert or update, and readEntity reads them back in the same column order starting at a cursor
 * offset. The id column is SQLite's row key, so an entity saved without an id gets one assigned
 * and written back through updateKeyAfterInsert.
 */
package com.example.lwyread.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DLINFO": 课件的下载记录, 主键为课程id.
 */
public class DLInfoDao extends AbstractDao<DLInfo, Long> {

    public static final String TABLENAME = "DLINFO";

    /**
     * Properties of entity DLInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is each column's ordinal; it equals the bind position
         * minus one and the cursor offset used below, so reordering columns means changing all
         * three together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CurPos = new Property(1, Long.class, "curPos", false, "CUR_POS");
        public final static Property TotalLength = new Property(2, Long.class, "totalLength", false, "TOTAL_LENGTH");
        public final static Property PkgName = new Property(3, String.class, "pkgName", false, "PKG_NAME");
        public final static Property PkgUrl = new Property(4, String.class, "pkgUrl", false, "PKG_URL");
        public final static Property StartTime = new Property(5, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property PkgVersion = new Property(6, String.class, "pkgVersion", false, "PKG_VERSION");
    }

    public DLInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid; no column is NOT NULL,
        // so every field may be stored as NULL, and with ifNotExists true an existing table is
        // left as it is.
        db.execSQL("CREATE TABLE " + constraint + "\"DLINFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"CUR_POS\" INTEGER," +
                "\"TOTAL_LENGTH\" INTEGER," +
                "\"PKG_NAME\" TEXT," +
                "\"PKG_URL\" TEXT," +
                "\"START_TIME\" INTEGER," +
                "\"PKG_VERSION\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DLINFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DLInfo entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind and
        // must reach SQL as NULL rather than as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long curPos = entity.getCurPos();
        if (curPos != null) {
            stmt.bindLong(2, curPos);
        }
        Long totalLength = entity.getTotalLength();
        if (totalLength != null) {
            stmt.bindLong(3, totalLength);
        }
        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(4, pkgName);
        }
        String pkgUrl = entity.getPkgUrl();
        if (pkgUrl != null) {
            stmt.bindString(5, pkgUrl);
        }
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            // Dates are stored as epoch milliseconds; readEntity turns them back with new
            // Date(long).
            stmt.bindLong(6, startTime.getTime());
        }
        String pkgVersion = entity.getPkgVersion();
        if (pkgVersion != null) {
            stmt.bindString(7, pkgVersion);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DLInfo entity) {
        // Wraps the platform statement so both overloads share the binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DLInfo readEntity(Cursor cursor, int offset) {
        DLInfo entity = new DLInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DLInfo entity, int offset) {
        // offset is where this entity's columns start in the cursor row, e.g. 0 for a plain query;
        // column i of DLINFO is read at offset + i.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCurPos(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTotalLength(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPkgName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPkgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStartTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setPkgVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(DLInfo entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity, so hasKey is true
        // afterwards and later saves update that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DLInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DLInfo entity) {
        // Throws on a null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
