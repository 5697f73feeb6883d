/*
 * Reacts to flipping an item into magazines. For each posted magazine it subscribes to that
 * magazine, refreshes its section when one is found, marks magazines as changed, submits a usage
 * event and shows a flipped-into toast. Afterwards it records a flip metric for the item's ad when
 * one is attached. Creating a magazine from the picker opens the make-magazine options and hands
 * the new magazine's id back.
 */
package app.feed

import com.flipboard.data.models.Magazine

import flipboard.activities.FlipboardActivity
import flipboard.gui.Toaster as ToastHelper
import flipboard.gui.board.SectionMagazineActions
import flipboard.gui.board.CreateMagazineHelper
import flipboard.io.MagazineSubscriber
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.ActivityTracker
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

import zentafen.dialog.CreateMagazineListener

import res.StringRes

class MagazinePostCallback(
    private val activity: FlipboardActivity,
    private val sourceTag: String,
    private val sourceId: String,
    private val feedItem: FeedItem,
    private val hasFlip: Boolean,
    private val section: Section,
    private val filter: UsageEvent.Filter?
) : CreateMagazineListener {
    override fun onMagazinesPosted(magazinesPosted: List<Magazine>, createdNew: Boolean, count: Int) {
        for (magazine in magazinesPosted) {
            MagazineSubscriber.subscribe(magazine.id)
            // findSectionById can return null, and then no refresh is started for that magazine.
            val targetSection: Section? = FlipboardManager.appAccessor.instance().sectionManager.findSectionById(magazine.id)
            if (targetSection != null) {
                FeedUpdater.updateSection(targetSection, false, false)
            }
            // Set inside the loop, once per posted magazine. With an empty list it is never set,
            // and no toast is shown.
            FlipboardManager.appAccessor.instance().sectionManager.setMagazinesChanged(true)
            // createdNew and count go into every magazine's event unchanged.
            CreateMagazineHelper.buildUsageEvent(magazine, hasFlip, section, feedItem, sourceTag, filter, createdNew, count).submit(true)
            ToastHelper.showMessage(activity, String.format(activity.getString(StringRes.flipped_into_format), magazine.title))
        }
        // Runs once after the loop, even when no magazines were posted, but only if the ad and its
        // metric values are both present.
        val ad: Ad? = feedItem.flintAd
        val metricValues = ad?.metricValues
        if (ad != null && metricValues != null) {
            ActivityTracker.trackAdMetric(metricValues.flip, ad, true, false)
        }
    }

    /**
     * Cancelling does nothing here.
     */
    override fun onCancelled() {

    }

    override fun onCreateMagazine(onCreatedCallback: (String?) -> Unit) {
        SectionMagazineActions.showMakeMagazineOptions(activity, false, sourceTag, sourceId) { requestCode, _, intent ->
            // Only this request code returns the id of the created magazine; a cancelled creation
            // comes back with no intent and reports no id.
            if (requestCode == 1338) {
                onCreatedCallback(intent?.getStringExtra("magazine_id"))
            }
        }
    }
}
