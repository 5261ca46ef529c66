/*
 * Maps Course objects to the COURSE SQLite table for greenDAO. Properties names the eight columns
 * in order, and createTable and dropTable manage the table. bindValues writes an entity's fields
 * into a statement, and readEntity reads them back from a cursor row. All of these rely on one
 * column order, so adding or moving a field means changing the ordinals, the SQL, the bind indexes
 * and the cursor offsets together. _id is the primary key. A null _id lets SQLite assign a new
 * one, and updateKeyAfterInsert copies it back into the entity.
 */
package com.velrevex.tv.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrevex.tv.greendao.bean.Course;

/**
 * DAO for table "COURSE" (written in the form greenDAO 3's generator gives).
 */
public class CourseDao extends AbstractDao<Course, Long> {

    public static final String TABLENAME = "COURSE";

    /**
     * Properties of entity Course.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which readEntity uses as its cursor offset;
         * the true flag marks the primary key, and only _id has it.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Icon3 = new Property(4, String.class, "icon3", false, "ICON3");
        public final static Property BgUrl = new Property(5, String.class, "bgUrl", false, "BG_URL");
        public final static Property Size = new Property(6, int.class, "size", false, "SIZE");
        public final static Property CategoryId = new Property(7, String.class, "categoryId", false, "CATEGORY_ID");
    }

    public CourseDao(DaoConfig config) {
        super(config);
    }

    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the SQL becomes CREATE TABLE IF NOT EXISTS, which succeeds even when
        // the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SIZE is NOT NULL because its Java field is an int, so readEntity reads it without a null
        // check; the text columns accept null.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"ID\" TEXT," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"ICON\" TEXT," + // 3: icon
                "\"ICON3\" TEXT," + // 4: icon3
                "\"BG_URL\" TEXT," + // 5: bgUrl
                "\"SIZE\" INTEGER NOT NULL ," + // 6: size
                "\"CATEGORY_ID\" TEXT);"); // 7: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Course entity) {
        // Null fields below are skipped rather than bound, and clearing makes skipped parameters
        // read as NULL, so a value bound for an earlier entity cannot leak in.
        stmt.clearBindings();
        // Statement parameters are 1-based, so the column with ordinal n binds at n + 1; a null
        // _id stays unbound, so AUTOINCREMENT assigns a new row id.
        if (entity._id != null) {
            stmt.bindLong(1, entity._id);
        }
        bindString(stmt, 2, entity.id);
        bindString(stmt, 3, entity.name);
        bindString(stmt, 4, entity.icon);
        bindString(stmt, 5, entity.icon3);
        bindString(stmt, 6, entity.bgUrl);
        // size is always bound since an int cannot be null, matching the NOT NULL column.
        stmt.bindLong(7, entity.size);
        bindString(stmt, 8, entity.categoryId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Course entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), entity);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Course readEntity(Cursor cursor, int offset) {
        Course entity = new Course();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        // offset is where this entity's columns start in the cursor row; each field sits at offset
        // plus its Properties ordinal, e.g. categoryId at offset + 7.
        entity._id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.id = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.icon = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.icon3 = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.bgUrl = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.size = cursor.getInt(offset + 6);
        entity.categoryId = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
    }

    @Override
    protected final Long updateKeyAfterInsert(Course entity, long rowId) {
        // Gives a newly inserted entity its row id, so a later insertOrReplace of the same object
        // replaces that row instead of adding another.
        entity._id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Course entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity._id : null;
    }

    @Override
    public boolean hasKey(Course entity) {
        // An entity that was never stored or read back has a null _id and counts as keyless.
        return entity._id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
