package app.ext

import android.content.Context
import android.graphics.ColorFilter
import android.util.TypedValue
import androidx.annotation.AttrRes
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream

/**
 * Adds [element] to [collection]; returns whether the collection changed.
 */
fun <T> addElement(collection: MutableCollection<in T>, element: T): Boolean = collection.add(element)

/**
 * Form/URL encoding in UTF-8: spaces become "+", reserved characters "%XX".
 */
fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")

/**
 * zlib (RFC 1950) compression, the format that "Content-Encoding: deflate" names.
 */
fun ByteArray.deflate(): ByteArray {
    val output = ByteArrayOutputStream(size / 2 + 16)
    val deflater = Deflater(Deflater.DEFAULT_COMPRESSION)
    try {
        DeflaterOutputStream(output, deflater).use { it.write(this) }
    } finally {
        deflater.end()
    }
    return output.toByteArray()
}

fun Float.clamp(min: Float, max: Float): Float = coerceIn(min, max)

/**
 * Adds the mutability flag that PendingIntents need from API 31, see [PendingIntentFlags].
 */
fun Int.withMutability(mutable: Boolean): Int = PendingIntentFlags.withMutabilityFlag(this, mutable)

/**
 * The color that a theme attribute resolves to in [context]'s theme.
 */
fun getAttrColor(context: Context, @AttrRes attrRes: Int): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attrRes, typedValue, true)
    return if (typedValue.resourceId != 0 && typedValue.type !in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
        context.getColorCompat(typedValue.resourceId)
    } else {
        typedValue.data
    }
}

/**
 * A filter that tints with this color, see [ColorUtils.getColorFilter].
 */
fun Int.getColorFilter(): ColorFilter = ColorUtils.getColorFilter(this)
