package flipboard.gui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.R
import dialogs.ConfirmDialogFragment
import dialogs.ProgressDialogFragment
import ext.AppStateHelper
import app.ext.getThemeAttrData
import app.ext.inverseLerp
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BoardCustomizePresenter
import flipboard.gui.board.BoardsRecyclerView
import flipboard.gui.board.EditHomeSheet
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.board.HomeCarouselAdapter
import flipboard.gui.board.SectionMagazineActions
import flipboard.gui.board.SlidingTitleLayout
import flipboard.gui.board.createMagazineEvent
import flipboard.gui.board.logEditEvent
import flipboard.gui.board.openMagazine
import flipboard.gui.board.showFavoritesFullAlert
import flipboard.gui.board.showMakeMagazineOptions
import app.feed.FirstLaunchDialogs
import flipboard.io.FavoritesManager
import flipboard.model.FeedItem
import flipboard.model.TopicInfo
import flipboard.service.BasicUserState
import flipboard.service.ClientStateException
import flipboard.service.ConfigRepository
import flipboard.service.EventFollow
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionAddState
import flipboard.service.User
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import app.rx.ActionCallback
import timeutil.TimeUtil
import usage.SignupUsage
import util.AccountHelper
import util.Prefs
import util.UsageHelper
import app.feed.UserCommsManager
import app.feed.bindToActivity

/**
 * Controller for the main home screen, which shows one full-page board view at a time
 */

class HomeCarouselController(
    private val activity: FlipboardActivity,
    model: HomeCarouselActivity.HomeViewModel,
    inState: Bundle?
) : PagePresenter {
    @SuppressLint("InflateParams")
    private val contentView: View = LayoutInflater.from(activity).inflate(R.layout.home_carousel, null)

    private val viewPager: HomeCarouselViewPager = contentView.findViewById(R.id.home_carousel_viewpager)
    private val headerWrapper: View = contentView.findViewById(R.id.home_carousel_header_wrapper)
    private val titleSlider: SlidingTitleLayout = contentView.findViewById(R.id.home_carousel_title_slider)
    private val editHomeButton: View = contentView.findViewById(R.id.home_carousel_header_edit_home)

    val boardAdapter: HomeCarouselAdapter
    private var onFirstPage = false
    private var entered = false
    private val restoredSectionId: String?
    private val restoredSavedInstanceState: Pair<Int, Bundle>?
    private var paused = false
    private var tooltipPending = false

    init {
        // If the app is being restored or re-created, try to restore the previous section ID and state
        if (inState != null) {
            val savedTime = inState.getLong("saved_section_id_timestamp")
            // Restore only a recent state. Both timestamps come from elapsedRealtime, so
            // wall-clock changes don't matter. A missing timestamp reads as 0, so the age becomes
            // the time since boot.
            if (SystemClock.elapsedRealtime() - savedTime < TimeUtil.secondsToMillis(ConfigRepository.getConfig().maxStateRestoreAgeSeconds)) {
                restoredSectionId = inState.getString("saved_section_id")
                val savedInstanceState = inState.getBundle("section_presenter")
                restoredSavedInstanceState = if (savedInstanceState != null) {
                    val page = inState.getInt("section_presenter_page")
                    Pair(page, savedInstanceState)
                } else null
            } else {
                restoredSectionId = null
                restoredSavedInstanceState = null
            }
        } else {
            restoredSectionId = null
            restoredSavedInstanceState = null
        }

        // Starts true so the first "view on top" report brings the pager forward. After that,
        // reordering happens only when the reported state flips, not on every report.
        var fadedOut = true
        boardAdapter = HomeCarouselAdapter(activity, model, viewPager, titleSlider, ::onScrollPositionChanged, { boardTopicInfo ->
            createBoardForTopic(boardTopicInfo)
        }) { viewOnTop ->
            // Reorder the header wrapper and the pager depending on the reported state
            if (!viewOnTop && !fadedOut) {
                headerWrapper.bringToFront()
                fadedOut = true
            } else if (viewOnTop && fadedOut) {
                viewPager.bringToFront()
                fadedOut = false
            }
        }.apply {
            // Gets a page index and bundle only when a recent, scrolled state was saved. Otherwise
            // it gets null.
            restoreState(restoredSavedInstanceState)
        }
        viewPager.setAdapter(boardAdapter)
        viewPager.pageMargin = activity.resources.getDimensionPixelOffset(R.dimen.page_margin)
        viewPager.setPageMarginDrawable(ColorDrawable(activity.getThemeAttrData(R.attr.colorBackground)))

        editHomeButton.setOnClickListener {
            val event = UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
            event.set(UsageEvent.CommonEventData.type, "edit_home")
            event.submit()
            EditHomeSheet(activity, UsageEvent.MethodEventData.home_carousel).show()
        }

        // Deferred until the view is attached and this init has finished, so the adapter and
        // listeners exist when sections load.
        contentView.post { restoreSection(model, restoredSectionId) }

        FirstLaunchDialogs.showStartupDialogs(activity)

        // Once favorites are loaded, load the sections and apply any pending section or tooltip
        FavoritesManager.events.stream.bindToActivity(activity).subscribe { favoritesEvent ->
            if (favoritesEvent is FavoritesManager.FavoritesEvent.Loaded) {
                loadSections(afterSectionsLoaded = {
                    applyPendingSection()
                    if (tooltipPending) {
                        showSearchMoreTopicsTooltip()
                    }
                })
            }
        }

        // A user who signs in gets that account's boards.
        User.eventBus.events().filter { it is BasicUserState }.observeOnMainThread().bindToActivity(activity).subscribe { loadSections() }
        // A board changed on the server (as by a rename) is listed anew, so Home shows its new title.
        User.eventBus.events().filter { it is SectionAddState && it.section.isBoard }.observeOnMainThread().bindToActivity(activity).subscribe { FavoritesManager.refresh() }

        // Refresh favorites and the user's state at most every 15 minutes, and only for logged-in users
        val currentTime = SystemClock.elapsedRealtime()
        // 900000 ms is 15 minutes. lastRefreshTime lives in the companion, so the limit is shared
        // by every controller in the process. It starts at 0, so the first controller refreshes
        // however long the device has been up (0 is never refreshed).
        if ((lastRefreshTime == 0L || currentTime - lastRefreshTime > 900000L) && FlipboardManager.instance.user.isLoggedIn) {
            FavoritesManager.refresh()
            FlipboardManager.instance.user.loadState()
            lastRefreshTime = currentTime
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Starts at 0 to match the pager's initial page. Reselecting the same position is
            // ignored.
            private var callbackCurrentSelection = 0
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                if (callbackCurrentSelection != position) {
                    // Only the selected page refreshes, and only while the activity is in the
                    // foreground.
                    boardAdapter.getPageAt(callbackCurrentSelection)?.onVisibilityChanged(false, false)
                    boardAdapter.getPageAt(position)?.onVisibilityChanged(activity.isInForeground, false)
                    callbackCurrentSelection = position
                    if (position == boardAdapter.getCreateBoardIndex()) {
                        boardAdapter.getBoardCreator()?.trackEnter()
                    }

                    if (onFirstPage) {
                        if (position == boardAdapter.getCreateBoardIndex()) {
                            model.target = "create_board"
                            model.targetSectionId = null
                        } else {
                            model.target = "section"
                            // Position 0 stores a null id, so a later restore with this target
                            // leaves the pager on the first page.
                            model.targetSectionId = if (position != 0) boardAdapter.getSectionAt(position)?.remoteId else null
                        }
                    }
                    UserCommsManager.updateSection(activity, boardAdapter.getSectionAt(titleSlider.currentSelected))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // AppStateHelper reports every activity, so only this one's start and stop events are
        // handled.
        AppStateHelper.events.filter { event -> event.activity === activity }.doOnNext { event ->
            if (event is AppStateHelper.Event.Started) {
                boardAdapter.clearState()
                // The current page reloads only on a start that follows a stop, not on the first
                // start.
                if (paused) {
                    // Reload the current page when coming back from being inactive
                    val currentPosition = boardAdapter.currentPosition
                    val currentSection = boardAdapter.getPageAt(currentPosition)
                    if (currentSection != null) {
                        currentSection.reload()
                    }
                    paused = false
                }
            } else if (event is AppStateHelper.Event.Stopped) {
                paused = true
            }
        }.bindToActivity(activity).subscribe()
    }

    override val view: View = contentView

    private fun onScrollPositionChanged(alpha: Float) {
        // The button fades as alpha goes from 0 to 0.8, for example alpha 0.4 gives 0.5. At 0.8
        // and above it is hidden so it can't be tapped.
        editHomeButton.alpha = 1f - inverseLerp(alpha, 0f, 0.8f)
        editHomeButton.visibility = if (alpha >= 0.8f) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Restores the page to the section specified by the target in the ViewModel.
     */
    private fun restoreSection(model: HomeCarouselActivity.HomeViewModel, restoredSectionId: String?) {
        val startingTarget = model.target
        // Priority order: an explicit section target, then the create board page, then the
        // restored id, then the cover stories default. A "section" target with a null id loads
        // without moving the pager.
        val startingSectionId: String? = when (startingTarget) {
            "section" -> {
                model.targetSectionId
            }
            "create_board" -> {
                // Already on the create board page; with the list still empty that is page 0, so
                // loadSections gets the create board page's id to keep the user there.
                viewPager.setCurrentItem(boardAdapter.getCreateBoardIndex(), false)
                "create_board"
            }
            else -> {
                restoredSectionId ?: "auth/flipboard/coverstories"
            }
        }
        loadSections(startingSectionId, afterSectionsLoaded = {
            if (tooltipPending) {
                showSearchMoreTopicsTooltip()
            }
            // A topic just added to Home and opened from its "check it out" gets its tip on its title.
            titleSlider.getTitleView(viewPager.currentItem)?.let { UserCommsManager.showTopicAddedToHomeTip(activity, it) }
        })
    }

    private fun createBoardForTopic(boardTopicInfo: TopicInfo) {
        if (AccountHelper.isAnonymous()) {
            SignupUsage.trackShown(UsageEvent.EventDataType.create_account, UsageEvent.MethodEventData.anonymous_user)
            val sheet = ActionDialog.createFromResId(
                activity,
                R.string.create_account,
                R.string.create_account_text
            )
            sheet.setPrimaryActionRes(R.string.sign_in) {
                SignupUsage.trackTapped(UsageEvent.EventDataType.create_account, UsageEvent.MethodEventData.anonymous_user)
                // Retry the board creation once the user has logged in
                pendingCallback = { createBoardForTopic(boardTopicInfo) }
                AccountLoginActivity.startLogin(
                    activity,
                    "boards",
                    hideEnterCode = false,
                    requestCode = 1337,
                    loginResultCallback = { loginResult ->
                        if (!loginResult.isLoggedIn) {
                            pendingCallback = null
                        }
                    }
                )
            }
            sheet.setSecondaryActionRes(R.string.cancel)
            sheet.show()
        } else if (boardTopicInfo is BoardsRecyclerView.CustomBoardInfo) {
            showMakeMagazineOptions(activity, true, "home_carousel", boardTopicInfo.remoteid)
        } else {
            val creatingDialog = ProgressDialogFragment()
            creatingDialog.setMessage(R.string.creating_board)
            creatingDialog.show(activity, "creating_board")
            val createStream = if (boardTopicInfo.isTopic) {
                FlipboardManager.instance.flapClient.client.createBoardWithTopic(boardTopicInfo.title, boardTopicInfo.remoteid, listOf(boardTopicInfo.remoteid))
                    .map { response -> Section(response.results.first()) }
                    .doOnNext { section -> setRootTopicAndSubscribe(boardTopicInfo, section) }
                    .doOnError { logTopicBoardError() }
            } else {
                // Non-topic boards wrap the existing remoteid in a local Section without creating
                // anything on the server.
                Observable.just(Section(boardTopicInfo.remoteid, "board", boardTopicInfo.title, boardTopicInfo.service, null, false))
            }
            // Creation runs on the io thread. doFinally dismisses the progress dialog on both
            // success and error.
            createStream.subscribeOnIo()
                .flatMap { section ->
                    UsageHelper.createBoardEvent(UsageEvent.EventAction.exit)
                        .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                        .set(UsageEvent.CommonEventData.success, 1)
                        .submit()
                    val viewTopicId = section.meta.rootTopic
                    val topicSection =
                        viewTopicId?.let { FlipboardManager.instance.user.findSectionById(it) }
                    // Follow the root topic only if the user already has that section and isn't
                    // following it.
                    if (topicSection != null && !topicSection.isFollowing) {
                        FlipboardManager.instance.user.follow(
                            topicSection,
                            reportToServer = true,
                            quiet = true,
                            sourceValue = "find_your_passion",
                            sourceURL = null,
                            adAttributionActionLog = null,
                            clickValue = null,
                            clientRef = null,
                        )
                    }
                    FavoritesManager.addFavorite(section, "board_creation")
                        .doOnNext {
                            // Applied by applyPendingSection once FavoritesManager reports Loaded
                            // and sections reload. Personalization is offered only for topic
                            // boards whose customizationType is not "none".
                            pendingSection = NewlyAddedSection(section.remoteId, boardTopicInfo.isTopic && boardTopicInfo.customizationType != "none")
                            logEditEvent(section, UsageEvent.EventDataType.add_to_home, null, "find_your_passion", 1)
                        }
                        .doOnError { logEditEvent(section, UsageEvent.EventDataType.add_to_home, null, "find_your_passion", 0) }
                }
                .observeOnMainThread()
                .doFinally { creatingDialog.dismiss() }
                .doOnError { onCreateBoardError(it, boardTopicInfo) }
                .subscribe(ActionCallback())
        }
    }

    private fun setRootTopicAndSubscribe(it: TopicInfo, section: Section) {
        section.meta.rootTopic = it.remoteid
        val user = FlipboardManager.instance.user
        User.eventBus.post(EventFollow(user, section.remoteId))
        createMagazineEvent("topical_board", 1, "home_carousel", section.title)
    }

    private fun logTopicBoardError() {
        createMagazineEvent("topical_board", 0, "home_carousel")
    }

    private fun onCreateBoardError(throwable: Throwable, topic: TopicInfo) {
        // Favorites are full. The alert offers to retry the same creation instead of showing the
        // generic error.
        if (throwable is ClientStateException) {
            showFavoritesFullAlert(activity, topic.title) { createBoardForTopic(topic) }
            return
        }
        ConfirmDialogFragment().apply {
            setTitle(R.string.error_creating_board)
            setMessage(R.string.try_again_later)
            show(this@HomeCarouselController.activity, "error_creating_board")
        }
        throwable.printStackTrace()
    }

    private fun loadSections(startingSectionId: String? = null, afterSectionsLoaded: (() -> Unit)? = null) {
        // The user's magazines (flip targets, own-magazine menus) load with the Home sections.
        FlipboardManager.instance.user.refresh()
        FavoritesManager.fetchFavorites().subscribeOnIo().observeOnMainThread().doOnNext { result ->
            val sections = result.favorites
            // Read the create-board state and the current section before setSections, because the
            // new list can move what each position holds. Before the first list (a start refresh's can
            // come first) page 0 is no create-board page the user chose; restoreSection names one.
            val isOnCreateBoardPage = onFirstPage && boardAdapter.currentPosition == boardAdapter.getCreateBoardIndex()
            val currentSection = boardAdapter.getSectionAt(boardAdapter.currentPosition)
            boardAdapter.setSections(sections)
            // From here on, page changes are written to the model and tooltips can show. Before
            // the first load, selections made while restoring don't overwrite the model target.
            onFirstPage = true
            when {
                startingSectionId != null -> {
                    // -2 means the section was not found
                    val targetPosition = boardAdapter.indexOfSectionId(startingSectionId)
                    // indexOfSectionId returns -2 for an unknown id. In that case the pager is
                    // left where it is.
                    if (targetPosition != -2) {
                        viewPager.setCurrentItem(targetPosition, false)
                    }
                }
                isOnCreateBoardPage -> // Stay on the create board page
                    viewPager.setCurrentItem(boardAdapter.getCreateBoardIndex(), false)
                else -> {
                    // Keep the user on the section they were looking at
                    if (currentSection != null) {
                        val targetPosition = boardAdapter.indexOfSectionId(currentSection.remoteId, false)
                        // Jump only to a real section slot, 0 until sections.size. Any other
                        // result keeps the current page.
                        if (targetPosition >= 0 && targetPosition < sections.size) {
                            viewPager.setCurrentItem(targetPosition, false)
                        }
                    }
                }
            }
            afterSectionsLoaded?.invoke()
        }.doOnError { it.printStackTrace() }.subscribe(ActionCallback())
    }

    private var pendingSection: NewlyAddedSection? = null
    private var pendingCallback: (() -> Unit)? = null
    private fun applyPendingSection() {
        val newlyAddedSection = pendingSection ?: return
        val sectionId = newlyAddedSection.remoteId
        val canPersonalize = newlyAddedSection.canPersonalize
        // Cleared before animating so a later sections load can't replay the same jump.
        pendingSection = null

        // Jump to the create board page, then animate to the newly added section
        viewPager.setCurrentItem(boardAdapter.getCreateBoardIndex(), false)
        viewPager.animateToPage(boardAdapter.indexOfSectionId(sectionId), 1500, onComplete = {
            val addedSection = boardAdapter.getSectionAt(viewPager.currentItem)
            if (canPersonalize && addedSection != null) {
                addedSection.setJustCreated(true)
                BoardCustomizePresenter.show(
                    activity,
                    addedSection,
                    UsageEvent.MethodEventData.cover,
                    "find_your_passion"
                )
            } else if (addedSection != null && addedSection.isTopic) {
                FlipboardManager.instance.user.follow(addedSection, reportToServer = true, quiet = true, sourceValue = "find_your_passion",
                    sourceURL = null, adAttributionActionLog = null, clickValue = null, clientRef = null)
            }
        })
    }

    val feedItems: List<FeedItem>
        get() = boardAdapter.feedItems

    val currentBoardId: String
        get() = boardAdapter.getSectionIdAt(viewPager.currentItem)

    val currentSection: Section?
        get() = boardAdapter.getSectionAt(viewPager.currentItem)

    fun handleBackPress(): Boolean {
        val currentPage = boardAdapter.getPageAt(boardAdapter.currentPosition)
        var handled = true
        // Back is consumed in steps: first scroll the feed to the top, then go to page 0.
        // Returning false lets the caller handle back.
        if (currentPage != null && !currentPage.isScrolledToTop) {
            // Scroll the current section page to the top.
            currentPage.returnToTopOfFeed()
        } else if (viewPager.currentItem != 0) {
            // Switch to the first page if they're on any other page.
            viewPager.currentItem = 0
        } else {
            handled = false
        }
        return handled
    }

    /**
     * Handles the result from the magazine creation screen.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SectionMagazineActions.REQUEST_MAKE_MAGAZINE && resultCode == Activity.RESULT_OK && data != null) {
            // Throws if a successful result has no magazine_id.
            val magazineId = requireNotNull(data.getStringExtra("magazine_id"))
            val addToHome = data.getBooleanExtra("add_to_home", false)
            val magazineWasGroup = data.getBooleanExtra("magazine_was_group", false)
            if (addToHome) {
                viewPager.setCurrentItem(boardAdapter.getCreateBoardIndex(), false)
                viewPager.animateToPage(boardAdapter.indexOfSectionId(magazineId), 1500)
            }
            if (magazineWasGroup) {
                FlipboardManager.instance.user.magazines.find { it.remoteid == magazineId }?.let {
                    openMagazine(it, activity, null, "magazine_create")
                }
            }
        }
    }

    /**
     * Runs once the activity's fragments are back after another screen, such as the login screen
     * opened for board creation, has returned: a board creation held for the login is retried.
     */
    fun onResumeFragments() {
        clearPendingCallback()
    }

    fun clearPendingCallback() {
        // Cleared right after invoking, so each pending callback runs at most once.
        pendingCallback?.invoke()
        pendingCallback = null
    }

    fun onSaveInstanceState(outState: Bundle) {
        // Save the current section ID with a timestamp so that only a recent state is restored
        val currentSection = currentSection
        outState.putString("saved_section_id", if (currentSection != null) currentSection.remoteId else null)
        outState.putLong("saved_section_id_timestamp", SystemClock.elapsedRealtime())
        // Also save the current page's state if it is not scrolled to the top
        val currentPosition = boardAdapter.currentPosition
        val currentPage = boardAdapter.getPageAt(currentPosition)
        // Page state is saved only when scrolled away from the top. Otherwise restoreState gets
        // null and the page starts at the top.
        if (currentPage != null && !currentPage.isScrolledToTop) {
            val state = currentPage.saveState()
            outState.putBundle("section_presenter", state)
            outState.putInt("section_presenter_page", currentPosition)
        }
    }

    override fun onShown(source: String?, from: String?) {
        // The entered flag makes repeated onShown and onHidden calls harmless. The enter event is
        // logged once per show.
        if (!entered) {
            entered = true
            FlipboardManager.instance.getLog().log("home_carousel_enter source=$from")
            boardAdapter.setTrackingEnabled(true)
        }
    }

    override fun onHidden() {
        if (entered) {
            entered = false
            boardAdapter.setTrackingEnabled(false)
        }
    }

    /**
     * Shows the "search more topics" tooltip once the sections are loaded.
     * If they're not loaded yet, the tooltip is pended until they are.
     */
    fun showSearchMoreTopicsTooltip() {
        // onFirstPage means sections have loaded. Until then the tooltip is pended and shown from
        // the next sections load, from the cache or the favorites Loaded handler.
        if (onFirstPage) {
            tooltipPending = false
            // Shown only when the user has no dynamic feeds.
            if (FavoritesManager.countDynamicFeeds() == 0) {
                UserCommsManager.showUserComm(
                    activity,
                    "search_more_topics_tooltip",
                    // On the title in view, which the strip keeps on screen (the create-board title can lie past its end).
                    titleSlider.getTitleView(titleSlider.currentSelected),
                    onShown = { Prefs.putBoolean("search_more_topics_tooltip", true) },
                )
            }
        } else {
            tooltipPending = true
        }
    }

    data class NewlyAddedSection(val remoteId: String, val canPersonalize: Boolean)

    companion object {
        private var lastRefreshTime: Long = 0
    }
}
