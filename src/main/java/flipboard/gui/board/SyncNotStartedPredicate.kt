/*
 * Filter that passes every sync state except SYNC_STARTED, null included.
 */
package flipboard.gui.board

import flipboard.service.SyncService

internal object SyncNotStartedPredicate : (SyncService.SyncState?) -> Boolean {
    override fun invoke(state: SyncService.SyncState?): Boolean {
        return state != SyncService.SyncState.SYNC_STARTED
    }
}
