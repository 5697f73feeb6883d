/*
 * Renders one commentary row made of the pinned link's image and title plus a caption naming the
 * section it was flipped into, and formats a flips count. Within the row, tapping the caption
 * passes the featured link to onLinkSelected, and a tap anywhere else passes the pinned link. Both
 * links come from commentary.links, and either may be absent, in which case its tap does nothing.
 */
package app.commentary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import theme.AppTextStyles
import app.feed.items.firstFeaturedLink
import app.feed.items.firstPinnedLink

@Composable
fun FlipsCountDisplay(count: Int) {
    // Only a count of exactly 1 takes the singular string. Zero and every other value take the
    // plural, and the count is also passed as the format argument.
    ItemCountsText(
        stringResource(
            id = if (count == 1) R.string.flips_count_singular else R.string.flips_count_plural,
            count
        )
    )
}

@Composable
fun FlipsItem(
    commentary: Commentary,
    onLinkSelected: (ValidSectionLink) -> Unit
) {
    // Both links are null when commentary.links is null.
    val featuredLink = commentary.links?.firstFeaturedLink()
    val pinnedLink = commentary.links?.firstPinnedLink()
    // This is null when there is no pinned link or when that link has no image, and that null is
    // what selects the spacer branch below.
    val imageUrl = pinnedLink?.image?.url

    val panelSize = 48.dp
    Row(
        Modifier
            .clickable { pinnedLink?.let(onLinkSelected) }
            .background(colorResource(R.color.item_background))
            .fillMaxWidth()
    ) {
        // The spacer spans 48dp, while the image branch adds 16dp of padding around its 48dp and
        // so spans 80dp.
        if (imageUrl == null) {
            Spacer(modifier = Modifier.size(panelSize))
        } else {
            // Padding is applied before clip, so the corners round only the 48dp picture. Crop
            // fills that square without letterboxing.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(imageUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .padding(16.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .size(panelSize),
                contentScale = ContentScale.Crop
            )
        }
        Column(
            Modifier
                .padding(horizontal = 0.dp, vertical = 8.dp)
                .align(Alignment.CenterVertically)
        ) {
            Text(
                pinnedLink?.title ?: "",
                color = colorResource(R.color.text_primary),
                style = AppTextStyles.Title.small
            )
            // This clickable sits inside the row's clickable, so a tap on the caption reaches the
            // featured link instead of the pinned one.
            Box(
                Modifier
                    .clickable { featuredLink?.let(onLinkSelected) }
                    .fillMaxWidth()
            ) {
                // A null sectionTitle is formatted as an empty string rather than "null".
                Text(
                    stringResource(R.string.flipped_into, commentary.sectionTitle ?: ""),
                    color = colorResource(R.color.text_secondary),
                    style = AppTextStyles.Caption.regular
                )
            }
        }
    }
}
