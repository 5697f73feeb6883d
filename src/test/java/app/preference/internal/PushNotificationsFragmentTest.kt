package app.preference.internal

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import flipboard.activities.GenericFragmentActivity
import flipboard.model.ConfigSetting
import flipboard.service.AppManager
import flipboard.service.ConfigRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class PushNotificationsFragmentTest {
    @get:Rule
    val rule = ServerRule()

    /** The parsed config is kept for the whole process; each test starts and ends without it. */
    private val cachedConfig = Class.forName("flipboard.service.ConfigRepositoryKt").getDeclaredField("cachedConfig").apply { isAccessible = true }

    @After
    fun forgetConfig() = cachedConfig.set(null, null)

    private fun serveConfig(config: ConfigSetting) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        rule.server.state.setConfig(config)
        cachedConfig.set(null, null)
        val file = rule.manager.getRemoteConfigFile("config.json")
        val deadline = System.currentTimeMillis() + 10_000
        while (!file.localFile.exists() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun theSwitchesComeFromTheRemoteConfigAndTheChoiceIsSavedWhenTheScreenCloses() {
        serveConfig(ConfigSetting().apply {
            pushNotificationSettingsGrouped = ConfigSetting.PushNotificationSettingsGrouped().apply {
                groups = mapOf(
                    "PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_CONTENT" to listOf("DAILY_STORY_PICKS", "WEEKLY_DIGEST_MAIL"),
                    "PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_SOCIAL" to listOf("SOMEONE_FOLLOWED_ME"),
                )
            }
        })
        assertEquals(3, ConfigRepository.getConfig().pushNotificationSettingsGrouped!!.groups.values.flatten().size)
        val app = RuntimeEnvironment.getApplication()
        val intent = GenericFragmentActivity.createIntent(app, "Notifications", GenericFragmentActivity.TYPE_PUSH_NOTIFICATIONS, "profile")
        val controller = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = controller.get().supportFragmentManager.fragments.filterIsInstance<PushNotificationsFragment>().single().preferenceScreen
        val categories = (0 until screen.preferenceCount).map { screen.getPreference(it) as PreferenceCategory }
        val switches = categories.map { c -> (0 until c.preferenceCount).map { c.getPreference(it) as SwitchPreferenceCompat } }
        assertEquals(listOf("Content", "Social"), categories.map { it.title.toString() })
        assertEquals(
            listOf(listOf("Daily story picks", "Weekly digest mail"), listOf("Someone followed me")),
            switches.map { group -> group.map { it.title.toString() } }
        )
        assertEquals(emptyList<SwitchPreferenceCompat>(), switches.flatten().filter { it.isChecked })

        switches[1][0].performClick()
        assertEquals(emptyMap<String, Boolean>(), AppManager(app, emptyList()).user.pushNotificationSettings)
        controller.pause().stop().destroy()
        assertEquals(mapOf("SOMEONE_FOLLOWED_ME" to true), AppManager(app, emptyList()).user.pushNotificationSettings)
    }
}
