/*
 * Renders the header for a topic screen and keeps its buttons in step with the user's follow
 * state. setItem picks the section to show, which is the parent when one is given, then fills in
 * the title and follower count, wires the buttons and shows or hides the subsections bar.
 * bindSection decides which of the personalize, invite and follow buttons appear. The
 * FollowingChanged subscription made in init runs bindSection again only for events matching
 * currentSection, so it has no effect until setItem has run.
 */
package topic.header

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.R
import com.flipboard.data.models.BranchProperties
import com.flipboard.data.models.ValidSectionLink
import app.ext.observeOnMainThread
import app.ext.setTextOrHide
import flipboard.gui.FollowButton
import flipboard.gui.board.BoardCustomizePresenter
import flipboard.gui.board.PersonalizeUsage
import flipboard.gui.section.SectionOverflowMenu
import flipboard.gui.section.getFollowersFormatted
import flipboard.service.DialogHelper
import flipboard.service.FlipboardManager
import flipboard.service.FollowingChanged
import flipboard.service.Section
import flipboard.service.SyncService
import flipboard.space.TopicSpaceSubsectionsBar
import flipboard.toolbox.usage.UsageEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.rx.ActionCallback
import style.SectionStyle
import app.feed.FeedTextSpans
import app.feed.UserCommsManager
import app.feed.bindTo
import app.feed.getActivity
import util.getAuthStrippedRemoteId

class TopicHeaderView(context: Context) : ConstraintLayout(context) {

    private val tagView: TextView
    private val followerCountView: TextView
    private val followButton: FollowButton
    private val personalizeButton: View
    private val inviteButton: View
    private val overflowButton: View
    private val subsectionsBar: TopicSpaceSubsectionsBar

    /**
     * Holds the header section from the last setItem call; the event handler compares remoteIds
     * against it to decide whether to rebind.
     */
    private var currentSection: Section? = null

    private fun onBackClick(v: View) {
        getActivity().onBackPressed()
    }

    init {
        View.inflate(context, R.layout.topic_header_view, this)

        findViewById<View>(R.id.topic_header_back_button).setOnClickListener(::onBackClick)
        tagView = findViewById(R.id.topic_header_tag)
        followerCountView = findViewById(R.id.topic_header_follower_count)
        followButton = findViewById(R.id.topic_header_follow_button)
        // The follow button reports each follow here, and the add-to-home prompt is shown with the
        // "follow_button" source.
        followButton.onFollowed = { UserCommsManager.showAddToHome(getActivity(), it, "follow_button") }
        personalizeButton = findViewById(R.id.topic_header_personalize_button)
        inviteButton = findViewById(R.id.topic_header_invite_button)
        overflowButton = findViewById(R.id.topic_header_overflow_button)
        subsectionsBar = findViewById(R.id.topic_header_subsections_bar)

        // Events arrive on the main thread because bindSection changes view visibility and button
        // state.
        SyncService.eventBus.events()
            .filter { it is FollowingChanged }
            .map { it as FollowingChanged }
            .bindTo(this)
            .observeOnMainThread()
            .doOnNext {
                if (currentSection?.remoteId == it.section.remoteId) {
                    bindSection(it.section)
                }
            }
            .subscribe(ActionCallback())
    }

    fun setItem(
        section: Section,
        parentSection: Section?,
        navFrom: String,
        links: List<ValidSectionLink>?,
        titleFormatter: SectionStyle.TitleFormatter?,
        linkClickHandler: ((link: ValidSectionLink) -> Unit)?
    ) {
        // The header shows the parent section when there is one
        val headerSection = parentSection ?: section
        // Storing the header section rather than the child means follow events for the parent are
        // the ones that refresh this header.
        currentSection = headerSection

        tagView.text = headerSection.title?.let { FeedTextSpans.formatHeading(it) }

        // When the metric has no value it maps to an empty string, which is passed to
        // setTextOrHide like any other text.
        val followerCountString = headerSection.getMetric("follower")
            .map {
                it.value?.let { metric ->
                    context.getFollowersFormatted(metric)
                } ?: ""
            }
        followerCountString.observeOnMainThread()
            .subscribe { followerCountView.setTextOrHide(it) }

        followButton.setFrom(navFrom)
        // Personalize acts on the header section, while invite and overflow below receive the
        // child section passed in.
        personalizeButton.setOnClickListener { onPersonalizeClick(headerSection, it) }
        inviteButton.setOnClickListener { onInviteClick(section, it) }
        bindSection(headerSection)
        overflowButton.setOnClickListener { onOverflowClick(section, parentSection, links, linkClickHandler, it) }

        // The bar is shown only when both links and a handler exist; if either is null it is
        // hidden.
        if (links != null && linkClickHandler != null) {
            subsectionsBar.setSubsectionBarVisible(true)
            subsectionsBar.setSubsections(links, section.remoteId, titleFormatter) { link -> linkClickHandler(link) }
        } else {
            subsectionsBar.setSubsectionBarVisible(false)
        }
    }

    private fun bindSection(section: Section) {
        val syncService = FlipboardManager.instance.user
        // Following must be possible for this section and must not be disabled for the user; the
        // other two buttons also depend on this.
        val canFollow = section.isFollowable(syncService) && !syncService.isFollowingDisabled
        personalizeButton.visibility =
            if (canFollow && section.isPersonalizable && !syncService.isPersonalizingDisabled) View.VISIBLE else View.GONE
        // Invite needs personalize to be visible first, plus invites enabled and a topic or
        // magazine section.
        inviteButton.visibility =
            if (personalizeButton.visibility == View.VISIBLE && FlipboardManager.instance.isInviteEnabled && (section.isTopic || section.isMagazine)) View.VISIBLE else View.GONE

        // Follow and invite never show together. For example, a followable, personalizable topic
        // with invites enabled shows personalize and invite but hides follow, and with invites
        // disabled it shows personalize and follow instead.
        followButton.visibility = if (canFollow && inviteButton.visibility != View.VISIBLE) View.VISIBLE else View.GONE

        // Follow through the user's synced copy of the section when there is one
        if (followButton.visibility == View.VISIBLE) {
            // Falls back to the given section when the user has no stored copy; the feed id then
            // comes from whichever section is used.
            val usl = syncService.findSectionById(section.remoteId) ?: section
            followButton.setSection(usl)
            followButton.setFeedId(usl.remoteId)
        }
    }

    private fun onPersonalizeClick(sectionForHeader: Section, view: View) {
        BoardCustomizePresenter.show(
            getActivity(), sectionForHeader, UsageEvent.MethodEventData.personalize, "layout_nav_bar"
        ) { newSection ->
            PersonalizeUsage.logClose(getActivity(), sectionForHeader, "layout_nav_bar", newSection)
        }
    }

    private fun onInviteClick(section: Section, view: View) {
        // Build an invite link for the section with the user's account details and open it
        val profileAccountService = FlipboardManager.instance.user.getAccount("flipboard")
        val sectionTitle = section.title
        // Without a "flipboard" account or a section title, the click does nothing and no loading
        // dialog appears.
        if (profileAccountService != null && sectionTitle != null) {
            DialogHelper.showLoadingDialog(getActivity())

            GlobalScope.launch(Dispatchers.IO) {
                // The second value is chosen in order: the profile section's remoteid, then the
                // user service's service, then the account's service, or an empty string if all
                // are missing.
                val properties = BranchProperties(
                    getAuthStrippedRemoteId(section.remoteId), profileAccountService.userService?.profileSection?.remoteid
                        ?: profileAccountService.userService?.service
                        ?: profileAccountService.service.orEmpty(),
                    FlipboardManager.instance.user.uid,
                    profileAccountService.name.orEmpty(),
                    sectionTitle,
                    profileAccountService.imageUrl,
                    "",
                    section.meta.sourceURL
                )
                FlipboardManager.instance.createInviteIntent(context, properties)
                    .collect {
                        // Starting the activity and dismissing the "loading" dialog touch the UI,
                        // so each emitted intent is handled on the main dispatcher.
                        withContext(Dispatchers.Main) {
                            context.startActivity(it)
                            DialogHelper.dismissFragmentAsync(getActivity(), "loading")
                        }
                    }
            }
        }
    }

    private fun onOverflowClick(
        section: Section,
        parentSection: Section?,
        links: List<ValidSectionLink>?,
        linkClickHandler: ((link: ValidSectionLink) -> Unit)?,
        v: View
    ) {
        // The menu receives both sections and the links, so it can offer the same subsection
        // navigation as the bar.
        SectionOverflowMenu(getActivity(), section, parentSection, links, linkClickHandler).show()
    }
}
