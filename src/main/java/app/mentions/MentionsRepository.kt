/*
 * Searches user profiles that match a query and turns them into Mention objects, running the call
 * on the IO dispatcher.
 */
package app.mentions

import app.feed.items.Mention
import app.evnoren.FlapService

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext

class MentionsRepository(private val flapService: FlapService) {
    suspend fun searchMentions(query: String): List<Mention> {
        return withContext(Dispatchers.IO){
            val response = flapService.searchSection(
                query,
                "profile",
            )

            // If we don't have a valid response, return an empty list
            val data = response.takeIf { it.isSuccessful }?.body()
            // Only the first stream is read; missing usernames, ids and display names become empty
            // strings, while the avatar URL may stay null.
            data?.stream?.firstOrNull()?.searchResultItems?.map { searchItem ->
                Mention(
                    username = searchItem.username ?: "",
                    userId = searchItem.userId ?: "",
                    userDisplayName = searchItem.displayName ?: "",
                    userAvatarUrl = searchItem.imageUrl,
                    remoteId = searchItem.remoteId,
                    url = searchItem.url,
                )
            } ?: emptyList()
        }
    }
}
