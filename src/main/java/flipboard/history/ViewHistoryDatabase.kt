/*
 * Keeps read items in one SQLite table and exposes them as a ViewHistoryDao whose methods switch
 * to the IO dispatcher. Inserts write every field plus the item as JSON. All three read methods go
 * through one query builder, differing only in the type and text filters, and each row is turned
 * back into an entity by toEntity. The helper is a lazy singleton over the app context, so every
 * caller shares it.
 */
package flipboard.history

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import flipboard.service.FlipboardManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import viewhistory.ValidItemConverter
import viewhistory.ViewHistoryDao
import viewhistory.ViewHistoryEntity

/**
 * The local store of items the user has read, one row per item; reading an item again replaces
 * its row with the new time. Items are kept as their JSON payload (see [ValidItemConverter]).
 */
class ViewHistoryDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Used both for writing and for parsing, so stored JSON round-trips through the same
     * converter.
     */
    private val converter = ValidItemConverter()

    val viewHistoryDao: ViewHistoryDao = object : ViewHistoryDao {
        override suspend fun insertEntry(entry: ViewHistoryEntity): Long = withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put(COLUMN_ID, entry.entityId)
                put(COLUMN_TIME, entry.timeViewedSeconds)
                put(COLUMN_ITEM, converter.toJson(entry.validItem))
                put(COLUMN_TITLE, entry.title)
                put(COLUMN_PUBLISHER, entry.publisherName)
                put(COLUMN_DOMAIN, entry.domainName)
                put(COLUMN_TYPE, entry.type)
            }
            // The entity id is the primary key, so CONFLICT_REPLACE swaps any existing row for
            // this one; the result is the new row id, or -1 on error.
            writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }

        override suspend fun getRecentEntriesByType(maxTime: Long, includeAll: Boolean, kind: String, limit: Int): List<ViewHistoryEntity> =
            query(maxTime, includeAll, kind, limit)

        override suspend fun getRecentEntries(maxTime: Long, includeAll: Boolean, limit: Int): List<ViewHistoryEntity> =
            query(maxTime, includeAll, null, limit)

        override suspend fun searchRecentEntries(maxTime: Long, includeAll: Boolean, text: String, limit: Int): List<ViewHistoryEntity> =
            query(maxTime, includeAll, null, limit, text)
    }

    /**
     * Entries newest first. With [includeAll] the page holds the entries viewed after [maxTime]
     * (all of them from the paging source's first key); otherwise those viewed before it.
     */
    private suspend fun query(maxTime: Long, includeAll: Boolean, kind: String?, limit: Int, text: String? = null): List<ViewHistoryEntity> =
        withContext(Dispatchers.IO) {
            // Both bounds are strict: an entry viewed exactly at maxTime is returned by neither
            // form.
            val selection = StringBuilder(if (includeAll) "$COLUMN_TIME > ?" else "$COLUMN_TIME < ?")
            // Arguments bind by position, so each filter appended to selection adds its values to
            // args in the same order.
            val args = mutableListOf(maxTime.toString())
            if (kind != null) {
                selection.append(" AND $COLUMN_TYPE = ?")
                args.add(kind)
            }
            if (text != null) {
                // The typed text is matched literally: LIKE wildcards in it are escaped.
                val pattern = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
                selection.append(" AND ($COLUMN_TITLE LIKE ? ESCAPE '\\' OR $COLUMN_PUBLISHER LIKE ? ESCAPE '\\' OR $COLUMN_DOMAIN LIKE ? ESCAPE '\\')")
                // The same pattern fills the three placeholders: title, publisher and domain.
                args.add(pattern); args.add(pattern); args.add(pattern)
            }
            // Rows come newest first, capped at limit; use closes the cursor even if converting a
            // row throws.
            readableDatabase.query(
                TABLE, null, selection.toString(), args.toTypedArray(),
                null, null, "$COLUMN_TIME DESC", limit.toString()
            ).use { cursor ->
                val entries = ArrayList<ViewHistoryEntity>(cursor.count)
                while (cursor.moveToNext()) {
                    entries.add(cursor.toEntity())
                }
                entries
            }
        }

    /**
     * Id, time, item and type are NOT NULL in the table; title, publisher and domain may be null,
     * so they go through getStringOrNull.
     */
    private fun Cursor.toEntity() = ViewHistoryEntity(
        getString(getColumnIndexOrThrow(COLUMN_ID)),
        getLong(getColumnIndexOrThrow(COLUMN_TIME)),
        converter.fromJson(getString(getColumnIndexOrThrow(COLUMN_ITEM))),
        getStringOrNull(COLUMN_TITLE),
        getStringOrNull(COLUMN_PUBLISHER),
        getStringOrNull(COLUMN_DOMAIN),
        getString(getColumnIndexOrThrow(COLUMN_TYPE)),
    )

    private fun Cursor.getStringOrNull(column: String): String? {
        val index = getColumnIndexOrThrow(column)
        // Checked with isNull first, so a SQL NULL comes back as a Kotlin null.
        return if (isNull(index)) null else getString(index)
    }

    /** Deletes every entry. Blocking: callers run it on a db task. */
    fun clearEntries() {
        // A null where-clause deletes all rows; the table and its index remain.
        writableDatabase.delete(TABLE, null, null)
    }

    override fun onCreate(db: SQLiteDatabase) {
        // entity_id as primary key gives the one row per item that replace-on-insert relies on.
        db.execSQL(
            "CREATE TABLE $TABLE (" +
                "$COLUMN_ID TEXT NOT NULL PRIMARY KEY, " +
                "$COLUMN_TIME INTEGER NOT NULL, " +
                "$COLUMN_ITEM TEXT NOT NULL, " +
                "$COLUMN_TITLE TEXT, " +
                "$COLUMN_PUBLISHER TEXT, " +
                "$COLUMN_DOMAIN TEXT, " +
                "$COLUMN_TYPE TEXT NOT NULL)"
        )
        // The time index serves the range filter and the ordering that every read uses.
        db.execSQL("CREATE INDEX ${TABLE}_time ON $TABLE ($COLUMN_TIME)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change discards all history and rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    companion object {
        private const val DATABASE_NAME = "view_history.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "view_history"
        private const val COLUMN_ID = "entity_id"
        private const val COLUMN_TIME = "time_viewed_seconds"
        private const val COLUMN_ITEM = "valid_item"
        private const val COLUMN_TITLE = "title"
        private const val COLUMN_PUBLISHER = "publisher_name"
        private const val COLUMN_DOMAIN = "domain_name"
        private const val COLUMN_TYPE = "type"

        /**
         * Built on first access with the application context, so it holds no activity.
         */
        val instance: ViewHistoryDatabase by lazy { ViewHistoryDatabase(FlipboardManager.instance.appContext) }
    }
}
