package flipboard.model

import com.google.gson.annotations.SerializedName

/**
 * A section the user keeps (favorite, board, followed feed), as stored with the user's state.
 */
class TocSection() {
    var remoteid: String? = null
    var service: String? = null
    var title: String? = null
    var description: String? = null
    var image: Image? = null
    var userid: String? = null
    var feedType: String? = null
    var isBlockingAuthor: Boolean = false
    var boardId: String? = null
    var version: Int = 0
    var rootTopic: TopicInfo? = null
    var subsections: List<TopicInfo> = emptyList()
    var todayFeed: Boolean = false

    @SerializedName("private")
    var _private: Boolean = false

    constructor(remoteid: String?) : this() {
        this.remoteid = remoteid
    }
}
