package flipboard.gui.section.item

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.feed.ImageManager
import flipboard.gui.FLTextView
import flipboard.gui.section.CarouselPage
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * One page of a storyboard: the item's overlay texts over its image. A page of a multi-page item
 * shows no image of its own (the carousel pans the item's image behind its pages) and only the
 * overlay of its own page ([setIndex]). The texts fade in when the page becomes the shown one.
 */
class StoryBoardPageView(context: Context) : FrameLayout(context), CarouselPage {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val overlay = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val titleView = FLTextView(context).apply { setTextAppearance(android.R.style.TextAppearance_Material_Title) }
    private val textView = FLTextView(context).apply { setTextAppearance(android.R.style.TextAppearance_Material_Body1) }
    private var index = 0

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        overlay.addView(titleView)
        overlay.addView(textView)
        addView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    /** The page starts [top] pixels down (under the carousel's header) and is [height] pixels tall. */
    fun setPageBounds(top: Int, height: Int) {
        setPadding(paddingLeft, top, paddingRight, paddingBottom)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, top + height.coerceAtLeast(0))
    }

    /** Which page of the item's span this is. */
    fun setIndex(index: Int) {
        this.index = index
    }

    @Suppress("UNUSED_PARAMETER")
    fun bind(parentSection: Section?, section: Section, item: FeedItem) {
        if (item.isMultiPage) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            ImageManager.create(context).withImage(item.image).into(imageView)
        }
        val page = item.overlayCustomizations?.getOrNull(index)
        titleView.setText(page?.title ?: item.title.takeIf { index == 0 })
        textView.setText(page?.text)
        titleView.visibility = if (titleView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        textView.visibility = if (textView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun setCarouselPageActive(active: Boolean) {
        overlay.animate().cancel()
        if (active) {
            overlay.alpha = 0f
            overlay.animate().alpha(1f).setDuration(FADE_MS).start()
        } else {
            overlay.alpha = 1f
        }
    }

    private companion object {
        const val FADE_MS = 300L
    }
}
