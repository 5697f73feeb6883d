/*
 * Renders a feed item that links to another section. It shows the item's image, title, optional
 * author and description, a follow button and an action bar. bind fills every view from the item
 * and looks up the linked section among the current user's sections for the follow button.
 * onAttachedToWindow then keeps the pinned tag updated from the section. Top padding can be set
 * directly, or through setIsFullBleed, which leaves room for an action bar when the manager uses
 * full-bleed padding.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.flipboard.ui.core.tag.PinnedItemTag
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.gui.FollowButton
import flipboard.gui.bindView
import flipboard.gui.section.ItemActionBar
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import res.R
import res.StringRes
import app.ext.StringFormatter
import app.feed.ImageManager

class SectionLinkItemView : FrameLayout, FeedCardView {
    private val image by bindView<FLMediaView>(R.id.section_link_image)
    private val name by bindView<FLTextView>(R.id.section_link_name)
    private val author by bindView<FLTextView>(R.id.section_link_author)
    private val description by bindView<FLTextView>(R.id.section_link_description)
    private val followButton by bindView<FollowButton>(R.id.follow_button)
    private val itemActionBar by bindView<ItemActionBar>(R.id.item_action_bar)
    private val contentContainer by bindView<ViewGroup>(R.id.section_link_content_container)
    private val pinnedTagView by bindView<PinnedItemTag>(R.id.section_link_pinned_tag)

    /**
     * Only bind sets these, and onAttachedToWindow reads them, so bind must run before the view is
     * attached.
     */
    private lateinit var section: Section
    override lateinit var item: FeedItem

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    )

    override fun bind(previousSection: Section?, section: Section, item: FeedItem) {
        this.section = section
        this.item = item

        ImageManager.create(context)
            .withImage(item.section?.tileImage)
            .into(image)
        name.setText(item.title)

        // The author line is set to GONE when there is no author name, so it takes no space.
        if (item.authorDisplayName != null) {
            author.setText(
                StringFormatter.format(
                    resources.getString(StringRes.section_link_author_format),
                    item.authorDisplayName
                )
            )
            author.visibility = View.VISIBLE
        } else {
            author.visibility = View.GONE
        }
        val detailSectionLink = item.detailSectionLink
        val itemDescription = item.section?.description
        if (itemDescription != null) {
            description.text = itemDescription
            description.visibility = View.VISIBLE
        } else {
            description.visibility = View.GONE
        }

        followButton.setCompact(true)
        followButton.setInverted(true)

        // sectionByLink may be null. In that case no metric values are applied and the follow
        // button receives null.
        val sectionByLink = FlipboardManager.instance.currentUser().findSectionByLink(detailSectionLink)
        val flintAd = item.flintAd
        // Ad metric values are copied onto the found section only when both an ad and a section
        // exist.
        flintAd?.let {
            sectionByLink?.applyMetricValues(it.metricValues)
        }
        followButton.setSection(sectionByLink)
        followButton.setAd(flintAd)
        followButton.setFeedId(section.remoteId)

        itemActionBar.bind(section, item, this)
        itemActionBar.setInverted(true)

        // Sets the initial pinned state. The subscription made in onAttachedToWindow updates it
        // afterwards.
        pinnedTagView.visibility = if (item.pinned) View.VISIBLE else View.GONE
    }

    /**
     * Unlike the discovery cards, this view applies the padding and returns true to report that it
     * did.
     */
    override fun setContentTopPadding(i: Int): Boolean {
        contentContainer.setPadding(0, i, 0, 0)
        return true
    }

    /**
     * Each attach subscribes again, passing this view and the item id to observePinned.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Keeps the pinned tag in sync with the item's pinned state
        section.observePinned(this, item.id)
            .subscribe { visible ->
                pinnedTagView.visibility = if (visible) View.VISIBLE else View.GONE
            }
    }

    /**
     * Runs once the layout's children exist. bind never changes the follow button's visibility, so
     * a read-only user's button stays hidden.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        followButton.setFrom("section_item")
        followButton.visibility =
            if (FlipboardManager.instance.currentUser().isReadOnly()) View.GONE else View.VISIBLE
    }

    override fun getView(): View {
        return this
    }

    override fun supportsFullBleed(): Boolean {
        return true
    }

    fun setIsFullBleed(z: Boolean) {
        // With full bleed requested and full-bleed padding in use, the top padding equals the
        // action bar height. In every other case it is zero.
        val i = if (z && FlipboardManager.instance.usesFullBleedPadding()) {
            resources.getDimensionPixelSize(R.dimen.action_bar_height)
        } else {
            0
        }
        contentContainer.setPadding(0, i, 0, 0)
    }
}
