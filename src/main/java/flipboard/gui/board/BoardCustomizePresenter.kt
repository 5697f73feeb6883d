package flipboard.gui.board

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.ext.hideSoftInput
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding4.widget.textChanges
import flipboard.activities.FlipboardActivity
import flipboard.io.FavoritesAndOptOuts
import flipboard.io.FavoritesManager
import flipboard.model.TopicInfo
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionAddState
import flipboard.service.User
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import res.R
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Bottom sheet for personalizing a topic or a board: it shows what the board follows, groups of
 * sub-topics and magazines suggested for its topic, and search results; the user ticks what the
 * board should follow. On dismiss the changes are saved: an existing board gets the added and
 * removed sources, a topic becomes a new board rooted at it with the picked sources.
 */
class BoardCustomizePresenter private constructor(
    private val activity: FlipboardActivity,
    private val section: Section,
    private val method: UsageEvent.MethodEventData,
    private val navFrom: String
) {

    /** Whether the board belongs to the user, and whether its sources can be changed here. */
    class Board(val isOwned: Boolean, val isEditable: Boolean)

    val context: Context = activity

    @SuppressLint("InflateParams")
    val contentView: View = LayoutInflater.from(activity).inflate(R.layout.board_customize, null)
    val cloud: TopicPickerCloud = contentView.requireViewById(R.id.board_customize_cloud)
    private val titleView: TextView = contentView.requireViewById(R.id.board_customize_title)
    private val searchInput: EditText = contentView.requireViewById(R.id.board_customize_search)

    val boardRemoteId: String = section.remoteId
    val topicTitle: String? = section.title
    val board = Board(isOwned = section.boardId != null, isEditable = section.boardId != null || section.isTopic)

    var selectedTopics: List<TopicInfo> = emptyList()
    var dirty = false
    var isSaved = false
    var subscription: Disposable? = null

    /** Ids of what the board followed when the sheet opened. */
    private var initialSelection: Set<String> = emptySet()
    private var boardVersion = 0

    init {
        titleView.text = activity.getString(R.string.board_customize_title, topicTitle ?: "")
        cloud.configurePicker(
            totalRows = 2,
            requestedSpanCount = activity.resources.displayMetrics.widthPixels,
            topicRowLayoutResId = R.layout.topic_picker_topic_row,
            totalTopics = 12,
            headerResId = null,
            followingHeaderResId = R.string.board_customize_following_header,
            gridMode = true
        )
        cloud.onSelectedTopicsChangedListener = object : TopicPickerCloud.OnSelectedTopicsChangedListener {
            override fun onSelectedTopicsChanged(allTopics: Map<String, TopicInfo>, topic: TopicInfo, isSelected: Boolean) {
                selectedTopics = allTopics.values.toList()
                dirty = selectedTopics.map { it.remoteid }.toSet() != initialSelection
            }
        }
    }

    private fun load() {
        val disposables = CompositeDisposable()
        subscription = disposables
        val api = FlipboardManager.instance.flapClient.client
        val boardId = section.boardId
        if (boardId != null) {
            disposables.add(api.getBoards(boardId)
                .subscribeOnIo()
                .observeOnMainThread()
                .subscribe({ response ->
                    response.results.firstOrNull()?.let { tocSection ->
                        boardVersion = tocSection.version
                        val followed = tocSection.subsections.onEach { it.isSelected = true }
                        initialSelection = followed.map { it.remoteid }.toSet()
                        selectedTopics = followed
                        cloud.updateTopics(followed.filter { it.isTopic }, followed.filterNot { it.isTopic })
                    }
                }, ShowLoadError(this)::invoke))
        }
        val isSingleGroup = Ref.BooleanRef()
        disposables.add(api.getCustomizeBoard(section.meta.rootTopic ?: boardRemoteId)
            .subscribeOnIo()
            .flatMap(GroupsFromResponse(isSingleGroup)::invoke)
            .observeOnMainThread()
            .subscribe(ShowTopicGroup(this, isSingleGroup)::invoke, ShowLoadError(this)::invoke))
        disposables.add(searchInput.textChanges()
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .map { it.toString().trim() }
            .observeOnMainThread()
            .switchMap { query ->
                if (query.isEmpty()) {
                    cloud.resetPickerList()
                    Observable.empty()
                } else {
                    api.searchSections(query, null)
                        .subscribeOnIo()
                        .map { it.stream }
                        .map(CategoriesToTopics(this)::invoke)
                        .onErrorResumeNext(EmptyTopicsOnError::invoke)
                }
            }
            .subscribe(PostSearchResults(this)::invoke, LogErrorHandler::invoke))
    }

    /** Takes the board's followed sections as the selection the sheet opened with. */
    fun updateSections(sections: List<Section>) {
        initialSelection = sections.map { it.remoteId }.toSet()
    }

    /** Saves the picked sources once; nothing is sent when the selection did not change. */
    fun saveChanges() {
        isSaved = true
        if (!dirty || !board.isEditable) {
            return
        }
        val selectedIds = selectedTopics.map { it.remoteid }
        val api = FlipboardManager.instance.flapClient.client
        val boardId = section.boardId
        val request = if (boardId != null) {
            val added = selectedIds.filterNot { it in initialSelection }
            val removed = initialSelection.filterNot { it in selectedIds }
            api.updateBoardSections(boardId, added, removed, boardVersion).map { section }
        } else {
            api.createBoardWithTopic(topicTitle, boardRemoteId, selectedIds).map { Section(it.results.first()) }
                .flatMap { board -> joinHome(board).map { board } }
        }
        request
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { saved ->
                User.eventBus.post(SectionAddState(FlipboardManager.instance.user, saved))
                FeedUpdater.updateSection(saved, false, false)
                UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.type, "personalize")
                    .set(UsageEvent.CommonEventData.method, method)
                    .set(UsageEvent.CommonEventData.section_id, saved.remoteId)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.number_items, selectedIds.size)
                    .submit()
            }
            .doOnError(ShowLoadError(this)::invoke)
            .subscribe(ActionCallback())
    }

    /**
     * Adds a board made here to Home, as the board creator does; where the section it was made from
     * is on Home, the board takes its place there (moved next to it before it leaves, so a Home
     * showing the section shows the board).
     */
    private fun joinHome(board: Section): Observable<FavoritesAndOptOuts> =
        FavoritesManager.addFavorite(board, navFrom).flatMap { home ->
            // Its Home entry knows the topic it was made for at once, so the sheet opens on it next time.
            home.favorites.firstOrNull { it.isSameAs(board) }?.meta?.rootTopic = boardRemoteId
            val index = home.favorites.indexOfFirst { it.isSameAs(section) }
            if (index < 0) {
                Observable.just(home)
            } else {
                FavoritesManager.fetchFavoritesPage(home.favorites.size - 1, index + 1).subscribeOnIo()
                    .flatMap { FavoritesManager.removeFavorite(section, navFrom).subscribeOnIo() }
            }
        }

    private fun show(onDismissed: (Boolean) -> Unit) {
        val sheet = BottomSheetDialog(activity)
        sheet.setContentView(contentView)
        sheet.setOnDismissListener {
            // Reports the dirty flag before saving, then stops loading and saves if not yet saved.
            onDismissed(dirty)
            contentView.hideSoftInput()
            subscription?.dispose()
            if (!isSaved) {
                saveChanges()
            }
            cloud.releaseTopicPickerList()
        }
        load()
        sheet.show()
    }

    companion object {
        fun show(
            activity: FlipboardActivity,
            section: Section,
            method: UsageEvent.MethodEventData,
            navFrom: String,
            onDismissed: (Boolean) -> Unit = NoOpBooleanConsumer
        ) {
            // A topic personalized before opens on the board made for it, found on Home by its root topic.
            val board = section.takeIf { it.boardId == null && it.isTopic }
                ?.let { topic -> FavoritesManager.findSectionsByTopic(topic.remoteId).firstOrNull { it.boardId != null } }
            BoardCustomizePresenter(activity, board ?: section, method, navFrom).show(onDismissed)
        }
    }
}
