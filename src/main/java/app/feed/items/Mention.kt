/*
 * User mention data with a text marker derived from the username.
 */
package app.feed.items

data class Mention(
    val username: String,
    val userId: String,
    val userDisplayName: String,
    val userAvatarUrl: String? = null,
    val remoteId: String? = null,
    private val url: String? = null
) {
    /**
     * Built once at construction; for example, the username "ann" gives "[⚡ann⚡]".
     */
    val mentionText: String = "[⚡${username}⚡]"
}
