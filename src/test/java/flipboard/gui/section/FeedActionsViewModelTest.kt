/*
 * Opens a section activity on one science post that another item refers to with a note, against a
 * StandInServer whose address the app takes from its base URL setting. It then drives the like and
 * share buttons of the card's CoreActionsBar. openSection signs in, seeds the item, navigates
 * through SectionLinkHandler and builds the started activity, then waits for a shown status
 * footer. The card is the footer's ancestor that sits directly in the RecyclerView. Tests call
 * onCoreActionClick directly and poll both the server's like count and the bar's CoreActionState.
 */
package flipboard.gui.section

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.R
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.board.HomeCarouselActivity
import flipboard.io.FavoritesManager
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import testing.all
import testing.closeActivities

/** The like and share buttons under a card of an opened section (a post someone shared with a note), with the likes the server holds. */
@RunWith(RobolectricTestRunner::class)
class FeedActionsViewModelTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication
    private lateinit var activity: SectionActivity
    private lateinit var card: View
    private lateinit var bar: CoreActionsBar

    /**
     * Gives every wait in this class a 15-second limit and returns whether the condition came
     * true.
     */
    private fun idleUntil(done: () -> Boolean) = testing.idleUntil(15_000, done)

    @Before
    fun openSection() {
        // server.start gives the base URL; commit writes it before the app reads it.
        app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
        server.state.signIn()
        app.appManager.user.setUserId("1001")
        // Likes are counted under socialActivityId, not under the item id.
        server.state.addItem("flipboard/topic%2Fscience", FeedItem(FeedItem.TYPE_POST).apply {
            id = "comet"; title = "A comet returns"; sourceURL = "https://example.com/comet"; socialActivityId = "oid-comet"
            referredByItems = listOf(FeedItem(FeedItem.TYPE_STATUS).apply { id = "note"; text = "Worth a look" })
        })
        SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "test")
        // Builds the section activity the navigation started.
        activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idleUntil { activity.window.decorView.all().any { it.id == R.id.package_item_status_footer && it.isShown } }
        bar = activity.window.decorView.all().first { it.id == R.id.package_item_status_footer && it.isShown } as CoreActionsBar
        // Walks up from the bar to the view whose parent is the RecyclerView; first throws if no
        // ancestor is one.
        card = generateSequence(bar as View) { it.parent as? View }.first { it.parent is RecyclerView }
    }

    /** Home keeps the favorites it loaded for the whole process; each test ends without them. */
    @After
    fun stop() {
        closeActivities()
        server.shutdown()
        FavoritesManager.clearFavorites()
    }

    @Test
    fun likeOnACardLikesTheItemOnTheServerAndTheCardShowsIt() {
        bar.onCoreActionClick!!(ActionType.LIKE, false)
        // The card's selected state follows the like, so waiting on it waits for the round trip.
        idleUntil { card.isSelected }
        assertEquals(1, server.state.likeCount("oid-comet"))
        assertTrue(card.isSelected)
        assertTrue(bar.coreActionStates.like.isActive)
    }

    @Test
    fun aReopenedCardCountsTheServersLikesAndKeepsTheUsersOwnLikeSoATapUnlikes() {
        // One like from another account, and one with no account given, which the test then counts
        // as the user's own.
        server.state.addLike("oid-comet", server.state.addAccount(1002, "ann", "Ann", null, null))
        server.state.addLike("oid-comet")
        // Opens a second activity, so the counts come fresh from the server.
        SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "test")
        activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idleUntil { (activity.window.decorView.all().firstOrNull { it.id == R.id.package_item_status_footer && it.isShown } as CoreActionsBar?)?.coreActionStates?.like?.count == 2 }
        bar = activity.window.decorView.all().first { it.id == R.id.package_item_status_footer && it.isShown } as CoreActionsBar
        // Two likes, and active because one of them is the user's own, so the tap below removes
        // it.
        assertEquals(CoreActionState(2, true), bar.coreActionStates.like)
        bar.onCoreActionClick!!(ActionType.LIKE, false)
        idleUntil { server.state.likeCount("oid-comet") == 1 }
        assertEquals(1, server.state.likeCount("oid-comet"))
    }

    @Test
    fun aLikeAndAnUnlikeOnHomeChangeTheCardsCountByOne() {
        listOf(1002L to "ann", 1003L to "bo").forEach { (id, name) -> server.state.addLike("oid-comet", server.state.addAccount(id, name, null, null, null)) }
        server.state.addFavorite("flipboard/topic%2Fscience")
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Finds the bar again on each call, so the count is read from the card currently shown.
        val like = { (home.window.decorView.all().firstOrNull { it.id == R.id.package_item_status_footer && it.isShown } as CoreActionsBar?)?.coreActionStates?.like }
        idleUntil { like()?.count == 2 }
        val bar = home.window.decorView.all().first { it.id == R.id.package_item_status_footer && it.isShown } as CoreActionsBar
        bar.onCoreActionClick!!(ActionType.LIKE, false)
        // Two likes from others plus this one give 3, and the like is active.
        idleUntil { server.state.likeCount("oid-comet") == 3 && like()?.isActive == true }
        assertEquals(CoreActionState(3, true), like())
        bar.onCoreActionClick!!(ActionType.LIKE, false)
        // Tapping again takes the count back to 2 and leaves the like inactive.
        idleUntil { server.state.likeCount("oid-comet") == 2 && like()?.isActive == false }
        assertEquals(CoreActionState(2, false), like())
    }

    @Test
    fun shareOnACardStartsAShareChooserWithTheItemsLink() {
        bar.onCoreActionClick!!(ActionType.SHARE, false)
        // The share goes out as a chooser that wraps the send intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Only the end of the text is checked: it must be the item's source URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://example.com/comet"))
    }
}
