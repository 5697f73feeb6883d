/*
 * Stores the section and feed item passed to bind and then calls the subclass's bindContent, so
 * subclasses can read both fields once it runs. The other card methods return fixed answers: no
 * top padding, no full bleed, the view itself, and the visibility flag echoed back.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.model.FeedItem
import flipboard.service.Section
import interfaces.ItemBindable

/**
 * Serves as a base-class for Carousel and Grid item views
 *
 */
abstract class BaseSectionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), FeedCardView, ItemBindable {

    /** View usage tracker used for reporting.  */
    var sectionViewUsageTracker: SectionViewUsageTracker? = null

    protected var section: Section? = null
    /**
     * Only bind sets this. Reading it, or the item property, before the first bind throws, because
     * the property is lateinit.
     */
    protected lateinit var feedItem: FeedItem

    override fun bind(
        previousSection: Section?,
        section: Section,
        item: FeedItem
    ) {
        this.feedItem = item
        this.section = section

        bindContent()
    }

    abstract fun bindContent()

    /**
     * Returning false reports that no padding was applied.
     */
    override fun setContentTopPadding(i: Int): Boolean {
        return false
    }

    override val item: FeedItem
        get() = feedItem

    override fun getView(): View {
        return this
    }

    override fun setVisibleToUser(visibleToUser: Boolean): Boolean {
        return visibleToUser
    }

    override fun supportsFullBleed(): Boolean {
        return false
    }
}
