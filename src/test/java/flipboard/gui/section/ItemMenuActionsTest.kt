package flipboard.gui.section

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.R
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.section.item.HeroItemView
import flipboard.gui.section.item.StoryBoardCarouselView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import testing.texts
import testing.until

/** Report, mute and pin from the menu (a long press) of a card in the user's own magazine; a reported storyboard page goes at once. */
@RunWith(RobolectricTestRunner::class)
class ItemMenuActionsTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication
    private lateinit var activity: SectionActivity
    private lateinit var magazine: String

    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    private fun card() = activity.window.decorView.all().firstOrNull { it is TextView && it.text == "A comet returns" && it.isShown }?.parent as View?

    private fun showing() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Picks the row titled [title] of the list dialog on top. */
    private fun pick(title: String) {
        until(title) { (showing().lastOrNull() as? AlertDialog)?.listView?.let { list -> (0 until list.adapter.count).any { list.adapter.getItem(it).toString() == title } } == true }
        val list = (showing().last() as AlertDialog).listView!!
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(null, index, index.toLong())
    }

    /** Presses the button labelled [label] of a dialog on top. */
    private fun press(label: String) {
        until(label) { showing().any { d -> d.window!!.decorView.all().any { it is Button && it.text.toString() == label && it.isShown } } }
        showing().last().window!!.decorView.all().first { it is Button && it.text.toString() == label && it.isShown }.performClick()
    }

    private fun openCardMenu() = card()!!.performLongClick()

    @Before
    fun openMagazine() {
        app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
        server.state.signIn()
        app.appManager.user.setUserId("1001")
        magazine = server.state.addMagazine("Sky notes").remoteid!!
        server.state.addItem(magazine, FeedItem(FeedItem.TYPE_POST).apply {
            id = "comet"; title = "A comet returns"; sourceURL = "https://example.com/comet"; socialActivityId = "oid-comet"
            sourceDomain = "example.com"
        })
        SectionLinkHandler.fromId(magazine).navigate(app, "test")
        activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        until("card") { card() != null && app.appManager.user.findSection(magazine)?.isMagazine == true }
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun reportingHidesTheItemAndFlagsItOnTheServer() {
        openCardMenu()
        pick("Report")
        pick("Offensive")
        press("Report")
        until("flag") { server.state.flags().isNotEmpty() }
        assertEquals(listOf("offensive" to "oid-comet"), server.state.flags().map { it.type to it.oid })
        until("card hidden") { card() == null }
    }

    @Test
    fun mutingTheDomainShowsMutedAndUnmuteUndoesItOnTheServer() {
        openCardMenu()
        pick("Mute example.com")
        until("muted on server") { server.state.negativePreferences("source") == setOf("example.com") }
        until("muted dialog") { showing().any { "Muted example.com" in texts(it.window!!.decorView) } }
        press("Unmute")
        until("unmuted on server") { server.state.negativePreferences("source").isEmpty() }
        assertTrue(app.appManager.syncService.mutedSources().isEmpty())
    }

    @Test
    fun pinningShowsItsMessageAndMakesTheItemTheSectionsPinnedOne() {
        val section = app.appManager.user.findSection(magazine)!!
        openCardMenu()
        pick("Pin to top")
        until("pinned message") { ShadowToast.getTextOfLatestToast() == "Item pinned" }
        assertTrue(section.observePinned(card()!!, "comet").blockingFirst())
        assertTrue(server.state.items(magazine).single { it.id == "comet" }.pinned)
    }

    @Test
    fun aReportedStoryboardPageLeavesTheStoryboardAtOnce() {
        val pages = listOf("dust" to "Dust trail", "tail" to "The tail").map { (id, title) -> FeedItem(FeedItem.TYPE_POST).apply { this.id = id; this.title = title; sourceURL = "https://example.com/$id"; socialActivityId = "oid-$id" } }
        server.state.addItem(magazine, FeedItem("group").apply { id = "board"; title = "Comet week"; groupType = FeedItem.GROUP_TYPE_STORYBOARD; items = pages })
        SectionLinkHandler.fromId(magazine).navigate(app, "test")
        activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val board = { activity.window.decorView.all().filterIsInstance<StoryBoardCarouselView>().first() }
        until("storyboard") { activity.window.decorView.all().any { it is TextView && it.text == "Dust trail" } }
        board().all().filterIsInstance<HeroItemView>().first { "Dust trail" in texts(it) }.findViewById<View>(R.id.storyboard_item_action_bar_overflow).performClick()
        pick("Report")
        pick("Offensive")
        press("Report")
        until("page gone") { "Dust trail" !in texts(board()) }
        assertTrue("The tail" in texts(board()))
    }
}
