/*
 * Robolectric tests of the push notification settings screen, run against the server held by
 * ServerRule. The first test builds the screen from a served config and checks that a toggled
 * switch reaches the user's saved settings only once the activity is torn down. The other two
 * share subscribedToNightSky, which signs in, turns the magazine page preference on and subscribes
 * one magazine before opening the screen from Home. They then switch that magazine off and check
 * that its server subscription is removed on leaving, including after a recreate.
 */
package app.preference.internal

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import flipboard.R
import flipboard.activities.GenericFragmentActivity
import flipboard.model.ConfigSetting
import flipboard.service.AppManager
import flipboard.service.ConfigRepository
import flipboard.service.GlobalPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInState
import testing.ServerRule
import testing.forgetConfig
import testing.openFromHome
import testing.serveConfig
import testing.startNext
import testing.tap
import testing.until
import testing.visibleTexts

@RunWith(RobolectricTestRunner::class)
class PushNotificationsFragmentTest {
    /**
     * The rule gives each test the server, its state and a manager whose user the tests set up.
     */
    @get:Rule
    val rule = ServerRule()

    /** The parsed config and the app-wide preferences are kept for the whole process; each test ends without its own. */
    @After
    fun forget() {
        forgetConfig()
        // Without this removal, the true written by subscribedToNightSky would carry into the next
        // test in the same process.
        GlobalPrefs.getGlobalSharedPrefs().edit().remove(MAGAZINE_PAGE).commit()
    }

    @Test
    fun theSwitchesComeFromTheRemoteConfigAndTheChoiceIsSavedWhenTheScreenCloses() {
        // Two groups: content with two keys and social with one. The screen should therefore show
        // two categories holding three switches in all.
        rule.serveConfig(ConfigSetting().apply {
            pushNotificationSettingsGrouped = ConfigSetting.PushNotificationSettingsGrouped().apply {
                groups = mapOf(
                    "PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_CONTENT" to listOf("DAILY_STORY_PICKS", "WEEKLY_DIGEST_MAIL"),
                    "PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_SOCIAL" to listOf("SOMEONE_FOLLOWED_ME"),
                )
            }
        })
        // Checks that the served config is parsed before the screen opens: 2 + 1 keys flattened
        // gives 3.
        assertEquals(3, ConfigRepository.getConfig().pushNotificationSettingsGrouped!!.groups.values.flatten().size)
        val app = RuntimeEnvironment.getApplication()
        // The type constant decides what GenericFragmentActivity hosts. Below, exactly one
        // PushNotificationsFragment must be found among its fragments.
        val intent = GenericFragmentActivity.createIntent(app, "Notifications", GenericFragmentActivity.TYPE_PUSH_NOTIFICATIONS, "profile")
        val controller = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup()
        // Idling the main looper lets pending fragment work run, so the fragment and its
        // preference screen exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = controller.get().supportFragmentManager.fragments.filterIsInstance<PushNotificationsFragment>().single().preferenceScreen
        // Every top-level preference is cast to a category and every child to a switch. A failed
        // cast ends the test, so the screen must have exactly this two-level shape.
        val categories = (0 until screen.preferenceCount).map { screen.getPreference(it) as PreferenceCategory }
        val switches = categories.map { c -> (0 until c.preferenceCount).map { c.getPreference(it) as SwitchPreferenceCompat } }
        // Group keys become readable titles in the config's order: the social group key shows as
        // Social.
        assertEquals(listOf("Content", "Social"), categories.map { it.title.toString() })
        assertEquals(
            listOf(listOf("Daily story picks", "Weekly digest mail"), listOf("Someone followed me")),
            switches.map { group -> group.map { it.title.toString() } }
        )
        // No switch starts checked, because the user has no saved settings yet.
        assertEquals(emptyList<SwitchPreferenceCompat>(), switches.flatten().filter { it.isChecked })

        // switches[1][0] is the only Social switch, the one for SOMEONE_FOLLOWED_ME.
        switches[1][0].performClick()
        // A fresh AppManager reads the stored user. The click by itself has not saved anything
        // yet.
        assertEquals(emptyMap<String, Boolean>(), AppManager(app, emptyList()).user.pushNotificationSettings)
        // Driving the activity through pause, stop and destroy is what stores the choice, keyed by
        // the setting's name.
        controller.pause().stop().destroy()
        assertEquals(mapOf("SOMEONE_FOLLOWED_ME" to true), AppManager(app, emptyList()).user.pushNotificationSettings)
    }

    /** Signs in with the magazine page on and "Night sky" subscribed, and opens the notification settings from Home. */
    private fun subscribedToNightSky(): StandInState {
        rule.serveConfig(ConfigSetting().apply {
            pushNotificationSettingsGrouped = ConfigSetting.PushNotificationSettingsGrouped().apply {
                groups = mapOf("PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_CONTENT" to listOf("DAILY_STORY_PICKS"))
            }
        })
        GlobalPrefs.getGlobalSharedPrefs().edit().putBoolean(MAGAZINE_PAGE, true).commit()
        // The server side is signed in, and the client's user is given id 1001 next to it.
        val state = rule.server.state.apply { signIn() }
        rule.manager.user.setUserId("1001")
        // addMagazine returns the new magazine, and its remote id joins the server's subscription
        // set. The !! fails the test if that id is missing.
        state.magazineSubscriptions.add(state.addMagazine("Night sky").remoteid!!)
        // Index 4 and the settings button reach settings from Home. Tapping Notifications starts
        // the notifications screen, which each caller picks up as the next started activity.
        openFromHome(4, R.id.profile_tab_settings).window.decorView.tap("Notifications")
        return state
    }

    @Test
    fun aMagazineSwitchedOffInSettingsIsUnsubscribedOnTheServer() {
        val state = subscribedToNightSky()
        // startNext builds the activity that the tap in subscribedToNightSky started.
        val notifications = startNext() as FragmentActivity
        // The entry shows the subscription count, 1 for Night sky. Tapping it opens the magazine
        // list, and tapping Night sky turns its switch off.
        notifications.window.decorView.tap("1 magazines")
        notifications.window.decorView.tap("Night sky")
        // Leaving the page sends the unsubscribe. The server state is polled until its set is
        // empty, and the page until it reads 0 magazines.
        notifications.onBackPressedDispatcher.onBackPressed()
        until("the magazine unsubscribed") { state.magazineSubscriptions.isEmpty() }
        until("no magazine left") { "0 magazines" in visibleTexts(notifications.window.decorView) }
    }

    @Test
    fun aMagazineSwitchedOffStaysOffWhenTheScreenIsRecreated() {
        val state = subscribedToNightSky()
        // The started intent is built through a controller here so that the activity can be
        // recreated.
        val controller = Robolectric.buildActivity(GenericFragmentActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        controller.get().window.decorView.tap("1 magazines")
        controller.get().window.decorView.tap("Night sky")
        // recreate destroys and rebuilds the activity, and its fragments come back from saved
        // state.
        controller.recreate()
        val notifications = controller.get()
        val page = notifications.supportFragmentManager.fragments.filterIsInstance<MagazineSubscriptionsFragment>().single()
        // The switch stays off after recreation while the server still holds the subscription.
        // Nothing is sent until the page is left.
        assertEquals(false, (page.preferenceScreen.getPreference(0) as SwitchPreferenceCompat).isChecked)
        assertEquals(1, state.magazineSubscriptions.size)
        notifications.onBackPressedDispatcher.onBackPressed()
        until("the magazine unsubscribed") { state.magazineSubscriptions.isEmpty() }
    }

    /**
     * Key of the global magazine page flag: set to true in subscribedToNightSky and removed in
     * forget.
     */
    private companion object {
        const val MAGAZINE_PAGE = "pref_key_enable_subscribe_to_magazine_page"
    }
}
