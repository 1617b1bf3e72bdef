/*
 * Maps History objects to rows of the HISTORY table for greenDAO: bindValues writes the seven
 * fields into statement positions 1 to 7, and readEntity reads them back in the same column order
 * from a cursor offset, either into a new object through the full constructor or into an existing
 * one through setters. The two int type columns are NOT NULL and always bound, while the text and
 * date columns are bound only when non-null. The id is assigned by SQLite on insert and copied
 * back into the entity.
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
 * DAO for table "HISTORY".
 */
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, equal to the cursor offset used in readEntity
         * and to the bind position minus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property QstType = new Property(1, int.class, "qstType", false, "QST_TYPE");
        public final static Property Source = new Property(2, String.class, "source", false, "SOURCE");
        public final static Property Target = new Property(3, String.class, "target", false, "TARGET");
        public final static Property AswType = new Property(4, int.class, "aswType", false, "ASW_TYPE");
        public final static Property Keyword = new Property(5, String.class, "keyword", false, "KEYWORD");
        public final static Property Date = new Property(6, java.util.Date.class, "date", false, "DATE");
    }

    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so each inserted entry
        // gets a larger id than any before it; the NOT NULL columns match the int fields, which
        // can't hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"QST_TYPE\" INTEGER NOT NULL ," +
                "\"SOURCE\" TEXT," +
                "\"TARGET\" TEXT," +
                "\"ASW_TYPE\" INTEGER NOT NULL ," +
                "\"KEYWORD\" TEXT," +
                "\"DATE\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // Bindings are cleared first because skipped nulls below must reach SQL as NULL, not as a
        // value left from the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally: an int field always has a value, 0 when never set.
        stmt.bindLong(2, entity.getQstType());
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(3, source);
        }
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(4, target);
        }
        stmt.bindLong(5, entity.getAswType());
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(6, keyword);
        }
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds, read back with new Date(long).
            stmt.bindLong(7, date.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Reads the int columns without null checks because the schema makes them NOT NULL; offset
        // + i is column i of HISTORY.
        History entity = new History( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // qstType
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // source
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // target
                cursor.getInt(offset + 4), // aswType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // keyword
                cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Same mapping as the constructor form above, written through setters into an entity that
        // already exists.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQstType(cursor.getInt(offset + 1));
        entity.setSource(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTarget(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAswType(cursor.getInt(offset + 4));
        entity.setKeyword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
    }

    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        // Writes the new row id into the entity so hasKey is true afterwards and later saves
        // update that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(History entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(History entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
