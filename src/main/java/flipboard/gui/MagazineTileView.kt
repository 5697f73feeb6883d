package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.feed.ImageManager
import flipboard.model.TocSection

/**
 * A square tile for one section of the user's table of contents: the section's image over a
 * background colour, with its title along the bottom edge.
 */
class MagazineTileView(context: Context) : FrameLayout(context) {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val titleView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        maxLines = 2
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        isClickable = true
    }

    /** Shows [section] on a background of the colour resource [colorRes]. */
    fun setup(section: TocSection, colorRes: Int) {
        setBackgroundColor(ContextCompat.getColor(context, colorRes))
        titleView.text = section.title
        val imageUrl = section.image?.getSmallestAvailableUrl()
        if (imageUrl != null) {
            imageView.visibility = View.VISIBLE
            // Through the app's image loader, which sets up the app's one Picasso before anything uses it.
            ImageManager.create(context).withFallbackUrl(imageUrl).into(imageView)
        } else {
            imageView.setImageDrawable(null)
            imageView.visibility = View.GONE
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square: the height follows the width the grid gives.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
