/*
 * Shows an item's attribution text, built by AttributionTextBuilder from the bound section and
 * item. A start icon is added for high-quality content. The text and its color are rebuilt on
 * every bind and whenever the inverted flag actually changes.
 */
package flipboard.gui.section

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import app.ext.getColorCompat
import app.ext.getDrawableCompat
import app.ext.getThemeAttrData
import flipboard.gui.FLTextView
import flipboard.model.FeedItem
import flipboard.service.Section
import res.ColorRes
import res.DimenRes
import res.DrawableRes
import res.ThemeAttr

class AttributionPublisher(context: Context, attrs: AttributeSet) : FLTextView(context, attrs), AttributionView {
    private var item: FeedItem? = null
    private var section: Section? = null
    private var inverted = false
    /**
     * Loaded on the first high-quality bind, then reused.
     */
    private val highContentQualityIcon: Drawable by lazy {
        context.getDrawableCompat(DrawableRes.HIGH_CONTENT_QUALITY_ICON)
    }

    override fun bind(section: Section?, feedItem: FeedItem) {
        item = feedItem
        this.section = section
        // Any contentQuality other than exactly "high", null included, removes the icon.
        val iconDrawable =
            if (feedItem.contentQuality == "high") highContentQualityIcon else null
        setCompoundDrawablesRelativeWithIntrinsicBounds(iconDrawable, null, null, null)
        updateText()
    }

    /**
     * Skips the rebuild when the flag is unchanged.
     */
    override fun setInverted(inverted: Boolean) {
        if (this.inverted != inverted) {
            this.inverted = inverted
            updateText()
        }
    }

    private fun updateText() {
        val color = when {
            inverted -> context.getColorCompat(ColorRes.INVERTED)
            else -> context.getThemeAttrData(ThemeAttr.SECONDARY_TEXT)
        }
        setTextColor(color)
        // The chosen color goes to the builder as well. Before any bind, section and item are
        // still null here.
        text = AttributionTextBuilder.build(context, section, item, color, true, true, true)
    }

    init {
        // Sets the gap between the quality icon and the text.
        compoundDrawablePadding = resources.getDimensionPixelSize(DimenRes.COMPOUND_DRAWABLE_PADDING)
    }
}
