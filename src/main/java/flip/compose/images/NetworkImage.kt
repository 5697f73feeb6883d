/*
 * Composables that show images loaded from URLs through Coil, and an avatar that falls back to an
 * initial when no URL is given.
 */
package flip.compose.images

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * An image loaded from [url].
 */
@Composable
fun NetworkImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
) {
    // Passes the URL to Coil as the model, and Coil does the loading.
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier,
        alignment = alignment,
        contentScale = contentScale
    )
}

/**
 * An avatar of [size] (round unless [isCircular] is false): the image at [url], or the first letter of [name]
 * when there is none.
 */
@Composable
fun Avatar(size: Dp, name: String, url: String?, modifier: Modifier = Modifier, isCircular: Boolean = true) {
    // Shadows the parameter so that both branches get the same size and, when circular, the same
    // clip.
    val modifier = modifier
        .size(size)
        .then(if (isCircular) Modifier.clip(CircleShape) else Modifier)
    if (url.isNullOrEmpty()) {
        Box(modifier.background(Color.Gray), contentAlignment = Alignment.Center) {
            // The letter is half the avatar size, so 40.dp gives 20.sp. An empty name gives an
            // empty text.
            Text(
                text = name.take(1).uppercase(),
                color = Color.White,
                fontSize = (size.value / 2).sp
            )
        }
    } else {
        // Crop fills the whole clipped area, and the name serves as the image's content
        // description.
        NetworkImage(url, name, modifier, contentScale = ContentScale.Crop)
    }
}
