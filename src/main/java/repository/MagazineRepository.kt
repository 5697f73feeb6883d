package repository

import app.feed.Logger
import com.flipboard.data.models.Magazine
import flipboard.model.Magazine as MagazineInfo
import flipboard.model.Commentary
import flipboard.service.FlipboardManager
import flipboard.service.Section
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Magazines of the signed-in user, as the server lists them.
 */
class MagazineRepository(private val manager: FlipboardManager = FlipboardManager.instance) {

    /**
     * The magazines the user gets push notifications from, or null when they could not be had
     * (no network, or the server refused the request).
     */
    suspend fun fetchSubscribedMagazines(): List<Magazine>? = withContext(Dispatchers.IO) {
        try {
            val response = manager.flap.api.getSubscribedMagazines().blockingFirst()
            if (response.success) response.items.orEmpty() else null
        } catch (e: Exception) {
            Logger.MAIN.error("subscribed magazines could not be fetched: %s", e)
            null
        }
    }

    /** The magazine [target] names, as the server describes it now, or null when it can't be had. */
    suspend fun getMagazine(target: String): MagazineInfo? = withContext(Dispatchers.IO) {
        try {
            manager.flap.api.getMagazine(target).blockingFirst().magazines.firstOrNull()
        } catch (e: Exception) {
            Logger.MAIN.error("magazine %s could not be fetched: %s", target, e)
            null
        }
    }

    /** The contributors of the magazine [target], one commentary each; empty when they can't be had. */
    suspend fun getCommentaries(target: String): List<Commentary> = withContext(Dispatchers.IO) {
        try {
            manager.flap.api.getMagazineContributors(target).blockingFirst().contributors.orEmpty()
        } catch (e: Exception) {
            Logger.MAIN.error("contributors of %s could not be fetched: %s", target, e)
            emptyList()
        }
    }

    /** Whether the user gets the notifications of the magazine with section key [sectionKey]. */
    suspend fun areNotificationsEnabled(sectionKey: String): Boolean =
        fetchSubscribedMagazines().orEmpty().any { Section.remoteIdsMatch(it.id, sectionKey) }

    /** Turns the notifications of each magazine in [sectionKeys] on or off on the server. */
    suspend fun setNotificationsEnabled(enabled: Boolean, sectionKeys: List<String>): Boolean = withContext(Dispatchers.IO) {
        var allChanged = true
        sectionKeys.forEach { key ->
            val magazineId = key.removePrefix("auth/")
            try {
                val api = manager.flap.api
                (if (enabled) api.subscribeToMagazine(magazineId) else api.unsubscribeFromMagazine(magazineId)).blockingFirst()
            } catch (e: Exception) {
                Logger.MAIN.error("notifications of %s could not be changed: %s", magazineId, e)
                allChanged = false
            }
        }
        allChanged
    }
}
