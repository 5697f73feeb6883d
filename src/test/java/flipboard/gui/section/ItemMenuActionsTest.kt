package flipboard.gui.section

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import app.R
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.board.BoardHelpers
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

/** Report, mute and pin from the menu of a card in the user's own magazine. */
@RunWith(RobolectricTestRunner::class)
class ItemMenuActionsTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication
    private lateinit var activity: SectionActivity
    private lateinit var magazine: String

    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    private fun bar() = activity.window.decorView.all().firstOrNull { it.id == R.id.package_item_status_footer && it.isShown } as CoreActionsBar?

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

    private fun openCardMenu() = app.appManager.user.findSection(magazine)!!.let { BoardHelpers.showOverflowMenu(activity, it, it.findItem("comet")!!, bar()!!) }

    @Before
    fun openMagazine() {
        app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
        server.state.signIn()
        app.appManager.user.setUserId("1001")
        magazine = server.state.addMagazine("Sky notes").remoteid!!
        server.state.addItem(magazine, FeedItem(FeedItem.TYPE_POST).apply {
            id = "comet"; title = "A comet returns"; sourceURL = "https://example.com/comet"; socialActivityId = "oid-comet"
            sourceDomain = "example.com"
            referredByItems = listOf(FeedItem(FeedItem.TYPE_STATUS).apply { id = "note"; text = "Worth a look" })
        })
        SectionLinkHandler.fromId(magazine).navigate(app, "test")
        activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        until("card") { bar() != null && app.appManager.user.findSection(magazine)?.isMagazine == true }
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
        until("card hidden") { bar() == null }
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
        assertTrue(section.observePinned(bar()!!, "comet").blockingFirst())
        assertTrue(server.state.items(magazine).single { it.id == "comet" }.pinned)
    }
}
