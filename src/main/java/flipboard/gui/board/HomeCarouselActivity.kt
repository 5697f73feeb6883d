/*
 * Hosts the home carousel screen. On creation it reads the launch extras, then either redirects
 * elsewhere and finishes, or builds the carousel and bottom navigation presenters around a shared
 * view model. Each resume then runs at most one startup prompt, taken from a priority chain.
 * HomeViewModel keeps the carousel targets and table-of-contents state across activity recreation,
 * and its initializeOnce block copies the launch targets into it only the first time. buildIntent
 * turns CarouselTarget values into intent extras, and onCreate and onNewIntent read those same
 * extras back.
 */
package flipboard.gui.board

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.ViewModelProvider

import com.flipboard.branch.BranchRepository
import com.flipboard.data.models.BranchProperties

import flipboard.activities.ActivityViewModel
import flipboard.consent.ConsentHelper
import flipboard.gui.HomeCarouselController
import flipboard.gui.BottomNavController
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedItem
import flipboard.service.AppPromptManager
import flipboard.service.AppManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section

import app.ext.consumeIntExtra
import app.ext.consumeStringExtra
import features.FeatureToggles
import firstlaunch.FirstLaunchState
import routing.LaunchRouter
import app.feed.LocationHelper
import app.feed.DismissedPrefs
import app.feed.Logger
import util.SectionListState
import util.ShownOnceFlags
import util.SmartLinkLauncher
import app.feed.UserCommsManager
import app.feed.bindToActivity
import app.rx.ActionCallback

import toc.TocPresenter

import viewhistory.ViewHistoryHelper

/**
 * [CarouselHostActivity] hosting the main carousel for the app.
 *
 * Use [createIntent] or [buildIntent] to
 * create an [Intent] for this activity.
 */
class HomeCarouselActivity : CarouselHostActivity() {

    /**
     * Created in onCreate before bottomNavUiPresenter, which receives it; left unassigned when
     * onCreate finishes early.
     */
    private lateinit var homeCarouselPresenter: HomeCarouselController
    private lateinit var bottomNavUiPresenter: BottomNavController

    /**
     * Obtained through ViewModelProvider, so the same instance comes back after a configuration
     * change; createViewModel hands this instance to the base class.
     */
    private val viewModel: HomeViewModel by lazy {
        ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    /**
     * Both flags are cleared in onPause, so showStartupPrompts sees a first-launch or startup
     * origin only on the first resume after onCreate; later resumes stop the chain after the first
     * consent check.
     */
    private var fromFirstLaunch = false
    private var fromStartup = false

    override fun createViewModel(): HomeViewModel {
        return viewModel
    }

    /**
     * Falls back to an empty list when the bottom navigation presenter reports no feed items.
     */
    override fun getFeedItems(): List<FeedItem> {
        return bottomNavUiPresenter.getFeedItems() ?: emptyList()
    }

    override fun getNavTitle(): String {
        return bottomNavUiPresenter.getCurrentPageName()
    }

    override fun getCurrentSection(): Section? {
        return bottomNavUiPresenter.getCurrentSection()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isHomeActivity = true

        // A start from the launcher, which names no screen it came from, is a start-up.
        val navFrom = this.intent.getStringExtra("flipboard_nav_from") ?: if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) "startup" else "unknown"
        // isReturningUser is true only when both from_first_launch and new_user are true; if
        // either is missing it is false, and the Branch deep link below may run.
        fromFirstLaunch = this.intent.getBooleanExtra("from_first_launch", false)
        val isReturningUser = fromFirstLaunch && this.intent.getBooleanExtra("new_user", false)
        Logger.status().log("Is from first launch: $fromFirstLaunch - Is new user: $isReturningUser")
        // Only the literal "startup" counts, whether passed as an extra or inferred from the
        // launcher category; "unknown" or any other origin leaves fromStartup false.
        fromStartup = navFrom == "startup"

        // Early exit: either a smart link or the intent from getHomeIntent is started, and the
        // activity finishes before any presenter or content view is created.
        if (AppManager.instance.mainActivityShouldBeHidden()) {
            if (AppManager.instance.shouldOpenSmartLink()) {
                SmartLinkLauncher.open(this, navFrom, "briefing_plus_unknown")
            } else {
                // The flag is written with apply, so it is saved asynchronously before the
                // redirected activity starts.
                GlobalPrefs.getGlobalSharedPrefs().edit().putBoolean("show_firstlaunch_smartlink_message", true).apply()
                val mainActivityIntent = getHomeIntent(navFrom)
                // Pass along the extras of the original intent
                mainActivityIntent.putExtras(this.intent)
                this.startActivity(mainActivityIntent)
            }
            finish()
            return
        } else {
            // Reached only when this activity stays visible.
            setRootActivity(true)
        }

        // Runs only for a fresh view model; after recreation the targets read from the first
        // intent are kept, and the new intent's extras are not read here. Missing extras give page
        // index 0 and null targets.
        viewModel.initializeOnce {
            it.targetPageIndex = consumeIntExtra(intent, "extra_target_page_index", 0)
            it.target = consumeStringExtra(intent, "extra_home_carousel_target")
            it.targetSectionId = consumeStringExtra(intent, "extra_home_carousel_target_section_id")
        }
        // savedInstanceState lets the carousel presenter restore what it wrote in
        // onSaveInstanceState.
        homeCarouselPresenter = HomeCarouselController(this, viewModel, savedInstanceState)
        val contentGuideTargetGroup = intent.getStringExtra("extra_content_guide_target_group_id")
        // Needs the carousel presenter and view model already built; its content view becomes the
        // activity layout.
        bottomNavUiPresenter = BottomNavController(this, viewModel, homeCarouselPresenter, contentGuideTargetGroup, navFrom)
        setContentView(bottomNavUiPresenter.contentView)
        // Swipe-back is turned off, and back presses go to handleBackPressed instead.
        allowSwipeBack = false
        setBackPressedHandler { handleBackPressed() }

        // A widget launch also routes to the cover stories section.
        if (consumeStringExtra(intent, "launch_from") == "widget") {
            LaunchRouter.route(intent, "auth/flipboard/coverstories", null, null)
        }

        val provider = AppManager.instance.currentUserState()
        // The current user state decides from the wall-clock time whether to reset.
        if (provider.shouldReset(System.currentTimeMillis())) {
            provider.reset(null)
        }

        // For a returning user as defined above, cached Branch properties are ignored; otherwise a
        // cached value opens the section named by its remoteId.
        if (!isReturningUser) {
            viewModel.getBranchProperties(this)?.let { properties ->
                SectionLinkHandler.fromId(properties.remoteId).navigate(this, "branch_deep_link")
            }
        }
    }

    override fun onDestroy() {
        // Guards the early-finish path in onCreate, where the presenter was never assigned.
        if (::bottomNavUiPresenter.isInitialized) {
            bottomNavUiPresenter.onDestroyed()
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // A new intent reuses this instance; missing extras select page 0 with a null group and
        // origin. If the presenter has not been built, the selection is dropped.
        val targetPageIndex = consumeIntExtra(intent, "extra_target_page_index", 0)
        val contentGuideTargetGroup = consumeStringExtra(intent, "extra_content_guide_target_group_id")
        val navFrom = consumeStringExtra(intent, "flipboard_nav_from")
        if (::bottomNavUiPresenter.isInitialized) {
            bottomNavUiPresenter.selectPage(targetPageIndex, contentGuideTargetGroup, navFrom)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        homeCarouselPresenter.onSaveInstanceState(outState)
    }

    override fun onPause() {
        // Cleared before super.onPause, so any later resume treats the activity as neither first
        // launch nor startup.
        fromFirstLaunch = false
        fromStartup = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppPromptManager.showUpdateOrRatePrompts(this)
        // Posted to the content root, so the prompt chain runs after work already queued on the
        // main thread rather than inside onResume.
        getContentRoot().post { showStartupPrompts() }

        // Subscribed on each resume and bound to the activity. Only the follow tab tip id triggers
        // a prompt, anchored to the table-of-contents view; other ids are ignored.
        UserCommsManager.pendingIds.stream.bindToActivity(this).doOnNext { id ->
            if (id == "follow_tab_tip_id") {
                UserCommsManager.showUserComm(this, "follow_tab_tip_id", bottomNavUiPresenter.getTocView())
            }
        }.subscribe(ActionCallback())
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Forwarded so the carousel presenter can act once fragments are resumed.
        homeCarouselPresenter.onResumeFragments()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The presenter sees the result first; the location helper then checks it for the
        // app-launch location flow.
        homeCarouselPresenter.onActivityResult(requestCode, resultCode, data)
        LocationHelper.onActivityResultLocation(this, requestCode, resultCode, "app_launch")
    }

    /**
     * Handle the back button behavior based on the current page or mode.
     *
     * @return true if the back press was consumed by this activity
     */
    private fun handleBackPressed(): Boolean {
        // Full-screen mode is exited first and consumes the press; otherwise the bottom navigation
        // presenter decides whether the press is consumed.
        val isFullScreen = fullScreenHelper.isActive()
        return if (isFullScreen) {
            fullScreenHelper.exit()
            true
        } else {
            bottomNavUiPresenter.onBackPressed()
        }
    }

    /**
     * Attempts to display any activity startup prompts such as consent screen,
     * privacy policy, locations prompt, etc.
     */
    private fun showStartupPrompts() {
        // If the consent helper returns true, nothing else is shown on this call. Otherwise the
        // chain below is tried in order and stops at the first step that returns true, so at most
        // one prompt appears per call.
        if (ConsentHelper.tryRetrieveConsentStatus(this)) {
            val log = Logger.status()
            if (log.isEnabled()) {
                // Logs under the bare tag for the main logger, and under the tag plus the logger
                // name for any other logger.
                Log.d(if (log === Logger.MAIN) Logger.tag() else Logger.tag() + ": " + log.name(), "attempting to show GDPR consent prompt")
            }
        } else {
            // Further prompts are only considered when the activity was opened normally from startup.
            if (fromFirstLaunch || !fromStartup) {
                return
            }

            if (FirstLaunchState.showPrivacyPolicyChangedDialog(this)) {
                val log = Logger.status()
                if (log.isEnabled()) {
                    Log.d(if (log === Logger.MAIN) Logger.tag() else Logger.tag() + ": " + log.name(), "Showing privacy policy changed dialog")
                }
            } else if (showSearchMoreTopicsHint()) {
                val log = Logger.status()
                if (log.isEnabled()) {
                    Log.d(if (log === Logger.MAIN) Logger.tag() else Logger.tag() + ": " + log.name(), "Showing search more topics hint")
                }
            } else if (LocationHelper.showLocationPrompt(this, "app_launch")) {
                val log = Logger.status()
                if (log.isEnabled()) {
                    Log.d(if (log === Logger.MAIN) Logger.tag() else Logger.tag() + ": " + log.name(), "showing local topics prompt")
                }
            } else if (!DismissedPrefs.isDismissed("personalize_for_you")) {
                // While personalize_for_you has not been dismissed, that communication is marked
                // handled and the chain stops without logging.
                UserCommsManager.markHandled("personalize_for_you")
            } else if (bottomNavUiPresenter.showEducation(ViewHistoryHelper::showProfileTabTooltip)) {
                val log = Logger.status()
                if (log.isEnabled()) {
                    Log.d(if (log === Logger.MAIN) Logger.tag() else Logger.tag() + ": " + log.name(), "Showing view history EDU")
                }
            } else if (ConsentHelper.tryRetrieveConsentStatus(this, true)) {
                val log = Logger.status()
                if (log.isEnabled()) {
                    Log.d(
                        if (log === Logger.MAIN) Logger.tag() else Logger.tag() + ": " + log.name(),
                        "attempting to show GDPR consent prompt, forcing a use of the consent library"
                    )
                }
            }
        }
    }

    private fun showSearchMoreTopicsHint(): Boolean {
        // Returns false, letting the chain continue, when the feature is off or the tooltip flag
        // is already recorded; this method does not record the flag itself.
        if (!FeatureToggles.isSearchMoreTopicsEnabled() || ShownOnceFlags.hasShown("search_more_topics_tooltip")) {
            return false
        }

        homeCarouselPresenter.showSearchMoreTopicsTooltip()
        return true
    }

    /**
     * This [ActivityViewModel] is scoped to the HomeCarouselActivity.
     */
    class HomeViewModel(
        private val branchRepository: BranchRepository
    ) : ActivityViewModel(), SectionListState, TocPresenter.State {
        /**
         * Set before the block runs, so a nested call, or a block that throws, still keeps any
         * later call from running it.
         */
        private var initializationComplete = false
        private var loading = false
        private var onboarding = false
        /**
         * target, targetSectionId and targetPageIndex are written in this file only by the
         * initializeOnce block in onCreate; the presenters that receive this view model can read
         * them.
         */
        var target: String? = null
        var targetSectionId: String? = null
        private var sortOrder: TocPresenter.SortOrder = TocPresenter.SortOrder.USER_DEFINED
        private var filterMode: TocPresenter.FilterMode = TocPresenter.FilterMode.ALL
        /**
         * Empty until a presenter sets a hint.
         */
        private var searchHint: CharSequence = ""
        var targetPageIndex: Int = 0
        /**
         * No setter exists, so getOrigin always returns this value.
         */
        private var origin = "home_carousel"
        /**
         * These maps are returned directly by their getters, so callers change this state in
         * place; keys rely on Section's own equality.
         */
        private val sectionViews = mutableMapOf<Section, SectionViewUsageTracker>()
        private val sectionFlags = mutableMapOf<Section, Boolean>()
        private val sectionTitles = mutableMapOf<Section, String>()

        fun getBranchProperties(context: Context): BranchProperties? {
            return branchRepository.getCachedProperties(context)
        }

        /**
         * Allow some initialization to only happen once.
         *
         * Only the first call will invoke the initialization block
         * for the lifetime of THIS [HomeViewModel]
         */
        fun initializeOnce(initialization: (HomeViewModel) -> Unit) {
            if (!initializationComplete) {
                initializationComplete = true
                initialization(this)
            }
        }

        override fun setLoading(value: Boolean) {
            loading = value
        }

        override fun isLoading(): Boolean {
            return loading
        }

        override fun setFilterMode(filterMode: TocPresenter.FilterMode) {
            this.filterMode = filterMode
        }

        override fun setSearchHint(value: CharSequence) {
            searchHint = value
        }

        override fun getSortOrder(): TocPresenter.SortOrder {
            return sortOrder
        }

        override fun setSortOrder(sortOrder: TocPresenter.SortOrder) {
            this.sortOrder = sortOrder
        }

        override fun getSearchHint(): CharSequence {
            return searchHint
        }

        override fun getOrigin(): String {
            return origin
        }

        override fun getSectionTitles(): MutableMap<Section, String> {
            return sectionTitles
        }

        override fun getSectionFlags(): MutableMap<Section, Boolean> {
            return sectionFlags
        }

        override fun getSectionViews(): MutableMap<Section, SectionViewUsageTracker> {
            return sectionViews
        }

        override fun getFilterMode(): TocPresenter.FilterMode {
            return filterMode
        }

        override fun hasOnboardingFlag(): Boolean {
            return onboarding
        }

        override fun setHasOnboarding(hasOnboarding: Boolean) {
            onboarding = hasOnboarding
        }
    }

    /**
     * Sealed class to represent valid target options to send user to when
     * launching the [HomeCarouselActivity].
     */
    sealed class CarouselTarget {
        /**
         * buildIntent maps each subclass to extras; only SectionTarget and ContentGuideTarget
         * carry data, a section id and a group id.
         */
        class FirstPageTarget : CarouselTarget()
        class ThirdPageTarget : CarouselTarget()
        class FourthPageTarget : CarouselTarget()
        open class SectionTarget(val sectionId: String) : CarouselTarget()
        /**
         * Being a SectionTarget, it takes the section branch of buildIntent with its fixed id.
         */
        class CoverStoriesTarget : SectionTarget("auth/flipboard/coverstories")
        class CreateBoardTarget : CarouselTarget()
        /**
         * A null groupId still puts the extra, with a null value.
         */
        class ContentGuideTarget(val groupId: String? = null) : CarouselTarget()
    }

    companion object Companion {

        /**
         * Creates an intent used to launch the home carousel,
         * indicating where the intent was initiated from.
         */
        @JvmStatic
        fun createIntent(context: Context, navFrom: String): Intent {
            // With no target, the intent carries a null target string and page index 0.
            return buildIntent(context, navFrom, null)
        }

        /**
         * Creates an intent used to launch the home carousel
         * to a specific destination.
         */
        @JvmStatic
        fun buildIntent(context: Context, navFrom: String, target: CarouselTarget? = null): Intent {
            val intent = Intent(context, HomeCarouselActivity::class.java)
            intent.putExtra("flipboard_nav_from", navFrom)
            // NEW_TASK together with CLEAR_TASK starts this activity in a fresh task, removing any
            // activities already in it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            // Example: CoverStoriesTarget gives "section" plus its section id extra, and
            // CreateBoardTarget gives "create_board". Any other target, or null, gives a null
            // string, which is still put.
            val targetString = when (target) {
                is CarouselTarget.CreateBoardTarget -> "create_board"
                is CarouselTarget.SectionTarget -> {
                    intent.putExtra("extra_home_carousel_target_section_id", target.sectionId)
                    "section"
                }
                else -> null
            }
            intent.putExtra("extra_home_carousel_target", targetString)

            // Example: ContentGuideTarget("g") yields page index 2 and group id "g", while any
            // SectionTarget yields 0, so the target and page extras are always set.
            val pageIndex = when {
                target is CarouselTarget.FirstPageTarget -> 1
                target is CarouselTarget.ThirdPageTarget -> 3
                target is CarouselTarget.FourthPageTarget -> 4
                target is CarouselTarget.ContentGuideTarget -> {
                    intent.putExtra("extra_content_guide_target_group_id", target.groupId)
                    2
                }
                else -> 0
            }

            intent.putExtra("extra_target_page_index", pageIndex)

            return intent
        }
    }
}
