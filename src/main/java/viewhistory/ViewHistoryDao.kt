package viewhistory

interface ViewHistoryDao {
    suspend fun insertEntry(entry: ViewHistoryEntity): Long

    suspend fun getRecentEntriesByType(maxTime: Long, includeAll: Boolean, kind: String, limit: Int): List<ViewHistoryEntity>

    suspend fun getRecentEntries(maxTime: Long, includeAll: Boolean, limit: Int): List<ViewHistoryEntity>

    /** Like [getRecentEntries], keeping only entries whose title, publisher or domain contains [text]. */
    suspend fun searchRecentEntries(maxTime: Long, includeAll: Boolean, text: String, limit: Int): List<ViewHistoryEntity>
}
