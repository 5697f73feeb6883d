/*
 * Composables for the likes list: a count line and one row per user who liked the item, built from
 * a Commentary entry. A row shows the author's avatar and name and keeps the entry's first section
 * link. Tapping the row hands that link to the caller.
 */
package app.commentary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import theme.AppTextStyles

/**
 * Shows the number of likes as a count line through ItemCountsText, the same helper the comments
 * count uses.
 */
@Composable
fun LikesCountDisplay(count: Int) {
    // Only a count of exactly 1 takes the singular string.
    ItemCountsText(
        stringResource(
            id = if (count == 1) R.string.likes_count_singular else R.string.likes_count_plural,
            count
        )
    )
}

/** One user who liked the item: avatar and name. A tap opens the user's section link, if any. */
@Composable
fun LikesItem(
    item: Commentary,
    onSectionLinkClick: (ValidSectionLink) -> Unit
) {
    // Only the first link is used. With no links the row still takes taps, but a tap does nothing.
    val sectionLink = item.links?.firstOrNull()
    val avatarUrl = item.authorImage?.url ?: item.authorPhotoUrl
    val avatarSize = 40.dp

    Row(
        Modifier
            .clickable { sectionLink?.let(onSectionLinkClick) }
            .background(colorResource(R.color.item_background))
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without an avatar url, an empty space of the same 40dp keeps the names aligned with rows
        // that have an image.
        if (avatarUrl == null) {
            Spacer(modifier = Modifier.size(avatarSize))
        } else {
            // The image is cropped to fill the 40dp square and clipped to a circle, and it fades
            // in once Coil has loaded it.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(avatarUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .clip(CircleShape)
                    .size(avatarSize),
                contentScale = ContentScale.Crop
            )
        }
        Text(
            item.authorName ?: "",
            modifier = Modifier.padding(start = 12.dp),
            color = colorResource(R.color.text_primary),
            style = AppTextStyles.Title.small
        )
    }
}
