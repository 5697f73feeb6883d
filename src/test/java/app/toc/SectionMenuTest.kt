package app.toc

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import flipboard.activities.SectionActivity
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
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    @Test
    fun addToHomeAddsAtOnceAndRemoveFromHomeWaitsForTheConfirmation() {
        val state = rule.server.state
        state.signIn()
        rule.manager.user.setUserId("1001")
        state.addSection("flipboard/topic%2Fscience", "Science")
        FavoritesManager.fetchFavorites().test().awaitOnMain()
        val section = Section(TocSection("flipboard/topic%2Fscience").apply { title = "Science"; feedType = "topic"; service = "flipboard" })
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, section.remoteId)
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()

        pickOnly(activity, section, StringRes.addToHome)
        until("added on the server") { state.favorites().map { it.remoteid } == listOf(section.remoteId) }
        until("known as a favorite") { FavoritesManager.containsSection(section) }

        pickOnly(activity, section, StringRes.removeFromHome)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, state.favorites().size)
        val confirm = activity.supportFragmentManager.findFragmentByTag("remove_from_home") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("removed on the server") { state.favorites().isEmpty() }
    }
}
