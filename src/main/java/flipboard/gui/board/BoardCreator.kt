/*
 * Builds a panel for picking a board. It loads recommended and editorial boards along with the
 * user's favorites, lists only the boards not already followed, and ends the list with a custom or
 * new board entry. A debounced search field swaps that list for topic search results, and clearing
 * the field brings the default list back. A scroll offset supplied from outside drives updateFade,
 * which shows and hides the mask, input, bottom line and search icon. The field `boards` holds the
 * default list, and showBoards checks it by identity to set showingDefaultBoards, which the
 * back-press listener uses to decide whether to clear a search.
 */
package flipboard.gui.board

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.DimensionUtils
import app.ext.getThemeAttrData
import app.ext.hideSoftInput
import app.ext.lerp
import app.ext.observeOnMainThread
import app.ext.showSoftInput
import app.feed.FirstLaunchDialogs
import app.feed.TextFitter
import app.feed.bindToView
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import com.jakewharton.rxbinding4.widget.textChanges
import config.FeatureFlags
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLChameleonImageView
import flipboard.gui.FLSearchEditText
import flipboard.gui.TextWatcherAdapter
import flipboard.gui.lazyColor
import flipboard.gui.lazyString
import flipboard.io.FavoritesManager
import flipboard.model.SearchResultItem
import flipboard.model.TopicInfo
import flipboard.model.flapresponse.RecommendedBoards
import flipboard.service.FlipboardManager
import flipboard.service.RecommendedBoardsChanged
import flipboard.service.Section
import flipboard.service.SyncService
import flipboard.service.User
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import res.R
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * onBoardSelected is called for every tapped row except a custom board entry tapped while logged
 * in. That case focuses the search field instead.
 */
class BoardCreator(private val activity: FlipboardActivity, onBoardSelected: ((TopicInfo) -> Unit)?) {
    /**
     * The layout is inflated without a parent, so the caller must add contentView to its own
     * hierarchy.
     */
    val contentView: View = LayoutInflater.from(activity).inflate(R.layout.board_creator, null)
    private val mask: View = contentView.findViewById(R.id.board_creator_mask)
    private val searchIcon: FLChameleonImageView = contentView.findViewById(R.id.board_creator_search_icon)
    private val searchInput: FLSearchEditText = contentView.findViewById(R.id.board_creator_input)
    private val bottomLine: View = contentView.findViewById(R.id.board_creator_bottom_line)
    private val boardsList: BoardsRecyclerView = contentView.findViewById(R.id.board_creator_boards_list)
    private val loadingIndicator: View = contentView.findViewById(R.id.board_creator_loading_indicator)
    private val loadingFailedViewStub: ViewStub = contentView.findViewById(R.id.board_creator_loading_failed_viewstub)
    /**
     * Created from the stub on the first load failure and reused for every later failure and
     * retry.
     */
    private var failureView: LoadingFailedViewHolder? = null
    private val recommendedHeader: String by contentView.lazyString(R.string.board_creator_recommended)
    private val editorialHeader: String by contentView.lazyString(R.string.board_creator_editorial)
    private val searchHeader: String by contentView.lazyString(R.string.board_creator_recommended_for_search_query)
    private val customBoardLabel: String by contentView.lazyString(R.string.advanced_create_custom_board)
    private val newBoardLabel: String by contentView.lazyString(R.string.board_creator_new_board)
    /**
     * Although it is loaded through lazyColor, it is used only as the search icon's default color
     * while the query is empty.
     */
    private val maxSearchHeight: Int by contentView.lazyColor(R.color.board_creator_search_height)
    private val defaultColor = getThemeAttrData(activity, R.attr.textColorPrimary)
    /**
     * Kept in sync by the text watcher. It decides whether tapping the search icon clears the text
     * or opens the keyboard.
     */
    private var hasQuery = false
    /**
     * The full default list built by buildBoardList. showBoards compares against this exact
     * instance, so it must be replaced, not mutated.
     */
    private var boards: List<TopicInfo> = emptyList()
    /**
     * The previous offset passed to updateFade, read before it is overwritten so keyboard hiding
     * can depend on the last frame.
     */
    private var scrollProgress = 0f
    private var recommendedBoards: RecommendedBoards? = null
    /**
     * Fade thresholds on an offset from 0 to 1. With maskFadeLimit 0.2, an offset of 0.1 gives a
     * mask alpha of (0.2-0.1)/0.2 = 0.5.
     */
    private val maskFadeLimit = 0.2f
    private val searchIconFadeStart = 0.9f
    private val bottomLineFadeStart = 0.75f
    /**
     * A single placeholder row that showBoards displays in place of any empty list, both for
     * searches and for the default list.
     */
    private val noResultsBoards by lazy {
        val noResultsMessage = activity.getString(R.string.no_results)
        listOf(BoardsRecyclerView.CustomBoardInfo(noResultsMessage, R.attr.bodyTextColor))
    }
    private var showingDefaultBoards = true
    /**
     * Read once at construction. The tap handler and the custom board label instead check
     * isLoggedIn afresh each time.
     */
    private val loggedOut = !FlipboardManager.instance.isLoggedIn
    /**
     * textScale and searchOffset are assigned only after the hint text has been fitted, near the
     * end of init.
     */
    val textScale: Float
    val searchOffset: Float

    init {
        loadBoards()
        boardsList.setOnBoardClick { board ->
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The logged-in check is made live here, so a logged-out user tapping the custom entry
            // still reaches onBoardSelected.
            if (board is BoardsRecyclerView.CustomBoardInfo && FlipboardManager.instance.isLoggedIn) {
                searchInput.requestFocus()
                imm.showSoftInput(searchInput, 0)
            } else {
                imm.hideSoftInputFromWindow(contentView.windowToken, 0)
                onBoardSelected?.invoke(board)
            }
        }
        boardsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Keeps the last state so the keyboard is hidden once when a scroll starts, not on
            // every state change during it.
            private var lastScrollState = RecyclerView.SCROLL_STATE_IDLE

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (lastScrollState == RecyclerView.SCROLL_STATE_IDLE && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    boardsList.hideSoftInput()
                }
                lastScrollState = newState
            }
        })
        // When logged out the field is disabled and its hint uses the disabled color. The search
        // icon is also removed further down.
        searchInput.isEnabled = !loggedOut
        searchInput.setHintTextColor(getThemeAttrData(activity, if (loggedOut) R.attr.disabledTextColor else R.attr.hintTextColor))

        var hintString = activity.getString(if (FeatureFlags.isPrjHeader) {
            R.string.topic_picker_search_default_hint
        } else {
            if (loggedOut) {
                R.string.topic_picker_search_default_hint_logged_out
            } else {
                R.string.topic_picker_search_default_hint_logged_in
            }
        })
        hintString = hintString.uppercase()
        searchInput.hint = hintString
        // AllCaps upper-cases typed text, so search terms are sent upper-case. The later prefix
        // check therefore ignores case.
        searchInput.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        // Debounces typing by 250 ms. switchMap drops any search still in flight when new text
        // arrives, so stale results never replace newer ones. Results reach the list through
        // doOnNext side effects rather than through the subscriber.
        searchInput.textChanges()
                .debounce(250L, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .switchMap { search ->
                    val searchTerm = search.toString().trim()
                    // An empty or whitespace-only query restores the default list and emits
                    // nothing.
                    if (searchTerm.isNotEmpty()) {
                        // Only the first result category is used. Each new category emission
                        // re-fetches favorites through the inner switchMap.
                        FlipboardManager.instance.flapClient.client.searchSections(searchTerm, null).subscribeOnIo().map { it.stream }
                                .switchMap { searchResultCategories ->
                                    FavoritesManager.fetchFavorites().map { favoritesAndOptOuts ->
                                        val searchResultTopics = ArrayList<TopicInfo>()

                                        // Create a list of the names of sections that have already been selected by the user
                                        val favoriteTitles = ArrayList<String>()
                                        // Titles already followed, from both favorites and the
                                        // user's sections, are left out of the search results.
                                        for (existingSection in favoritesAndOptOuts.favorites + FlipboardManager.instance.user.sections) {
                                            val title = existingSection.title
                                            if (title != null) {
                                                favoriteTitles.add(title)
                                            }
                                        }
                                        searchResultCategories.firstOrNull()?.let {
                                            it.searchResultItems?.let { results ->
                                                var addedHeader = false
                                                results.filter { !favoriteTitles.contains(it.title) && it.feedType == SearchResultItem.FEED_TYPE_TOPIC }.forEach {
                                                    // The header is added once, before the first result
                                                    // whose title does not start with the term, and
                                                    // every result after it is flagged true. For the
                                                    // term "ART" with results "Art", "Artists",
                                                    // "Design", the header goes before "Design". A null
                                                    // title gives null, not false, so it never triggers
                                                    // the header.
                                                    if (!addedHeader && it.title?.startsWith(searchTerm, ignoreCase = true) == false) {
                                                        searchResultTopics.add(BoardsRecyclerView.HeaderInfo(searchHeader, true))
                                                        addedHeader = true
                                                    }
                                                    val searchResultTopic = BoardsRecyclerView.SearchResultTopicInfo(addedHeader)
                                                    searchResultTopic.feedType = "topic"
                                                    searchResultTopic.remoteid = it.remoteid as String
                                                    searchResultTopic.title = it.title
                                                    searchResultTopic.customizationType = it.customizationType
                                                    searchResultTopics.add(searchResultTopic)
                                                }
                                            }
                                        }
                                        // This can be empty, in which case showBoards shows the
                                        // no-results row.
                                        searchResultTopics
                                    }
                                            .observeOnMainThread()
                                            .doOnNext { boards ->
                                                showBoards(boards)
                                            }
                                }
                                .onErrorResumeNext { _: Throwable -> Observable.empty<ArrayList<TopicInfo>>() }
                    } else {
                        showBoards(boards)
                        Observable.empty<ArrayList<TopicInfo>>()
                    }
                }
                .subscribe(ActionCallback())
        // Runs on every edit, without debounce, so the icon switches between its empty and clear
        // forms immediately.
        searchInput.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    hasQuery = false
                    searchIcon.setImageResource(R.drawable.tv_search_x)
                    searchIcon.setDefaultColor(maxSearchHeight)
                } else {
                    hasQuery = true
                    searchIcon.setImageResource(R.drawable.tv_search_clear)
                    searchIcon.setDefaultColor(defaultColor)
                }
            }
        })

        // Set the max size of the hint text
        val resources = activity.resources
        val bottomLineHeight = resources.getDimensionPixelSize(R.dimen.board_creator_nav_height)
        // The space for the hint starts from the screen width minus the nav height. The icon
        // width is subtracted when the icon is shown.
        var searchHintWidth = DimensionUtils.getScreenWidth() - bottomLineHeight

        if (loggedOut) {
            searchIcon.visibility = View.GONE
        } else {
            searchIcon.setOnClickListener {
                if (hasQuery) {
                    // Clearing the text goes through the debounced search path, which then
                    // restores the default boards.
                    searchInput.setText(null)
                } else {
                    searchInput.requestFocus()
                    searchInput.showSoftInput()
                }
            }
            searchHintWidth -= resources.getDimensionPixelSize(R.dimen.board_creator_search_icon_width)
        }

        // Fit the hint text into the available width and remember how much it was scaled
        val hintTextSize = searchInput.textSize
        TextFitter.fitText(searchInput, searchInput.hint.toString(), searchHintWidth, resources.getDimensionPixelSize(R.dimen.board_creator_hint), DimensionUtils.displayMetrics.density)
        // The ratio of the fitted size to the original size. If a 40 px hint is fitted down to 30
        // px, textScale is 0.75 and searchOffset is a quarter of the nav height.
        textScale = searchInput.textSize / hintTextSize
        searchOffset = bottomLineHeight * (1f - textScale)

        // Starts in the collapsed state: mask fully opaque, input hidden, bottom line and icon
        // invisible.
        updateFade(0f)
        // Every Loaded favorites event rebuilds the list. Only favorites are excluded here, not
        // the user's sections.
        FavoritesManager.events.stream
                .bindToView(contentView)
                .observeOnMainThread()
                .doOnNext { if (it is FavoritesManager.FavoritesEvent.Loaded) { buildBoardList(it.favoritesAndOptOuts.favorites) } }
                .subscribe(ActionCallback())
        // While search results are showing, back clears the query and consumes the press.
        // Otherwise it lets the press through.
        val backPressListener = FlipboardActivity.BackPressListener {
            if (!showingDefaultBoards) {
                searchInput.setText(null)
                return@BackPressListener true
            }
            false
        }
        // The back listener lives only while the view is attached. The event subscriptions below
        // are created again on each attach.
        contentView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                activity.addBackPressListener(backPressListener)
                SyncService.eventBus.events()
                        .filter { it is RecommendedBoardsChanged }
                        .map { it as RecommendedBoardsChanged }
                        .bindToView(contentView)
                        .observeOnMainThread()
                        .doOnNext {
                            loadBoards()
                        }.subscribe()
                User.eventBus.events()
                        .bindToView(contentView)
                        .observeOnMainThread()
                        .doOnNext {
                            // Any user event triggers a full reload of the recommended boards.
                            loadBoards()
                        }.subscribe()
            }

            override fun onViewDetachedFromWindow(v: View) {
                activity.removeBackPressListener(backPressListener)
            }
        })
    }

    fun trackEnter() {
        FirstLaunchDialogs.createUsageEvent(UsageEvent.EventAction.enter).submit()
    }

    /**
     * Fades the mask and the bottom line and fades and slides the search icon based on the given scroll offset.
     */
    fun updateFade(offset: Float) {
        // The mask is visible only in the range 0 to 0.2, with its alpha falling from 1 to 0
        // across that range.
        if (offset <= maskFadeLimit) {
            mask.alpha = (maskFadeLimit - offset) / maskFadeLimit
            mask.visibility = View.VISIBLE
        } else {
            mask.visibility = View.INVISIBLE
        }

        // The input is shown only when the panel is essentially fully open, at 0.999 or above.
        if (offset >= 0.999f) {
            searchInput.visibility = View.VISIBLE
        } else {
            searchInput.visibility = View.INVISIBLE
            // hideSoftInput runs only when both this offset and the previous one are below 0.999.
            if (scrollProgress < 0.999f) {
                searchInput.hideSoftInput()
            }
        }
        scrollProgress = offset

        if (offset >= bottomLineFadeStart) {
            // The line fades in from 0.75 to 1. For example, an offset of 0.875 gives an alpha of
            // 0.5.
            bottomLine.alpha = (offset - bottomLineFadeStart) / (1f - bottomLineFadeStart)
            bottomLine.visibility = View.VISIBLE
        } else {
            bottomLine.visibility = View.INVISIBLE
        }

        // GONE means logged out, and that state is left untouched here.
        if (searchIcon.visibility != View.GONE) {
            if (offset >= searchIconFadeStart) {
                // For an offset of 0.95, percentFade is 0.5. It sets the alpha and is passed to
                // lerp between the icon's measured width and 0 for the slide.
                val percentFade = (offset - searchIconFadeStart) / (1f - searchIconFadeStart)
                searchIcon.translationX = lerp(percentFade, searchIcon.measuredWidth.toFloat(), 0f)
                searchIcon.alpha = percentFade
                searchIcon.visibility = View.VISIBLE
            } else {
                searchIcon.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Fetches recommended boards on the IO thread, then favorites. Each favorites emission
     * re-emits the same boards, so the list is rebuilt whenever favorites emit again.
     */
    private fun loadBoards() {
        loadingIndicator.visibility = View.VISIBLE
        failureView?.hide()
        var userFavoritesList: List<Section> = emptyList()
        FlipboardManager.instance.flapClient.client.getRecommendedBoards().subscribeOnIo()
                .switchMap { loadedBoards -> FavoritesManager.fetchFavorites().doOnNext { favoritesAndOptOuts -> userFavoritesList = favoritesAndOptOuts.favorites }.map { loadedBoards } }
                .observeOnMainThread()
                .doOnNext {
                    failureView?.hide()
                    recommendedBoards = it
                    // Excludes both favorites and the user's sections. userFavoritesList is set in
                    // doOnNext before this map result arrives.
                    buildBoardList(userFavoritesList + FlipboardManager.instance.user.sections)
                }
                .doAfterTerminate {
                    loadingIndicator.visibility = View.GONE
                }
                .doOnError {
                    loadingIndicator.visibility = View.GONE
                    // A ViewStub can be inflated only once, so the holder is kept. Its retry
                    // action calls loadBoards again.
                    if (failureView == null) {
                        failureView = LoadingFailedViewHolder(loadingFailedViewStub.inflate()) {
                            loadBoards()
                        }
                    }
                    failureView?.show()
                }
                .subscribe(ActionCallback())
    }

    /**
     * Builds the order: recommended boards (logged in only), then editorial boards, then the
     * custom board entry, which is always last.
     */
    private fun buildBoardList(sortedFavorites: List<Section>) {
        // Create a list of the names of sections that have already been selected by the user
        val favoriteTitles = ArrayList<String>()
        for (existingSection in sortedFavorites) {
            val title = existingSection.title
            if (title != null) {
                favoriteTitles.add(title)
            }
        }

        val newBoards = ArrayList<TopicInfo>()
        // Only show the recommended boards if the user is logged in
        if (!loggedOut) {
            recommendedBoards?.getRecommendedResults()?.filter { !favoriteTitles.contains(it.title) }?.let {
                if (it.isNotEmpty()) {
                    newBoards.add(BoardsRecyclerView.HeaderInfo(recommendedHeader))
                    newBoards += it
                }
            }
        }

        recommendedBoards?.getEditorialResults()?.filter { !favoriteTitles.contains(it.title) }?.let {
            if (it.isNotEmpty()) {
                // The editorial header appears only when recommended boards come before it.
                // Otherwise the editorial boards start the list without a header.
                if (newBoards.isNotEmpty()) {
                    newBoards.add(BoardsRecyclerView.HeaderInfo(editorialHeader))
                }
                newBoards += it
            }
        }

        newBoards.add(BoardsRecyclerView.CustomBoardInfo(if (FlipboardManager.instance.isLoggedIn) customBoardLabel else newBoardLabel))
        boards = newBoards // keep a reference to the full list around
        // Clearing the text also resets any active search. The debounced empty query then shows
        // `boards` again.
        searchInput.setText(null)
        showBoards(boards)
    }

    fun showBoards(boardsList: List<TopicInfo>) {
        // Uses identity, not equality. Any other list counts as search results, even one with the
        // same contents, and an empty list counts too although the placeholder is shown.
        showingDefaultBoards = boardsList === boards
        this.boardsList.setBoards(if (boardsList.isEmpty()) { noResultsBoards } else { boardsList })
        // Each new list starts at the top.
        this.boardsList.scrollToPosition(0)
    }

}
