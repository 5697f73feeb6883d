/*
 * Tests the magazine info dialog shown over a magazine section. openInfo seeds a magazine for the
 * signed-in user, or in the contributor case one owned by user 2002 that the test user has joined
 * through an accepted invite. It then refreshes the user until the magazine loads, opens the
 * section, waits for its metadata, shows the dialog and waits until the view model has the title.
 * The dialogs use Compose, so click finds a text node in a dialog's window and invokes its nearest
 * clickable ancestor. The tests cover saving a new title, leaving as a contributor, and creating
 * and sharing an invite.
 */
package flipboard.createMagazine

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.DialogFragment
import flipboard.activities.SectionActivity
import flipboard.app.R
import flipboard.gui.MagazineInfoDialog
import flipboard.gui.section.SectionLinkHandler
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ServerRule
import testing.until

@RunWith(RobolectricTestRunner::class)
class MagazineInfoTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Flattens the tree in pre-order, each node before its children.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * Collects the nodes of every Compose root under the view, in child order. Returns an empty
     * list when there is none.
     */
    private fun composeNodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> nodes(view.semanticsOwner.rootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { composeNodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Clicks the first node whose text equals the given string exactly, through its nearest
     * ancestor with OnClick. first throws if no node matches. Idling afterwards lets the click's
     * effects run.
     */
    private fun DialogFragment.click(text: String) {
        composeNodes(dialog!!.window!!.decorView)
            .first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            .let { generateSequence(it) { n -> n.parent }.first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null } }
            .config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user's own magazine (or one of user 2002 it contributes to) opened as the app opens it, with its info dialog over it. */
    private fun openInfo(contributor: Boolean = false): Triple<SectionActivity, Section, MagazineInfoDialog> {
        val state = rule.server.state
        state.signIn()
        rule.manager.user.setUserId("1001")
        val magazine = state.addMagazine("Night sky", "Stars")
        // The author and the section's user id become 2002 so the magazine is not the test user's
        // own. The invite is then created and accepted so the test user becomes a contributor.
        if (contributor) {
            magazine.author.userid = "2002"
            state.section(magazine.remoteid!!)!!.userid = "2002"
            state.acceptContributorInvite(magazine, state.createContributorInvite(magazine))
        }
        // The refresh is needed so the local user's magazines include the new one, and the next
        // line waits for that.
        rule.manager.user.refresh()
        until("the user's magazines") { rule.manager.user.magazines.isNotEmpty() }
        SectionLinkHandler.fromId(magazine.remoteid!!).navigate(rule.manager.appContext, "test")
        val intent = shadowOf(rule.manager.appContext as android.app.Application).nextStartedActivity
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        // findSection must find the magazine in the local user's sections, or the !! throws.
        val section = rule.manager.user.findSection(magazine.remoteid!!)!!
        // The section's metadata must include magazineTarget before the dialog is shown.
        until("the magazine's metadata") { section.meta.magazineTarget != null }
        val info = MagazineInfoDialog.show(activity, section)
        shadowOf(Looper.getMainLooper()).idle()
        until("the magazine's info") { info.viewModel.title.value == "Night sky" }
        return Triple(activity, section, info)
    }

    @Test
    fun editingTheMagazineSavesItsNewTitleOnTheServerAndTheInfoShowsIt() {
        val (activity, _, info) = openInfo()
        info.click(activity.getString(R.string.magazine_info_edit))
        // The edit dialog is looked up by its tag after the edit click.
        val edit = activity.supportFragmentManager.findFragmentByTag("edit_magazine") as DialogFragment
        composeNodes(edit.dialog!!.window!!.decorView).first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!(AnnotatedString("Deep sky"))
        shadowOf(Looper.getMainLooper()).idle()
        // Confirms that this dialog is the edit dialog by its title text before saving.
        assertTrue(composeNodes(edit.dialog!!.window!!.decorView).any { it.config.getOrNull(SemanticsProperties.Text)?.single()?.text == "Edit magazine" })
        edit.click(activity.getString(R.string.save))
        until("the saved title") { rule.server.state.magazines().single().title == "Deep sky" }
        until("the info's new title") { info.viewModel.title.value == "Deep sky" }
        // The description stays unchanged after only the title was edited.
        assertEquals("Stars", rule.server.state.magazines().single().description)
    }

    @Test
    fun aContributorLeavesTheMagazineAndTheInfoNoLongerListsThem() {
        val (activity, _, info) = openInfo(contributor = true)
        // The list of contributors must name only the signed-in test user.
        until("listed as a contributor") { info.viewModel.commentaries.value.map { it.authorName } == listOf("Test Reader") }
        info.click(activity.getString(R.string.magazine_info_leave))
        val confirm = activity.supportFragmentManager.findFragmentByTag("remove_self_from_contributors") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("left on the server") { rule.server.state.contributors(rule.server.state.magazines().single()).isEmpty() }
        until("no longer listed") { info.viewModel.commentaries.value.isEmpty() }
    }

    @Test
    fun invitingContributorsMakesAnInviteOnTheServerAndSharesItsLink() {
        val (activity, _, info) = openInfo()
        info.click(activity.getString(R.string.magazine_info_invite))
        val confirm = activity.supportFragmentManager.findFragmentByTag("invite_contributors") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("an invite on the server") { rule.server.state.contributorInvites().isNotEmpty() }
        // single requires exactly one invite on the server, and its key is the token the shared
        // link must carry.
        val token = rule.server.state.contributorInvites().keys.single()
        // The share sheet starts after the invite request returns. peek leaves the intent in
        // place, so the next line still gets it.
        until("the share sheet") { shadowOf(activity).peekNextStartedActivity() != null }
        val shared = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, shared.action)
        // The chooser wraps the actual share intent, and that intent's text holds the link.
        val link = shared.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(link, link.contains("inviteToken=$token"))
    }
}
