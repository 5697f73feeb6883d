/*
 * Colour helpers that parse hex strings with a black fallback, build matrix filters that paint a
 * solid colour, scale a colour's alpha, tint drawables and wrap them in a pressed-state ripple.
 * The only shared state is the filter cache, which getColorFilterRes also goes through.
 */
package app.ext

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.LruCache
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

object ColorUtils {

    @JvmStatic
    fun parseColorOrDefault(colorString: String): Int {
        return try {
            // The input is expected without a leading #, which is added here.
            Color.parseColor("#$colorString")
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
            Color.BLACK
        }
    }

    /**
     * Holds up to 30 filters keyed by the ARGB int, so repeated colours reuse one instance.
     */
    private val filterCache = LruCache<Int, ColorFilter>(30)

    // Paints every pixel in the given colour, scaling the source alpha by the colour's alpha
    @JvmStatic
    fun getColorFilter(color: Int): ColorFilter {
        return filterCache.get(color) ?: run {
            // RGB inputs are zeroed and the colour's channels become constant offsets; with
            // 0x80FF0000 every pixel turns red and keeps its alpha scaled by 128/255.
            val f = ColorMatrixColorFilter(floatArrayOf(
                    0f, 0f, 0f, 0f, ((color shr 16) and 0xFF).toFloat(),
                    0f, 0f, 0f, 0f, ((color shr 8) and 0xFF).toFloat(),
                    0f, 0f, 0f, 0f, (color and 0xFF).toFloat(),
                    0f, 0f, 0f, ((color ushr 24 and 0xFF) / 255f), 0f
            ))
            filterCache.put(color, f)
            f
        }
    }

    @JvmStatic
    fun getColorFilterRes(context: Context, @ColorRes colorRes: Int): ColorFilter {
        val color = context.getColorCompat(colorRes)
        return getColorFilter(color)
    }

    @JvmStatic
    @ColorInt
    fun scaleAlpha(@ColorInt color: Int, alphaFactor: Float): Int {
        // Rounds to nearest, so alpha 200 with factor 0.5 gives 100; the result is clamped to
        // 0..255.
        val a = (alphaFactor * ((color ushr 24 and 0xFF)) + 0.5f).toInt()
        return Color.argb(a.coerceIn(0, 255), (color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF)
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, @ColorInt color: Int): Drawable {
        // Mutating first keeps the filter from reaching other drawables that share this one's
        // state.
        drawable.mutate()
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    fun withRipple(drawable: Drawable, @ColorInt rippleColor: Int): Drawable {
        // A fully transparent ripple colour returns the drawable unwrapped.
        val rippleEnabled = rippleColor ushr 24 != 0
        return if (rippleEnabled) {
            val rippleColors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed)), intArrayOf(rippleColor))
            RippleDrawable(rippleColors, drawable, null)
        } else {
            drawable
        }
    }
}
