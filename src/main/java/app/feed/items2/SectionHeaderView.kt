package app.feed.items2

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.R
import com.flipboard.data.models.ValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import groups.GroupJoinButton
import util.flipboardActivity

/**
 * The bar above a section feed on phones: back, home, the section title, a "Following" mark, and
 * the customize, post, flip, share and overflow buttons. The feed sets the buttons' actions;
 * [bind] shows the ones the section allows.
 */
class SectionHeaderView(context: Context) : LinearLayout(context) {
    val backButton: ImageButton
    val flipboardButton: TextView
    val sectionTitleView: TextView
    val personalizeButton: TextView
    val flipComposeButton: TextView
    val flipButton: TextView
    val shareButton: ImageButton
    val overflowButton: ImageButton
    private val followingView: TextView
    // A group's join button (join sheet, leave dialog), added once the section is known as a group.
    private var joinButton: View? = null

    /** Where the user came from, sent along with what the header opens. */
    var navFrom: String? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.section_header_bar, this, true)
        backButton = findViewById(R.id.section_header_back)
        flipboardButton = findViewById(R.id.section_header_home)
        sectionTitleView = findViewById(R.id.section_header_title)
        followingView = findViewById(R.id.section_header_following)
        personalizeButton = findViewById(R.id.section_header_personalize)
        flipComposeButton = findViewById(R.id.section_header_compose)
        flipButton = findViewById(R.id.section_header_flip)
        shareButton = findViewById(R.id.section_header_share)
        overflowButton = findViewById(R.id.section_header_overflow)
    }

    /**
     * Shows the title of [parentSection] (the section the feed belongs to) or else of [section];
     * [showTitle] false leaves the title empty. Post is offered in the user's magazines (owned or
     * contributed to), customize for followed topics and For You, share and flip where the section allows them,
     * and a group gets its join button.
     */
    fun bind(section: Section, parentSection: Section?, sectionLinks: List<ValidSectionLink>?, showTitle: Boolean) {
        val shown = parentSection ?: section
        sectionTitleView.text = if (showTitle) shown.title ?: sectionLinks?.firstOrNull()?.title else null
        flipComposeButton.visibility = if (FlipboardManager.instance.user.findMagazine(section.sectionId) != null) View.VISIBLE else View.GONE
        shareButton.visibility = if (section.meta.canShare && !section.isPrivate()) View.VISIBLE else View.GONE
        flipButton.visibility = if (section.meta.canAddToFlipboard) View.VISIBLE else View.GONE
        if (section.isGroup && joinButton == null) {
            joinButton = GroupJoinButton(flipboardActivity(), section, navFrom ?: "layout").joinButton
                .also { addView(it, indexOfChild(overflowButton)) }
        }
        updateFollowState(shown)
    }

    /** Shows or hides the "Following" mark and customize after the user follows or unfollows [section]. */
    fun updateFollowState(section: Section) {
        followingView.visibility = if (section.isFollowing) View.VISIBLE else View.GONE
        personalizeButton.visibility = if (section.isTopic && section.isFollowing || section.hasRemoteId("auth/flipboard/coverstories")) View.VISIBLE else View.GONE
    }
}
