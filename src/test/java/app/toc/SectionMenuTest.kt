/*
 * Robolectric test of adding a section to Home from the section menu and removing it from Home's
 * following tab. pickOnly shows the section's overflow menu, requires it to hold a single entry
 * with the expected label and clicks it. tiles collects every MagazineTileView under a view so
 * that the section's tile can be long-pressed. Adding must reach the server and FavoritesManager
 * without a prompt, while removing must leave the server's favorites as they are until the
 * confirmation's positive button is pressed.
 */
package app.toc

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import flipboard.R
import flipboard.activities.SectionActivity
import flipboard.gui.MagazineTileView
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.OverflowMenu
import flipboard.io.FavoritesManager
import flipboard.model.TocSection
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import res.StringRes
import testing.ServerRule
import testing.until
import testing.texts
import testing.awaitOnMain

@RunWith(RobolectricTestRunner::class)
class SectionMenuTest {
    @get:Rule
    val rule = ServerRule()


    /** Opens the section's menu and picks its only entry, which must read [label]. */
    private fun pickOnly(activity: SectionActivity, section: Section, label: Int) {
        val menu = OverflowMenu(activity, View(activity))
        SectionMenu.showMenu(menu, activity, section, UsageEvent.MethodEventData.overflow_menu, "section", allowDelete = false)
        menu.show()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = popup.menu.getItem(0)
        assertEquals(1, popup.menu.size())
        assertEquals(activity.getString(label), item.title.toString())
        // Clicks through the shadow popup's listener, as a tap on the item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    /**
     * Stops descending at a tile, so tiles nested inside another tile are not listed twice.
     */
    private fun tiles(view: View): List<View> = when (view) {
        is MagazineTileView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { tiles(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun addToHomeAddsAtOnceAndRemoveFromHomeWaitsForTheConfirmation() {
        val state = rule.server.state
        state.signIn()
        rule.manager.user.setUserId("1001")
        state.addSection("flipboard/topic%2Fscience", "Science")
        // Favorites are fetched and the result awaited first, so the client's list starts from the
        // server's.
        FavoritesManager.fetchFavorites().test().awaitOnMain()
        val section = Section(TocSection("flipboard/topic%2Fscience").apply { title = "Science"; feedType = "topic"; service = "flipboard" })
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, section.remoteId)
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()

        pickOnly(activity, section, StringRes.addToHome)
        until("added on the server") { state.favorites().map { it.remoteid } == listOf(section.remoteId) }
        until("known as a favorite") { FavoritesManager.containsSection(section) }

        // Remove comes from a long press on the section's tile in the home screen's following tab.
        rule.manager.user.follow(section, false, true, "test", null, null, null, null)
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(activity, "test", null)).setup().get()
        // The second bottom-nav item and the flipper's second page are the tab holding followed
        // tiles.
        home.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(1).performClick()
        val page = home.findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper).getChildAt(1)
        until("the tile shows") { texts(page).contains("Science") }
        val tile = tiles(page).first { texts(it).contains("Science") }
        tile.performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The tile's first menu entry must read Remove from Home before it is clicked.
        assertEquals(activity.getString(StringRes.removeFromHome), popup.menu.getItem(0).title.toString())
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        shadowOf(Looper.getMainLooper()).idle()
        // After the menu pick the favorite is still on the server, because removal waits for the
        // remove_from_home dialog.
        assertEquals(1, state.favorites().size)
        val confirm = home.supportFragmentManager.findFragmentByTag("remove_from_home") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("removed on the server") { state.favorites().isEmpty() }
    }
}
