package flipboard.gui.board

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.CarouselState
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.model.FeedItem
import flipboard.service.Section
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * A page of a carousel that shows one section as a list. The host builds it, puts [rootView] on
 * screen and calls [onCreate]; from then on the page's usage tracker ([feedState]) is the one the
 * carousel keeps for the section, and [updateSectionItems] runs each time the list settles after
 * a scroll. [onDestroy] reports the view and drops every subscription the page made.
 */
abstract class SectionPagePresenter(
    protected val section: Section,
    private val model: CarouselState,
    protected val navFrom: String
) {
    /** Where the page's usage is counted: the carousel's tracker per section, and the tag they report under. */
    class UsageContext(val sectionTrackers: MutableMap<Section, SectionViewUsageTracker?>, val sessionData: String)

    protected val usageContext = UsageContext(model.sectionViews, navFrom)
    protected val subscriptions = CompositeDisposable()

    abstract val rootView: View
    abstract val layoutManager: LinearLayoutManager
    abstract val recyclerView: RecyclerView
    abstract val feedState: SectionViewUsageTracker

    /** The feed items the list holds now. */
    abstract val items: List<FeedItem>

    /** Counts the items the list holds now as seen. */
    abstract fun updateSectionItems()

    open fun onCreate(bundle: Bundle?) {
        usageContext.sectionTrackers[section] = feedState
        feedState.setActive(true)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) updateSectionItems()
            }
        })
    }

    open fun onDestroy() {
        subscriptions.clear()
        updateSectionItems()
        feedState.setActive(false)
        feedState.flush(section, navFrom)
        feedState.release()
        usageContext.sectionTrackers.remove(section)
    }
}
