/*
 * Launches the home carousel with an intent that carries the invite flag. It checks that exactly
 * one dialog fragment tagged account_required shows the invite text, cannot be cancelled, and
 * removes the flag from the activity's intent. It then checks that a second call to
 * showStartupDialogs adds no further invite dialog.
 */
package app.feed

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import flipboard.gui.board.HomeCarouselActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ServerRule
import testing.texts

@RunWith(RobolectricTestRunner::class)
class FirstLaunchDialogsTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun theInviteFromTheLaunchIntentShowsOnce() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("extra_show_invite_dialog", true)
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, launch).setup().get()
        // Runs the posted main-thread work so the dialog fragment is committed and shown before
        // the fragments are read.
        shadowOf(Looper.getMainLooper()).idle()
        fun invites() = activity.supportFragmentManager.fragments.filter { it.tag == "account_required" }.map { it as DialogFragment }
        val invite = invites().single()
        assertTrue("You're invited" in texts(invite.dialog!!.window!!.decorView))
        assertFalse(invite.isCancelable)
        // With the extra gone from the intent, the later showStartupDialogs call is expected to
        // find no invite to show.
        assertFalse(activity.intent.hasExtra("extra_show_invite_dialog"))

        FirstLaunchDialogs.showStartupDialogs(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // The list holds the same single instance, so the second call added no dialog.
        assertEquals(listOf(invite), invites())
    }
}
