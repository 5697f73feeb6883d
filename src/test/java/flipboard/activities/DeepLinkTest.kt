package flipboard.activities

import android.content.Intent
import android.net.Uri
import com.flipboard.branch.BranchLaunchActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import io.branch.referral.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import testing.closeActivities
import testing.until

/**
 * An invite link opens the app at its section. The link's own parameters come only from the
 * deep-link service's server (no key here), so the service's SDK holds them as the referral it
 * read earlier (its own session store), as after an install from the link.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @Test
    fun anInviteLinkOpensTheLauncherWhichOpensTheLinkedSection() {
        val server = StandInServer()
        val app = RuntimeEnvironment.getApplication() as FlipboardApplication
        try {
            app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
            server.state.signIn()
            app.appManager.user.setUserId("1001")
            PrefHelper.getInstance(app).setSessionParams(
                """{"remote_id":"flipboard/topic%2Fscience","from_user":"flipboard/user%2F7","from_user_name":"Ann",""" +
                    """"section_title":"Science","~referring_link":"https://example.app.link/abc"}"""
            )
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.app.link/abc"))
            assertEquals(BranchLaunchActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)

            val landing = Robolectric.buildActivity(BranchLaunchActivity::class.java, link.setClass(app, BranchLaunchActivity::class.java)).setup().get()
            until("the link activity finishes") { landing.isFinishing }
            val launch = shadowOf(app).nextStartedActivity
            assertEquals(HomeCarouselActivity::class.java.name, launch.component?.className)

            Robolectric.buildActivity(HomeCarouselActivity::class.java, launch).setup()
            val opened = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == SectionActivity::class.java.name }
            assertEquals("flipboard/topic%2Fscience", opened?.getStringExtra(SectionActivity.EXTRA_SECTION_ID))
        } finally {
            // The SDK's store is a static singleton that outlives this test's application.
            PrefHelper.getInstance(app).setSessionParams(PrefHelper.NO_STRING_VALUE)
            closeActivities()
            server.shutdown()
        }
    }
}
