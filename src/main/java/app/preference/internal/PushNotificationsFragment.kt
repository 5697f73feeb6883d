/*
 * Shows push notification switches in content and social categories taken from the remote config,
 * and keeps their states in the user's pushNotificationSettings map, which onDestroy saves only if
 * a switch was clicked. When the magazine subscription page flag is on, the content category also
 * gets a link row that starts disabled. A coroutine started from init waits for the CREATED state,
 * loads subscribed magazines, and then enables the link with a count. A fragment result carrying
 * magazine ids removes those magazines, turns their notifications off in the repository and
 * refreshes the link.
 */
package app.preference.internal

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import app.R
import app.feed.ViewMessageHelper
import com.flipboard.data.models.Magazine
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.MagazineRepository
import java.util.Locale

class PushNotificationsFragment : BasePreferenceFragment() {

    /**
     * Set by any switch click, so onDestroy writes the settings only after a user change.
     */
    private var subscriptionsChanged = false
    /**
     * Nullable map from setting name to state; when it is null, switches show unchecked and clicks
     * are not recorded.
     */
    private val subscriptionStates = FlipboardManager.instance.user.pushNotificationSettings
    private val subscribedMagazines: MutableList<Magazine> = mutableListOf()
    lateinit var magazineRepository: MagazineRepository

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        val pushSettings = ConfigRepository.getConfig().pushNotificationSettingsGrouped
        // Without grouped settings in the config, the screen stays empty.
        if (pushSettings != null) {
            screen.addSubscriptionPreferences(
                R.string.push_notifications_content_title,
                pushSettings.getSettingsForGroup("PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_CONTENT")
            )
            screen.addSubscriptionPreferences(
                R.string.push_notifications_social_title,
                pushSettings.getSettingsForGroup("PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_SOCIAL")
            )
        }
        preferenceScreen = screen
    }


    private fun PreferenceScreen.addSubscriptionPreferences(@StringRes categoryTitleRes: Int, settings: List<String>?) {
        // A null or empty group adds no category header at all.
        if (settings != null && settings.isNotEmpty()) {
            val category = PreferenceCategory(context).apply {
                setTitle(categoryTitleRes)
                isIconSpaceReserved = false
                this@addSubscriptionPreferences.addPreference(this)
            }
            settings.forEach { setting ->
                SwitchPreferenceCompat(context).apply {
                    title = FlipboardManager.instance.getPushNotificationSettingTitle(setting)
                    // A setting missing from the map shows as off.
                    val isChecked = subscriptionStates?.get(setting) ?: false
                    this.isChecked = isChecked
                    // The switch has already toggled when this listener runs, so isChecked is the
                    // new state. The switch has no key, so the map is the only place that state is
                    // kept.
                    setOnPreferenceClickListener {
                        subscriptionStates?.put(setting, this.isChecked)
                        subscriptionsChanged = true
                        UsageEvent.create(
                            if (this.isChecked){
                                UsageEvent.EventAction.subscribe
                            } else {
                                UsageEvent.EventAction.unsubscribe
                            },
                            UsageEvent.EventCategory.push_message
                        ).set(UsageEvent.CommonEventData.type, title.toString().lowercase(Locale.ROOT).replace(" ", "_"))
                            .submit()
                        true
                    }
                    isIconSpaceReserved = false
                    category.addPreference(this)
                }
            }

            // The magazine link goes only into the content category, and only with the flag on;
            // the same flag gates the fetch that later enables the link.
            if (categoryTitleRes == R.string.push_notifications_content_title
                && FeatureFlagsSettingsFragment.isSubscribeToMagazinePageEnabled()) {
                addMagazinePageLinkPreference(context, category)
            }
        }

    }

    private fun addMagazinePageLinkPreference(context: Context, category: PreferenceCategory) {
        val magazinePageLinkPreference = Preference(context).apply {
            setTitle(R.string.push_notifications_magazines_title)
            setSummary(R.string.magazine_page_link_summary)
            // Stays disabled until refreshMagazinePageLink runs after the fetch or a fragment
            // result; that method finds the row by this key.
            isEnabled = false
            isIconSpaceReserved = false
            key = MAGAZINE_PAGE_LINK_PREFERENCE_KEY
        }
        category.addPreference(magazinePageLinkPreference)
    }

    init {
        fetchMagazineSubscriptions()
    }

    private fun fetchMagazineSubscriptions() {
        if (!FeatureFlagsSettingsFragment.isSubscribeToMagazinePageEnabled()) return
        lifecycleScope.launch {
            whenCreated {
                val fetchedSubscriptions = magazineRepository.fetchSubscribedMagazines()
                // Cleared first, so a null or empty result leaves no magazines and the link shows
                // a count of 0.
                subscribedMagazines.clear()
                if (!fetchedSubscriptions.isNullOrEmpty()) {
                    subscribedMagazines.addAll(fetchedSubscriptions)
                }
                withContext(Dispatchers.Main) {
                    refreshMagazinePageLink()
                }
            }
        }
    }

    private fun listenForMagazineSubscriptionResponse() {
        setFragmentResultListener("response_key_subscribed_magazines") { key, bundle ->
            if (key == "response_key_subscribed_magazines") {
                val updatedSubs = bundle.getStringArray("response_data_subscribed_magazines") ?: emptyArray()
                // Drops every magazine whose id is listed in the response
                subscribedMagazines.removeIf { magazine -> updatedSubs.firstOrNull { it == magazine.id } != null }
                // The repository call runs in its own coroutine while the list and link update at
                // once. For example, magazines a, b and c with a response of b leave a and c and a
                // count of 2.
                lifecycleScope.launch { magazineRepository.setNotificationsEnabled(false, updatedSubs.toList()) }

                refreshMagazinePageLink()
            }
        }
    }

    private fun refreshMagazinePageLink() {
        // Does nothing when the link row was never added, that is when the content group is absent
        // or empty or the flag is off.
        preferenceScreen.findPreference<Preference>(MAGAZINE_PAGE_LINK_PREFERENCE_KEY)?.apply {
            isEnabled = true
            if (subscribedMagazines.isNotEmpty()) {
                fragment = MagazineSubscriptionsFragment::class.java.name
                // The destination fragment receives the magazines as an array under this extras
                // key.
                extras.putSerializable(
                    "extra_data_subscribed_magazines",
                    subscribedMagazines.toTypedArray()
                )
                // For example, three magazines pass 3 to the count string; with none, a click
                // shows the no-magazines message instead of opening a page.
                this.summary = getString(R.string.push_notifications_magazines_count, subscribedMagazines.size)
            } else {
                this.summary = getString(R.string.push_notifications_magazines_count, 0)
                setOnPreferenceClickListener {
                    ViewMessageHelper.showMessage(view, getString(R.string.push_notifications_no_magazines), 3000)
                    return@setOnPreferenceClickListener true
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set before onCreate, when the fetch started in init runs.
        magazineRepository = MagazineRepository()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UsageEvent.create(
            UsageEvent.EventAction.enter,
            UsageEvent.EventCategory.general
        ).set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.notification_settings)
            .submit()
        listenForMagazineSubscriptionResponse()
    }

    override fun onDestroy() {
        if (subscriptionsChanged) {
            FlipboardManager.instance.user.savePushNotificationSettings(subscriptionStates)
        }
        super.onDestroy()
    }

    companion object {
        private const val MAGAZINE_PAGE_LINK_PREFERENCE_KEY = "pref_key_magazine_page_link"
    }
}
