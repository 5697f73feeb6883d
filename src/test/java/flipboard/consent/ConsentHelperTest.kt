/*
 * Checks ConsentHelper with GDPR forced on and CCPA forced off through override preferences, using
 * a settings screen as the prompt's host activity. The results of the missing-consent check and of
 * each prompt call are collected in order and compared as one list. Then GDPR is forced off and
 * both calls must return false.
 */
package flipboard.consent

import android.os.Looper
import flipboard.activities.GenericFragmentActivity
import flipboard.service.AppManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentHelperTest {
    private val gdpr = "pref_key_override_enable_gdpr_consent"
    private val ccpa = "pref_key_override_enable_ccpa_consent"
    /**
     * Used only for its shared preferences, where the overrides are written and then removed.
     */
    private val manager = AppManager(RuntimeEnvironment.getApplication(), emptyList())

    /** The app preferences outlive one test, so the overrides are taken back. */
    @After
    fun clearOverrides() {
        manager.sharedPreferences.edit().remove(gdpr).remove(ccpa).commit()
    }

    @Test
    fun whileConsentIsMissingThePromptLoadsOneAtATimeAndAgainUntilConsentIsThere() {
        val activity = Robolectric.buildActivity(
            GenericFragmentActivity::class.java,
            GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Settings", GenericFragmentActivity.TYPE_SETTINGS, "profile")
        ).setup().get()
        // "1" forces GDPR on, "2" forces it off.
        manager.sharedPreferences.edit().putString(gdpr, "1").putString(ccpa, "2").commit()
        // Expected order: consent is missing (true); the first prompt is shown (true); a second
        // prompt while the first is pending is not shown (false); after idling it is not shown
        // again (false); once data is cleared, consent is missing again (true).
        val shown = mutableListOf<Boolean>()
        shown += ConsentHelper.isConsentMissing()
        shown += ConsentHelper.showConsentPrompt(activity, false)
        shown += ConsentHelper.showConsentPrompt(activity, true)
        // Idling the main looper lets the pending prompt flow run to its end.
        shadowOf(Looper.getMainLooper()).idle()
        // The finished flow stored consent, so the prompt doesn't come back until the data is cleared.
        shown += ConsentHelper.showConsentPrompt(activity, false)
        ConsentHelper.clearAllConsentData(activity)
        shown += ConsentHelper.isConsentMissing()
        assertEquals(listOf(true, true, false, false, true), shown)

        manager.sharedPreferences.edit().putString(gdpr, "2").commit()
        // With both overrides off, nothing is missing, and no prompt is shown even when true is
        // passed.
        assertEquals(listOf(false, false), listOf(ConsentHelper.isConsentMissing(), ConsentHelper.showConsentPrompt(activity, true)))
    }
}
