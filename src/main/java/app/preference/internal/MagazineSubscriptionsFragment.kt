package app.preference.internal

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.preference.SwitchPreferenceCompat
import com.flipboard.data.models.Magazine

/**
 * The magazines the user gets push notifications from, one switch each. When the screen closes,
 * the ids of the magazines switched off are sent back to the push notification settings, which
 * drop them from their list and unsubscribe from them on the server. A screen rebuilt for a new
 * configuration keeps the switches turned off and sends nothing until it closes.
 */
class MagazineSubscriptionsFragment : BasePreferenceFragment() {

    private val switchedOffIds = LinkedHashSet<String>()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        savedInstanceState?.getStringArray(STATE_SWITCHED_OFF_IDS)?.let { switchedOffIds.addAll(it) }
        val screen = preferenceManager.createPreferenceScreen(context)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val magazines = (arguments?.getSerializable(EXTRA_DATA_SUBSCRIBED_MAGAZINES) as? Array<Magazine>).orEmpty()
        magazines.forEach { magazine ->
            SwitchPreferenceCompat(context).apply {
                title = magazine.title
                isChecked = magazine.id !in switchedOffIds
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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray(STATE_SWITCHED_OFF_IDS, switchedOffIds.toTypedArray())
    }

    override fun onDestroy() {
        if (activity?.isChangingConfigurations != true) setFragmentResult(
            RESPONSE_KEY_SUBSCRIBED_MAGAZINES,
            bundleOf(RESPONSE_DATA_SUBSCRIBED_MAGAZINES to switchedOffIds.toTypedArray())
        )
        super.onDestroy()
    }

    companion object {
        const val EXTRA_DATA_SUBSCRIBED_MAGAZINES = "extra_data_subscribed_magazines"
        const val RESPONSE_KEY_SUBSCRIBED_MAGAZINES = "response_key_subscribed_magazines"
        const val RESPONSE_DATA_SUBSCRIBED_MAGAZINES = "response_data_subscribed_magazines"
        private const val STATE_SWITCHED_OFF_IDS = "state_switched_off_ids"
    }
}
