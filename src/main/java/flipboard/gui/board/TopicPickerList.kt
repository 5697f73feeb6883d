package flipboard.gui.board

import androidx.recyclerview.widget.RecyclerView
import flipboard.model.TopicInfo

/**
 * The rows the topic picker shows, built from the groups it was given: the items the board
 * already follows (under [followingHeader]), the suggested groups, or search results in their
 * place. Each group shows a header, its topics in rows of tags and its magazines as tiles; a long
 * group shows only its first [totalTopics] topics (and [totalRows] rows of magazine tiles) behind
 * a "more" row that expands it. Selection lives on each [TopicInfo.isSelected].
 */
class TopicPickerList(
    private val adapter: RecyclerView.Adapter<*>,
    private val totalRows: Int,
    private val rowLayout: Int,
    private val totalTopics: Int,
    private val header: String?,
    private val followingHeader: String?
) {

    enum class DisplayMode {
        ALL,
        FOLLOWING_ONLY,
        MORE_TO_FOLLOW_ONLY
    }

    /** One row of the picker; [type] is the adapter's view type. */
    sealed class Row(val type: Int)

    class TopicRow(private val topics: List<TopicInfo>) : Row(0) {
        fun topics(): List<TopicInfo> = topics
    }

    class HeaderRow(private val title: String?) : Row(1) {
        fun title(): String? = title
    }

    class MagazineTile(private val topicInfo: TopicInfo) : Row(2) {
        fun topicInfo(): TopicInfo = topicInfo
    }

    class MoreToggleRow(
        private val itemType: String,
        private val group: TopicPickerGroup,
        private val expanded: Boolean,
        private val count: Int
    ) : Row(3) {
        fun itemType(): String = itemType
        fun group(): TopicPickerGroup = group
        fun isExpanded(): Boolean = expanded
        fun count(): Int = count
        fun showsCount(): Boolean = !expanded && count > 0
    }

    private var following: TopicPickerGroup? = null
    private val groups = mutableListOf<TopicPickerGroup>()
    private var searchResults: TopicPickerGroup? = null
    private var displayMode = DisplayMode.ALL
    private val expandedTopics = mutableSetOf<TopicPickerGroup>()
    private val expandedMagazines = mutableSetOf<TopicPickerGroup>()
    private var rows: List<Row> = emptyList()

    fun items(): List<Row> = rows

    /** Shows what the board follows now. */
    fun updateTopics(topics: List<TopicInfo>, magazines: List<TopicInfo>) {
        following = SearchResults(followingHeader, topics = topics, magazines = magazines)
        rebuild()
    }

    fun updateMagazines(magazines: List<TopicInfo>) {
        val current = following
        if (current == null) {
            following = SearchResults(followingHeader, magazines = magazines)
        } else {
            current.magazines = magazines
        }
        rebuild()
    }

    /** Adds a suggested group after the ones already shown. */
    fun applyTopicGroup(group: TopicPickerGroup) {
        groups.add(group)
        rebuild()
    }

    /** Shows [results] in place of the groups, under [title] and [subtitle]. */
    fun showSearchResults(results: List<TopicInfo>, title: String?, subtitle: String?) {
        searchResults = SearchResults(title, subtitle, topics = results.filter { it.isTopic }, magazines = results.filterNot { it.isTopic })
        rebuild()
    }

    /** Leaves search results and shows the groups again. */
    fun reset() {
        searchResults = null
        rebuild()
    }

    fun showFollowingOnly() {
        displayMode = DisplayMode.FOLLOWING_ONLY
        rebuild()
    }

    fun showMoreToFollowOnly() {
        displayMode = DisplayMode.MORE_TO_FOLLOW_ONLY
        rebuild()
    }

    fun toggleMoreTopics(group: TopicPickerGroup) {
        if (!expandedTopics.remove(group)) expandedTopics.add(group)
        rebuild()
    }

    fun toggleMoreMagazines(group: TopicPickerGroup) {
        if (!expandedMagazines.remove(group)) expandedMagazines.add(group)
        rebuild()
    }

    /** Returns the state [topic] takes when tapped. */
    fun toggleSelection(topic: TopicInfo): Boolean = !topic.isSelected

    /** Every selected item shown anywhere in the picker, by remote id. */
    fun selectedTopics(): Map<String, TopicInfo> {
        val selected = LinkedHashMap<String, TopicInfo>()
        allGroups().forEach { group ->
            (group.topics + group.magazines).filter { it.isSelected }.forEach { selected[it.remoteid] = it }
        }
        return selected
    }

    fun release() {
        following = null
        groups.clear()
        searchResults = null
        expandedTopics.clear()
        expandedMagazines.clear()
        rows = emptyList()
        adapter.notifyDataSetChanged()
    }

    private fun allGroups(): List<TopicPickerGroup> = listOfNotNull(following, searchResults) + groups

    private fun rebuild() {
        val built = ArrayList<Row>()
        val search = searchResults
        if (search != null) {
            addGroup(built, search)
        } else {
            if (header != null) {
                built.add(HeaderRow(header))
            }
            val followed = following
            if (followed != null && displayMode != DisplayMode.MORE_TO_FOLLOW_ONLY) {
                addGroup(built, followed)
            }
            if (displayMode != DisplayMode.FOLLOWING_ONLY) {
                groups.forEach { addGroup(built, it) }
            }
        }
        rows = built
        adapter.notifyDataSetChanged()
    }

    private fun addGroup(rows: MutableList<Row>, group: TopicPickerGroup) {
        if (group.topics.isEmpty() && group.magazines.isEmpty()) {
            return
        }
        group.title?.let { rows.add(HeaderRow(it)) }
        group.subtitle?.let { rows.add(HeaderRow(it)) }

        val topicsExpanded = group in expandedTopics
        val shownTopics = if (topicsExpanded) group.topics else group.topics.take(totalTopics)
        shownTopics.chunked(TAGS_PER_ROW).forEach { rows.add(TopicRow(it)) }
        if (group.topics.size > totalTopics) {
            rows.add(MoreToggleRow("topic", group, topicsExpanded, group.topics.size - shownTopics.size))
        }

        val magazineLimit = totalRows * TILES_PER_ROW
        val magazinesExpanded = group in expandedMagazines
        val shownMagazines = if (magazinesExpanded) group.magazines else group.magazines.take(magazineLimit)
        shownMagazines.forEach { rows.add(MagazineTile(it)) }
        if (group.magazines.size > magazineLimit) {
            rows.add(MoreToggleRow("magazine", group, magazinesExpanded, group.magazines.size - shownMagazines.size))
        }
    }

    private companion object {
        /** The topic row layout holds four tags. */
        const val TAGS_PER_ROW = 4
        const val TILES_PER_ROW = 3
    }
}
