/*
 * Builds chip drawables for mentions and fills in their avatar icons later. createMentionChip
 * returns a chip at once with a placeholder icon, then launches a coroutine in the caller's scope
 * that calls getAvatarDrawable and swaps the icon in when it completes. getAvatarDrawable first
 * checks a map keyed by username that this object shares across all callers. On a miss it loads
 * the avatar URL through the given image loader, or falls back to a generated avatar or the
 * default icon, and stores any non-null result.
 */
package app.mentions

import android.content.Context
import android.graphics.drawable.Drawable
import app.design.R as DesignR
import app.ext.ellipsize
import app.feed.items.Mention
import com.google.android.material.chip.ChipDrawable
import coil.ImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import coil.request.ImageRequest
import timeutil.AvatarStyles
import coil.transform.CircleCropTransformation
import androidx.appcompat.content.res.AppCompatResources

object MentionChipUtil {
    /**
     * Shared by every chip built through this object; entries are only ever added, never removed,
     * in this code.
     */
    @Transient
    private val avatarCache = mutableMapOf<String, Drawable>()

    fun createMentionChip(
        context: Context,
        mention: Mention,
        ctxScope: CoroutineScope,
        imageLoader: ImageLoader
    ): ChipDrawable {
        val chip = ChipDrawable.createFromResource(context, R.xml.mention_chip)
        chip.setChipIcon(context.getDrawable(DesignR.drawable.flap_icon))
        chip.setText(mention.userDisplayName.ellipsize(30))
        chip.setTextAppearanceResource(R.style.mention_chip_text)
        // Bounds must be set before the chip is wrapped in an ImageSpan, because the span measures
        // and draws the drawable by its bounds.
        chip.setBounds(0, 0, chip.getIntrinsicWidth(), chip.getIntrinsicHeight())

        // Load the avatar and set it on the chip once it is available
        ctxScope.launch {
            val drawable = getAvatarDrawable(context, mention, imageLoader)
            chip.setChipIcon(drawable)
        }

        return chip
    }

    // Generated avatar for the mention, or the default icon
    private fun loadCachedAvatar(context: Context, mention: Mention): Drawable? {
        val avatarSize = context.resources.getDimensionPixelSize(DesignR.dimen.avatar_size)
        val avatarDrawable = AvatarStyles.avatarFactory.invoke(mention.userDisplayName, avatarSize)
        // A null from the avatar factory falls back to the default icon.
        return avatarDrawable ?: AppCompatResources.getDrawable(context, DesignR.drawable.flap_icon)
    }

    suspend fun getAvatarDrawable(
        context: Context,
        mention: Mention,
        imageLoader: ImageLoader
    ): Drawable? {
       // A cache hit skips both the network request and avatar generation.
       val resDrawable =  avatarCache[mention.username] ?: run {
            if (mention.userAvatarUrl == null) {
                loadCachedAvatar(context, mention)
            } else {
                // Build the image request
                val request = ImageRequest.Builder(context)
                    .data(mention.userAvatarUrl)
                    .transformations(CircleCropTransformation())
                    .build()

                val imageResult = imageLoader.execute(request)
                // An empty or failed image load falls back to the generated avatar.
                imageResult.drawable ?: loadCachedAvatar(context, mention)
            }
        }

        // Only non-null results are cached, so a missing drawable is tried again for the next
        // chip.
        if (resDrawable != null) {
            avatarCache[mention.username] = resDrawable
        }

        return resDrawable
    }
}
