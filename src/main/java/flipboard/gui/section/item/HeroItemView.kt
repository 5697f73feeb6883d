/*
 * A card that shows one feed item as a hero cover, with the section's tile image, the title, the
 * author's name with a verified badge, the author's avatar and a fixed type label. bind fills
 * these views and wires three click paths: the section actions button picks a menu by section
 * kind, the publisher row opens the author's section link, and the overflow button hands the item
 * to the activity's FeedActionsViewModel. homeCarouselCover must be set before bind, because bind
 * reads it. item can only be read after bind has run.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import app.R
import app.ext.setTextOrHide
import app.feed.AuthorSectionLinks
import app.feed.ImageManager
import app.feed.getActivity
import app.rx.ActionCallback
import com.flipboard.data.models.ValidSectionLink
import flipboard.gui.FLMediaView
import flipboard.gui.OverflowMenu
import flipboard.gui.board.showSectionMenu
import flipboard.gui.board.BoardCustomizePresenter
import flipboard.gui.board.SectionMagazineActions
import flipboard.gui.section.ActionRequest
import flipboard.gui.section.FeedActions
import flipboard.gui.section.FeedActionsViewModel
import flipboard.gui.section.SectionLinkHandler
import flipboard.io.FavoritesManager
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

class HeroItemView(context: Context) : ConstraintLayout(context), FeedCardView {

    /**
     * Set only in bind, so reading item before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var feedItem: FeedItem

    /**
     * Read only in bind, so a change takes effect on the next bind. While it is false the section
     * actions button stays hidden whatever the section allows.
     */
    var homeCarouselCover = false

    /**
     * Inflating with this view as the root attaches the layout's children to it and returns the
     * root, so heroLayout is this same view typed as View.
     */
    private val heroLayout = LayoutInflater.from(context).inflate(R.layout.storyboard_hero_item_view, this)
    // layout and view holder references
    private val heroImage: FLMediaView = heroLayout.findViewById(R.id.storyboard_hero_item_image)
    private val sectionActionsButton: ImageView = heroLayout.findViewById(R.id.storyboard_hero_item_section_actions)
    /**
     * Captured once at construction, so a recycled card that switched to the customize background
     * can get its original background back.
     */
    private val sectionActionsDefaultBackground = sectionActionsButton.background
    private val titleView: TextView = heroLayout.findViewById(R.id.storyboard_hero_item_title)
    private val headerDetailContainer: View = heroLayout.findViewById(R.id.storyboard_item_header_detail_container)
    private val itemTypeView: TextView = headerDetailContainer.findViewById(R.id.franchise_carousel_item_type)
    private val publisherDetailContainer: View = heroLayout.findViewById(R.id.storyboard_item_publisher_detail_container)
    private val publisherAvatar: FLMediaView = publisherDetailContainer.findViewById(R.id.storyboard_item_publisher_avatar)
    private val curatorNameView: TextView = publisherDetailContainer.findViewById(R.id.storyboard_item_curator_name)
    private val overflowButton: View = heroLayout.findViewById(R.id.storyboard_item_action_bar_overflow)

    /**
     * The Lazy is created at construction, but the view model is only obtained on the first
     * overflow click. It is scoped to the hosting activity, so it is shared with other users of
     * that activity's FeedActionsViewModel.
     */
    private val feedActionsViewModelLazy = getActivity().viewModels<FeedActionsViewModel>()
    private val feedActionsViewModel: FeedActionsViewModel
        get() = feedActionsViewModelLazy.value

    /**
     * Branches are checked in order, so a section that is both a magazine and a board gets the
     * magazine options. A section matching none of them does nothing. A magazine with no matching
     * entry in the user's magazines also does nothing.
     */
    private fun onSectionActionsClick(mainSection: Section, v: View, view: View) {
        if (mainSection.isMagazine) {
            FlipboardManager.instance.user.findMagazine(mainSection.meta.magazineTarget)?.let { magazine ->
                SectionMagazineActions.showMagazineOptions(v.getActivity(), mainSection, magazine, UsageEvent.MethodEventData.overflow_menu, "home_carousel")
            }
        } else if (mainSection.isBoard) {
            showSectionMenu(v.getActivity(), mainSection, UsageEvent.MethodEventData.cover, "home_carousel")
        } else if (mainSection.isCustomizableTopic() || mainSection.isCustomizableSource() || mainSection.isCustomizableBoard()) {
            BoardCustomizePresenter.show(v.getActivity(), mainSection, UsageEvent.MethodEventData.cover, "home_carousel")
        } else if (mainSection.meta.dynamicFeed) {
            // The menu is anchored on the clicked view and has a single entry. That entry fetches
            // the section's favorite status, and ActionCallback receives the result.
            OverflowMenu(v.context, view).apply {
                addItem(R.string.dynamic_feed_menu_item) {
                    FavoritesManager.fetchFavoriteStatus(mainSection).subscribe(ActionCallback())
                }
                show()
            }
        }
    }

    /**
     * With no link, the click does nothing. Otherwise the link is turned into a handler that
     * navigates from this card's context.
     */
    private fun onPublisherClick(link: ValidSectionLink?, heroItemView: HeroItemView, view: View) {
        link?.let { validSectionLink ->
            SectionLinkHandler.fromLink(validSectionLink)
                    .navigate(heroItemView.context, "sectionLink")
        }
    }

    private fun onOverflowClick(heroItemView: HeroItemView, section: Section, item: FeedItem, view: View) {
        // Passes this card as the item view, flagged as a hero with the like action shown, so the
        // view model can build its actions around it.
        feedActionsViewModel.handleMagazineAction(ActionRequest(heroItemView.getActivity(), section, "layout"), FeedActions.ActionParams(item, heroItemView.getView(), showLikeAction = true, fromManageShow = true, isHero = true))
    }

    /**
     * Safe to call again on a recycled card, because each conditional view has its visibility set
     * in both branches and every click listener is replaced.
     */
    override fun bind(mainSection: Section?, menuSection: Section, item: FeedItem) {
        if (menuSection == null) {
            return
        }
        if (item == null) {
            return
        }
        feedItem = item

        val tileImage = item.section?.tileImage
        if (tileImage != null) {
            heroImage.visibility = View.VISIBLE
            ImageManager.create(context).withImage(tileImage).into(heroImage)
        } else {
            heroImage.visibility = View.GONE
        }

        // configure the section actions button's visibility and properties
        val v = sectionActionsButton
        // mainSection wins when present. With a null mainSection, the actions button and its menu
        // act on menuSection instead.
        val section = mainSection ?: menuSection

        // All of these must hold: homeCarouselCover is true, and the user can edit the section,
        // the section is a dynamic feed, or the user follows it. A followed section on a card that
        // is not a carousel cover still hides the button.
        if (homeCarouselCover && (section.canEdit() || section.meta.dynamicFeed || FlipboardManager.instance.user.isFollowing(section))) {
            v.visibility = View.VISIBLE
            // Topics, sources and customizable sections that are not boards get the customize icon
            // and background. Everything else gets the default icon, with the background captured
            // at construction restored.
            if (section.isCustomizableTopic() || section.isCustomizableSource() || (section.isCustomizableBoard() && !section.isBoard)) {
                v.setImageResource(R.drawable.ic_customize)
                v.setBackgroundResource(R.drawable.bg_customize_button)
            } else {
                v.setImageResource(R.drawable.ic_section_actions)
                v.background = sectionActionsDefaultBackground
            }

            // The listener captures this bind's section, so an earlier bind's section is never
            // used after rebinding.
            v.setOnClickListener { view ->
                onSectionActionsClick(section, v, view)
            }
        } else {
            v.visibility = View.GONE
        }

        heroLayout.apply {
            titleView.text = item.title
            val sectionLink = AuthorSectionLinks.toAuthorSectionLink(item)
            // The badge goes in the end slot only when verifiedType is non-null; passing 0 clears
            // any badge left from a previous item.
            curatorNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.verifiedType?.let { R.drawable.ic_verified } ?: 0, 0)
            curatorNameView.setTextOrHide(item.authorDisplayName)
            // load the author avatar if there is one
            val authorImage = item.authorImage
            if (authorImage != null) {
                publisherAvatar.visibility = View.VISIBLE
                ImageManager.create(context)
                    .asCircle()
                    .withImage(authorImage)
                    .into(publisherAvatar)
            } else {
                publisherAvatar.visibility = View.GONE
            }
            // The label is the same string resource for every item.
            itemTypeView.setTextOrHide(context.getText(R.string.hero_item_type_label))

            // Inside apply, a plain this already refers to heroLayout, so the card is named
            // explicitly to pass it with its HeroItemView type.
            val heroItemView = this@HeroItemView
            publisherDetailContainer.setOnClickListener { view ->
                onPublisherClick(sectionLink, heroItemView, view)
            }
            overflowButton.setOnClickListener {
                // The overflow action always uses menuSection, even when mainSection was used for
                // the section actions button.
                onOverflowClick(heroItemView, menuSection, item, it)
            }
        }
    }

    override fun getView(): HeroItemView {
        return this
    }

    override val item: FeedItem
        get() = feedItem

    /**
     * Always false for this card type, whatever the position.
     */
    fun isPinned(position: Int): Boolean = false

    fun isFullBleed() = false
}
