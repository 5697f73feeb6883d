package flipboard.gui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.section.ActionType
import flipboard.gui.section.CoreActionsBar
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import testing.until

/** A card's flip opens the list of the user's magazines; picking one flips the item into it. */
@RunWith(RobolectricTestRunner::class)
class FlipIntoMagazineTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    /** The rows of the flip sheet on top, by title. */
    private fun rows(): Map<String, View> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { it.window!!.decorView.all() }
        .filter { it.parent is RecyclerView }.associateBy { row -> (row.findViewById<TextView>(R.id.flip_ui_item_title) ?: row.findViewById(R.id.flip_ui_header_title)).text.toString() }

    private lateinit var activity: SectionActivity
    private lateinit var bar: CoreActionsBar
    private lateinit var other: String
    private lateinit var group: String

    /** The user's magazines "Sky notes" (opened, with a card) and "Ocean notes", and the group "Stargazers". */
    @Before
    fun openMagazine() {
        app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
        server.state.signIn()
        app.appManager.user.setUserId("1001")
        val current = server.state.addMagazine("Sky notes").remoteid!!
        other = server.state.addMagazine("Ocean notes").remoteid!!
        group = server.state.addMagazine("Stargazers").apply { magazineTarget = "g1"; feedType = "community"; author.userid = "2002" }.remoteid!!
        server.state.joinedCommunities += "g1"
        server.state.addItem(current, FeedItem(FeedItem.TYPE_POST).apply {
            id = "comet"; title = "A comet returns"; sourceURL = "https://example.com/comet"; socialActivityId = "oid-comet"
            referredByItems = listOf(FeedItem(FeedItem.TYPE_STATUS).apply { id = "note"; text = "Worth a look" })
        })
        app.appManager.user.refresh()
        until("the user's magazines") { app.appManager.user.magazines.size == 2 }
        SectionLinkHandler.fromId(current).navigate(app, "test")
        activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        until("card") { activity.window.decorView.all().firstOrNull { it.id == R.id.package_item_status_footer && it.isShown }?.also { bar = it as CoreActionsBar } != null }
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun flipOnACardFlipsTheItemIntoThePickedMagazineOnTheServer() {
        bar.onCoreActionClick!!(ActionType.FLIP, false)
        until("flip sheet") { "Ocean notes" in rows() }
        assertFalse("the section's own magazine is left out", "Sky notes" in rows())
        rows().getValue("Ocean notes").performClick()

        until("flipped on the server") { server.state.items(other).any { it.sourceURL == "https://example.com/comet" } }
        until("flipped message") { ShadowToast.getTextOfLatestToast() == "Flipped into Ocean notes" }
        assertEquals(1, server.state.items(other).size)
    }

    @Test
    fun aPrivateProfileIsAskedToGoPublicInsteadOfFlippingIntoAGroup() {
        app.appManager.user.privateProfile = true
        bar.onCoreActionClick!!(ActionType.FLIP, false)
        until("the user's groups") { "Stargazers" in rows() }
        rows().getValue("Stargazers").performClick()
        until("make-profile-public prompt") { activity.supportFragmentManager.findFragmentByTag("make_profile_public") != null }
        assertTrue(server.state.items(group).isEmpty())
    }
}
