package app.preference.internal

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.preference.SwitchPreferenceCompat
import com.flipboard.data.models.Magazine

/**
 * The magazines the user gets push notifications from, one switch each. When the screen closes,
 * the ids of the magazines switched off are sent back to the push notification settings, which
 * drop them from their list and unsubscribe from them on the server.
 */
class MagazineSubscriptionsFragment : BasePreferenceFragment() {

    private val switchedOffIds = LinkedHashSet<String>()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val magazines = (arguments?.getSerializable(EXTRA_DATA_SUBSCRIBED_MAGAZINES) as? Array<Magazine>).orEmpty()
        magazines.forEach { magazine ->
            SwitchPreferenceCompat(context).apply {
                title = magazine.title
                isChecked = true
                setOnPreferenceChangeListener { _, newValue ->
                    if (newValue == true) switchedOffIds.remove(magazine.id) else switchedOffIds.add(magazine.id)
                    true
                }
                isIconSpaceReserved = false
                screen.addPreference(this)
            }
        }
        preferenceScreen = screen
    }

    override fun onDestroy() {
        setFragmentResult(
            RESPONSE_KEY_SUBSCRIBED_MAGAZINES,
            bundleOf(RESPONSE_DATA_SUBSCRIBED_MAGAZINES to switchedOffIds.toTypedArray())
        )
        super.onDestroy()
    }

    companion object {
        const val EXTRA_DATA_SUBSCRIBED_MAGAZINES = "extra_data_subscribed_magazines"
        const val RESPONSE_KEY_SUBSCRIBED_MAGAZINES = "response_key_subscribed_magazines"
        const val RESPONSE_DATA_SUBSCRIBED_MAGAZINES = "response_data_subscribed_magazines"
    }
}
