/*
 * Styles avatars and image loading. A six-colour palette, indexed by a name's hash, colours a
 * letter avatar built at a requested size. A ComponentRegistry extension picks the animated-image
 * decoder that suits the running API level.
 */
package timeutil

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import app.avatar.Avatar
import coil.ComponentRegistry
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import kotlin.math.abs

object AvatarStyles {
    private val palette
        = intArrayOf(
        Color.argb(255, 225, 22, 25),
        Color.argb(255, 16, 110, 182),
        Color.argb(255, 13, 116, 43),
        Color.argb(255, 253, 111, 45),
        Color.argb(255, 159, 194, 68),
        Color.argb(255, 134, 10, 96) )

    /**
     * Shows the first character of the name, uppercased, or empty text for an empty name. Equal
     * names always get the same colour because String.hashCode is deterministic. The last argument
     * is half the size, so a size of 64 gives 32.
     */
    val avatarFactory: (String, Int) -> Drawable = { name, size ->
        Avatar.builder()
            .beginConfig()
            .setSize(size)
            .setBorder(size)
            .build()
            .setText(
                name.firstOrNull()
                    ?.uppercaseChar()
                    ?.toString()
                    .orEmpty(),
                pickColor(name.hashCode()),
                size / 2)
    }

    fun ComponentRegistry.Builder.applyCornerTransform() {
        // From API 28 (P) the ImageDecoder-based decoder is registered; older devices get
        // GifDecoder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            add(ImageDecoderDecoder.Factory())
        else
            add(GifDecoder.Factory())
    }

    /**
     * Maps a hash onto the six palette entries. For example, -7 % 6 gives -1, which becomes 1, the
     * second color.
     */
    fun pickColor(hashcode: Int) =
        palette[abs(hashcode % palette.size)]
}
