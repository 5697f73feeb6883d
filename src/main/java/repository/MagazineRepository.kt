package repository

import app.feed.Logger
import com.flipboard.data.models.Magazine
import flipboard.service.FlipboardManager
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
}
