package zentafen.dialog

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import flipboard.activities.SectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ServerRule
import util.ComposeHelper

@RunWith(RobolectricTestRunner::class)
class ZentaFenDialogTest {
    @get:Rule
    val rule = ServerRule()

    private fun <T> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    @Test
    fun aFlipWrittenFromTheMagazinesFeedIsSentIntoThatMagazine() {
        val state = rule.server.state
        state.signIn()
        rule.manager.user.setUserId("1001")
        val magazine = state.addMagazine("Night sky")
        rule.manager.user.addMagazine(magazine)
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, magazine.remoteid)
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        val results = mutableListOf<Int>()

        ComposeHelper.openCompose(activity, null, magazine.remoteid!!, 7) { _, resultCode, _ -> results += resultCode }
        shadowOf(Looper.getMainLooper()).idle()
        val window = (activity.supportFragmentManager.findFragmentByTag("flip_compose") as DialogFragment).dialog!!.window!!.decorView
        find(window, EditText::class.java)!!.setText("The comet is back tonight")
        shadowOf(Looper.getMainLooper()).idle()
        // The top bar holds close, then send.
        val send = nodes(find(window, ViewRootForTest::class.java)!!.semanticsOwner.rootSemanticsNode)
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null }[1]
        send.config[SemanticsActions.OnClick].action!!()

        val deadline = System.currentTimeMillis() + 10_000
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf(Activity.RESULT_OK), results)
        val flipped = state.items(magazine.remoteid!!)
        assertEquals(1, flipped.size)
        assertEquals("The comet is back tonight", flipped.single().text)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("flip_compose") == null)
    }
}
