package flipboard.model

import java.io.Serializable

/**
 * One page of a full-screen user communication.
 */
data class UserCommsPage(
    val id: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val buttonTitle: String? = null
) : Serializable
