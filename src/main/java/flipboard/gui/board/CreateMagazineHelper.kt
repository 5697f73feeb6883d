/*
 * Builds usage events for flipping an item into a magazine and for tapping create, opens the
 * magazine-creation UI, and converts model magazines to the data-layer Magazine.
 * buildUsageEventFromModel runs a model through toMagazine and passes any result to
 * buildUsageEvent. buildUsageEvent returns its event unsubmitted, whereas trackCreateTap submits
 * its own. Both launch methods use the same feature flag to choose between a full activity and a
 * dialog tagged "CreateMag".
 */
package flipboard.gui.board

import androidx.appcompat.app.AppCompatActivity
import app.ext.DimensionUtils
import feed.FeedUtils
import app.preference.internal.FeatureFlagsSettingsFragment
import com.flipboard.data.models.Magazine
import dialogs.CreateMagazineDialog
import flipboard.activities.FlipboardActivity
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.io.MagazineTimestamps
import flipboard.model.FeedItem
import flipboard.service.ActivityTracker
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import usage.UsageEventFactory

object CreateMagazineHelper {

    /**
     * Fills an item-flip event with the magazine's encoded id, privacy type, name, category (empty
     * when absent) and caption method. As a side effect, it reports the item's flip ad metric
     * whenever the item carries ad metrics.
     */
    fun buildUsageEvent(magazine: Magazine, isPromoted: Boolean, section: Section?, feedItem: FeedItem, navFrom: String,
                        filter: UsageEvent.Filter?, withCaption: Boolean, tapCount: Int): UsageEvent {

        val panelShow = UsageEventFactory.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.flip,
                section, feedItem, null, -1)

        val encodedMagazineId = FeedUtils.encodeId(magazine.id)
        val eventType = if (magazine.isPrivate) UsageEvent.EventDataType.private_mag else UsageEvent.EventDataType.public_mag
        panelShow.set(UsageEvent.CommonEventData.type, eventType)
        panelShow.set(UsageEvent.CommonEventData.magazine_name, magazine.title)
        panelShow.set(UsageEvent.CommonEventData.magazine_category, magazine.category ?: "")
        panelShow.set(UsageEvent.CommonEventData.magazine_id, encodedMagazineId)
        panelShow.set(UsageEvent.CommonEventData.refer_url, feedItem.getReferUrl())
        panelShow.set(UsageEvent.CommonEventData.method, if (withCaption) UsageEvent.EventDataMethod.with_caption else UsageEvent.EventDataMethod.without_caption)

        // promoted is written only when true and otherwise left unset.
        if (isPromoted) {
            panelShow.set(UsageEvent.CommonEventData.promoted, true)
        }

        // A target id is added only for items that are sections and also have a section object.
        if (feedItem.isSection && feedItem.section != null) {
            panelShow.set(UsageEvent.CommonEventData.target_id, feedItem.section.remoteid)
        }

        val user = FlipboardManager.instance.user
        // number_items is the user's magazine count at the moment the event is built.
        panelShow.set(UsageEvent.CommonEventData.number_items, user.magazines.size)
        panelShow.set(UsageEvent.CommonEventData.tap_count, tapCount)
        panelShow.set(UsageEvent.CommonEventData.nav_from, navFrom)
        filter?.let { panelShow.set(UsageEvent.CommonEventData.filter, it) }

        val metricValues = feedItem.adMetricValues
        if (metricValues != null) {
            ActivityTracker.trackAdMetric(metricValues.flip, feedItem.flintAd, true, false)
        }

        // Default magazines also get a type built from "default_" and their title.
        if (magazine.isDefault) {
            val magazineType = DimensionUtils.concat("default_", magazine.title)
            panelShow.set(UsageEvent.CommonEventData.magazine_type, magazineType)
        }

        return panelShow
    }

    /**
     * Returns null when toMagazine can't build a Magazine from the model.
     */
    fun buildUsageEventFromModel(magazine: flipboard.model.Magazine, isPromoted: Boolean, section: Section?,
                                 feedItem: FeedItem, navFrom: String, filter: UsageEvent.Filter?, withCaption: Boolean,
                                 tapCount: Int): UsageEvent? {

        val converted = magazine.toMagazine()

        return converted?.let {
            buildUsageEvent(converted, isPromoted,
                    section, feedItem, navFrom, filter, withCaption, tapCount)
        }

    }

    /**
     * Starts the creation activity when the custom-magazine flag is on and otherwise shows the
     * dialog, passing the same arguments either way; this variant takes no result listener.
     */
    fun showCreateMagazine(activity: AppCompatActivity, type: CreateCustomMagazineActivity.Type, isPromoted: Boolean, navFrom: String,
                           tapCount: Int, sectionId: String?, targetId: String?, referUrl: String?,
                           extraId: String?, preselectedVisibility: MagazineVisibility?) {
        when {
            FeatureFlagsSettingsFragment.isCreateCustomMagazineEnabled() -> CreateCustomMagazineActivity.start(activity, type, isPromoted, navFrom, tapCount, sectionId, targetId, referUrl, extraId, preselectedVisibility)
            else -> CreateMagazineDialog.newInstance(isPromoted, navFrom, tapCount, sectionId, targetId, referUrl, extraId, preselectedVisibility).show(activity.supportFragmentManager, "CreateMag")
        }
    }

    /**
     * Makes the same choice as showCreateMagazine, but defaults the optional ids to null and
     * visibility to public, and forwards the listener to whichever screen opens.
     */
    fun launchCreateMagazine(activity: FlipboardActivity, type: CreateCustomMagazineActivity.Type, isPromoted: Boolean, navFrom: String,
                             tapCount: Int, sectionId: String? = null, targetId: String? = null, referUrl: String? = null,
                             extraId: String? = null, preselectedVisibility: MagazineVisibility? = MagazineVisibility.publicMagazine,
                             listener: FlipboardActivity.ResultListener? = null) {
        when {
            FeatureFlagsSettingsFragment.isCreateCustomMagazineEnabled() -> CreateCustomMagazineActivity.startWithListener(activity, type, isPromoted, navFrom, tapCount, sectionId, targetId, referUrl, extraId, preselectedVisibility, listener)
            else -> CreateMagazineDialog.newInstance(isPromoted, navFrom, tapCount, sectionId, targetId, referUrl, extraId, preselectedVisibility, listener).show(activity.supportFragmentManager, "CreateMag")
        }
    }

    /**
     * Submits a create-tap event at once, with section, target, origin and the user's current
     * magazine count.
     */
    fun trackCreateTap(sectionId: String?, targetId: String?, navFrom: String?) {
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.tap_create, UsageEvent.EventCategory.magazine)
        usageEvent.set(UsageEvent.CommonEventData.section_id, sectionId)
        usageEvent.set(UsageEvent.CommonEventData.target_id, targetId)
        val user = FlipboardManager.instance.user
        usageEvent.set(UsageEvent.CommonEventData.number_items, user.magazines.size)
        usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
        usageEvent.submit()
    }

    /**
     * Returns null if the remote id, service, target feed id, visibility key or author user id is
     * missing, while a missing title or description becomes an empty string. The image prefers the
     * small image URL and falls back to imageURL, and the last-updated time is looked up by target
     * feed id.
     */
    fun flipboard.model.Magazine.toMagazine(): Magazine? {
        val name = title ?: ""
        val magazineId = remoteid ?: return null
        val magazineDescription = description ?: ""
        val sourceService = service ?: return null
        val sourceFeedId = magazineTarget ?: return null
        val magazineImage: String? = image?.smallURL ?: imageURL
        val createdDate = magazineDateCreated
        val lastUpdated = MagazineTimestamps.lastUpdated(sourceFeedId)
        val visibility = magazineVisibility?.key ?: return null
        val feedOwnerId = author?.userid ?: return null

        return Magazine(name, magazineId, sourceService, sourceFeedId, magazineDescription,
                magazineImage, createdDate, lastUpdated, visibility, magazineCategory,
                magazineIsDefault, feedOwnerId)
    }

}
