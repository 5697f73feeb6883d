package flipboard.createMagazine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import flipboard.app.R
import flipboard.service.MagazineVisibility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class CreateCustomMagazineActivityTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Depth-first search for the first view that is a Compose root. Returns null if the tree has
     * none.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Flattens the tree in pre-order, each node before its children.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    @Test
    fun theFormCreatesAPrivateMagazineWithItsTitleAndDescriptionOnTheServer() {
        rule.server.state.signIn()
        rule.manager.user.setUserId("1001")
        val controller = Robolectric.buildActivity(CreateCustomMagazineActivity::class.java).setup()
        val activity = controller.get()
        // Idling lets the Compose content compose before its semantics tree is read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = composeRoot(activity.window.decorView)!!
        // The tree is read again each time it is used, because each action can change it.
        fun all() = nodes(root.semanticsOwner.rootSemanticsNode)

        // Editable nodes in tree order: the first gets the title and the second the description.
        val fields = all().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        fields[0].config[SemanticsActions.SetText].action!!(AnnotatedString("Night sky"))
        fields[1].config[SemanticsActions.SetText].action!!(AnnotatedString("Photos of stars"))
        shadowOf(Looper.getMainLooper()).idle()
        // Clicks the first toggleable node. The assertions below expect the magazine to be
        // private.
        all().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            .config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()
        val create = activity.getString(R.string.create_button)
        // The node holding the button label may not be clickable itself, so the search walks up
        // its parents to the first one with OnClick.
        all().first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == create } == true }
            .let { generateSequence(it) { n -> n.parent }.first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null } }
            .config[SemanticsActions.OnClick].action!!()

        // Polls up to 10 seconds for the create request to finish the screen.
        val deadline = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(activity.isFinishing)
        val magazine = rule.server.state.magazines().single()
        assertEquals("Night sky", magazine.title)
        assertEquals("Photos of stars", magazine.description)
        assertEquals(MagazineVisibility.privateMagazine, magazine.magazineVisibility)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent's "magazine_id" must equal the remoteid the server gave the magazine.
        assertEquals(magazine.remoteid, shadowOf(activity).resultIntent.getStringExtra("magazine_id"))
    }
}
