package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.preference.internal.DebugSettingsFragment
import app.preference.internal.DialogTestSettingsFragment
import app.preference.internal.FeatureFlagsFragment
import app.preference.internal.FeatureFlagsSettingsFragment
import app.preference.internal.InternalToolsFragment
import app.preference.internal.PageTransitionSettingsFragment
import app.preference.internal.PushNotificationsFragment
import app.preference.internal.RequestLogsFragment
import app.preference.internal.ScrollModeSettingsFragment
import app.preference.internal.SettingsIndexFragment
import flipboard.app.R

/**
 * Hosts one settings screen, chosen by the type in the intent, under the title in the intent;
 * with no type (as when the system's app info opens the app's settings), the settings index. A
 * preference that names a fragment opens that fragment here, on top, with the preference's
 * title; back returns to the screen below.
 */
class GenericFragmentActivity : FlipboardActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.generic_fragment_container }
        setContentView(container)
        title = currentTitle()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.generic_fragment_container, createFragment(intent.getIntExtra(EXTRA_TYPE, TYPE_SETTINGS)))
                .commit()
        }
        supportFragmentManager.addOnBackStackChangedListener {
            title = currentTitle()
        }
    }

    /** The title the intent gives; opened without one (as from the system's app settings), "Settings". */
    private fun screenTitle(): String = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.settings)

    /** The title of the screen on top: the opening preference's title, or with none stacked, [screenTitle]. */
    private fun currentTitle(): CharSequence {
        val count = supportFragmentManager.backStackEntryCount
        if (count == 0) return screenTitle()
        return supportFragmentManager.getBackStackEntryAt(count - 1).breadCrumbTitle ?: screenTitle()
    }

    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        val fragmentName = pref.fragment ?: return false
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentName)
        fragment.arguments = pref.extras
        supportFragmentManager.beginTransaction()
            .replace(R.id.generic_fragment_container, fragment)
            .setBreadCrumbTitle(pref.title)
            .addToBackStack(fragmentName)
            .commit()
        title = pref.title
        return true
    }

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_NAV_FROM = "extra_nav_from"

        const val TYPE_INTERNAL_TOOLS = 0
        const val TYPE_DEBUG_SETTINGS = 1
        const val TYPE_FEATURE_FLAGS = 2
        const val TYPE_REQUEST_LOGS = 3
        const val TYPE_LOG_CATEGORIES = 4
        const val TYPE_DIALOG_TEST = 5
        const val TYPE_DAY_NIGHT_THEME = 6
        const val TYPE_SCROLL_MODE = 7
        const val TYPE_PUSH_NOTIFICATIONS = 8
        const val TYPE_SETTINGS = 9

        /**
         * An intent for the settings screen of [type] (one of the TYPE_ constants), titled [title];
         * [navFrom] names the screen it is opened from.
         */
        fun createIntent(context: Context, title: String, type: Int, navFrom: String): Intent =
            Intent(context, GenericFragmentActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_NAV_FROM, navFrom)

        private fun createFragment(type: Int): Fragment = when (type) {
            TYPE_DEBUG_SETTINGS -> DebugSettingsFragment()
            TYPE_FEATURE_FLAGS -> FeatureFlagsSettingsFragment()
            TYPE_REQUEST_LOGS -> RequestLogsFragment()
            TYPE_LOG_CATEGORIES -> FeatureFlagsFragment()
            TYPE_DIALOG_TEST -> DialogTestSettingsFragment()
            TYPE_DAY_NIGHT_THEME -> PageTransitionSettingsFragment()
            TYPE_SCROLL_MODE -> ScrollModeSettingsFragment()
            TYPE_PUSH_NOTIFICATIONS -> PushNotificationsFragment()
            TYPE_INTERNAL_TOOLS -> InternalToolsFragment()
            else -> SettingsIndexFragment()
        }
    }
}
