/*
 * Loads view-history entries, filtered by search text when it is not null or empty, and uses each
 * entry's view time in seconds as the page key. The key's sign carries the direction: prevKey is
 * the first entry's time negated and nextKey is the last entry's time.
 */
package viewhistory

import androidx.paging.PagingSource
import androidx.paging.PagingState

class ViewHistoryPagingSource(private val viewHistoryDao: ViewHistoryDao, private val searchText: String?) : PagingSource<Long, ViewHistoryEntity>() {

    override fun getRefreshKey(state: PagingState<Long, ViewHistoryEntity>): Long? {
        // Every refresh restarts from -1, the same key that an initial null key becomes.
        return -1L
    }

    override suspend fun load(params: LoadParams<Long>): LoadResult<Long, ViewHistoryEntity> {
        return try {
            // For example, key -500 becomes page 500 with left true, and a null key becomes page 1
            // with left true.
            var currentPage = params.key ?: -1L

            // prevKey is handed out negated, so a negative key loads in the other direction
            var left = false
            if (currentPage < 0) {
                left = true
                currentPage *= -1
            }

            val nextKey : Long?
            val prevKey : Long?

            val list = if (!searchText.isNullOrEmpty()) {
                viewHistoryDao.searchRecentEntries(currentPage, left, searchText, params.loadSize)
            } else {
                viewHistoryDao.getRecentEntries(currentPage, left, params.loadSize)
            }

            // An empty list yields null for both keys, which ends paging in both directions.
            prevKey = list.firstOrNull()?.let { it.timeViewedSeconds * -1 }
            nextKey = list.lastOrNull()?.let { it.timeViewedSeconds }

            LoadResult.Page(
                data = list,
                prevKey = prevKey,
                nextKey = nextKey
            )
        } catch (exception: Exception) {
            // Any exception from the DAO is returned as an error page instead of being thrown.
            LoadResult.Error(exception)
        }
    }
}
