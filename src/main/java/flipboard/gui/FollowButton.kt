package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import app.R
import app.feed.bindTo
import flipboard.gui.board.loadRelatedBoards
import flipboard.model.Ad
import flipboard.service.FlipboardManager
import flipboard.service.BasicUserState
import flipboard.service.Section
import flipboard.service.User

/**
 * A button that follows or unfollows one section for the current user and shows which of the
 * two it would do. [setFrom] names the screen for usage events, [setFeedId] the feed it sits in,
 * and [setAd] the ad it belongs to, whose values go with a follow.
 */
class FollowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : FLTextView(context, attrs, defStyleAttr) {

    private var section: Section? = null
    private var navFrom: String? = null
    private var feedId: String? = null
    private var ad: Ad? = null
    private var compact = false
    private var inverted = false

    /** Whether a tap follows or unfollows; an inactive button only shows the state. */
    var active: Boolean = true
        set(value) {
            field = value
            isEnabled = value
        }

    /** Runs after a tap follows the section. */
    var onFollowed: ((Section) -> Unit)? = null

    init {
        gravity = Gravity.CENTER
        isClickable = true
        applyStyle()
        setOnClickListener { toggle() }
    }

    fun setSection(section: Section?) {
        this.section = section
        updateState()
    }

    // A read of the account's state can change the follow while the button shows: it says the new one.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateState()
        User.eventBus.events().filter { it is BasicUserState }.bindTo(this).subscribe { updateState() }
    }

    fun setFrom(navFrom: String?) {
        this.navFrom = navFrom
    }

    fun setFeedId(feedId: String?) {
        this.feedId = feedId
    }

    fun setAd(ad: Ad?) {
        this.ad = ad
    }

    /** A compact button takes less room: smaller text and padding. */
    fun setCompact(compact: Boolean) {
        this.compact = compact
        applyStyle()
    }

    /** An inverted button is drawn light on a dark background (over images). */
    fun setInverted(inverted: Boolean) {
        this.inverted = inverted
        applyStyle()
    }

    private fun toggle() {
        val target = section ?: return
        if (!active) return
        val user = FlipboardManager.instance.user
        if (user.isFollowing(target)) {
            user.unfollow(target, navFrom)
            // A topic left behind takes the boards built on it (and their Home entries) along.
            if (target.isTopic) loadRelatedBoards(target, navFrom.orEmpty())
        } else {
            user.addSection(target, -2, true, true, navFrom, feedId, null)
            // The ad the follow came from, if any, goes with the event.
            user.followEvents.post(User.Subscribed(target, ad))
            onFollowed?.invoke(target)
        }
        updateState()
    }

    private fun updateState() {
        val target = section
        val following = target != null && FlipboardManager.instance.user.isFollowing(target)
        setText(if (following) R.string.following_button else R.string.follow_button)
        isSelected = following
    }

    private fun applyStyle() {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, if (compact) 12f else 14f)
        val horizontal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if (compact) 10f else 16f, resources.displayMetrics).toInt()
        val vertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if (compact) 4f else 8f, resources.displayMetrics).toInt()
        setPadding(horizontal, vertical, horizontal, vertical)
        setTextColor(if (inverted) Color.WHITE else Color.BLACK)
    }
}
