/*
 * Wraps a SQLite database and one table for subclasses. rawQuery keeps the result cursor, and the
 * typed getters read the cursor's current row, finding column indexes by name through a cache that
 * belongs to that cursor. Insert, update and delete go straight to the table named by tableName,
 * so database and tableName must be set before any call. Callers move the cursor onto a row before
 * reading and call closeCursor when done.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ext.StringFormatter;

import java.util.HashMap;

import app.feed.Logger;

public abstract class DatabaseHandler {
    protected String tableName;
    protected SQLiteDatabase database;
    protected Cursor cursor;
    /**
     * Maps column names to indexes for the current cursor only; setCursor drops it, so indexes
     * from an earlier query are never reused.
     */
    private HashMap<String, Integer> columnIndexCache;

    protected abstract void initialize();

    /**
     * Creates the cache on the first lookup. An unknown column makes getColumnIndexOrThrow throw
     * IllegalArgumentException, and nothing is cached.
     */
    private int getColumnIndex(String column) {
        HashMap<String, Integer> hashMap = this.columnIndexCache;
        if (hashMap == null) {
            this.columnIndexCache = new HashMap<>(10, 2.0f);
        } else {
            Integer num = hashMap.get(column);
            if (num != null) {
                return num.intValue();
            }
        }
        int columnIndexOrThrow = this.cursor.getColumnIndexOrThrow(column);
        this.columnIndexCache.put(column, Integer.valueOf(columnIndexOrThrow));
        return columnIndexOrThrow;
    }

    private void setCursor(Cursor cursor) {
        if (this.cursor != null && cursor != null) {
            Logger.MAIN.warning("DatabaseHandler with existing cursor will have cursor overwritten");
        }
        this.cursor = cursor;
        this.columnIndexCache = null;
    }

    void closeCursor() {
        Cursor cursor = this.cursor;
        if (cursor != null) {
            cursor.close();
            setCursor(null);
        }
    }

    protected int deleteRows(String whereClause, String[] whereArgs) {
        return this.database.delete(this.tableName, whereClause, whereArgs);
    }

    /**
     * Returns true only when exactly one row matched. Zero or several matches log a warning and
     * return false, although any matching rows have already been deleted.
     */
    protected boolean deleteRow(String whereClause, String[] whereArgs) {
        int delete = this.database.delete(this.tableName, whereClause, whereArgs);
        if (delete == 1) {
            return true;
        }
        Logger.MAIN.warning("FAILED TO DELETE ROW: table=%s, where=%s", this.tableName, whereClause);
        return false;
    }

    protected void rawQuery(String sql, String... selectionArgs) {
        setCursor(this.database.rawQuery(sql, selectionArgs));
    }

    protected boolean hasTable(String tableName) {
        boolean z;
        // Uses its own cursor and closes it, so the handler's current cursor is left alone.
        Cursor rawQuery = this.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        if (rawQuery.getCount() > 0) {
            z = true;
        } else {
            z = false;
        }
        rawQuery.close();
        return z;
    }

    public byte[] getBlob(String column) {
        if (!this.cursor.isNull(getColumnIndex(column))) {
            return this.cursor.getBlob(getColumnIndex(column));
        }
        return null;
    }

    /**
     * True only for the value 1, so a NULL column (read as 0) and a stored 2 both give false.
     */
    public boolean getBoolean(String column) {
        return getInt(column) == 1;
    }

    public int getInt(String column) {
        if (!this.cursor.isNull(getColumnIndex(column))) {
            return this.cursor.getInt(getColumnIndex(column));
        }
        return 0;
    }

    public String getString(String column) {
        if (!this.cursor.isNull(getColumnIndex(column))) {
            return this.cursor.getString(getColumnIndex(column));
        }
        return null;
    }

    protected int insertRow(ContentValues values) {
        long insert = this.database.insert(this.tableName, null, values);
        // SQLite's insert reports failure as -1; this is logged and then returned as the int -1.
        if (insert < 0) {
            Logger.MAIN.warning("FAILED TO INSERT ROW: table=%s, values=%s", this.tableName, values);
        }
        // Row ids above Integer.MAX_VALUE, for example 2147483648, cannot be narrowed to int, so
        // they throw instead.
        if (insert <= 2147483647L) {
            return (int) insert;
        }
        throw new IllegalArgumentException(StringFormatter.format("row id too larger for int: %d", Long.valueOf(insert)));
    }

    protected boolean updateRows(ContentValues values, String whereClause, String[] whereArgs) {
        // True only when exactly one row was updated.
        return this.database.update(this.tableName, values, whereClause, whereArgs) == 1;
    }
}
