/*
 * A stand-in for the app's API server (the real one cannot be had): the in-memory data it works on.
 * Tests seed it through the methods below and read it back to check what the app changed. Every
 * method locks the state, since the server answers requests on several threads.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import flipboard.model.Ad
import flipboard.model.Author
import flipboard.model.Commentary
import flipboard.model.ConfigContentGuide
import flipboard.model.ConfigServices
import flipboard.model.ConfigSetting
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.FeedSection
import flipboard.model.Image
import flipboard.model.Magazine
import flipboard.model.SearchResultItem
import flipboard.model.TocSection
import flipboard.model.UserCommsItem
import flipboard.model.UserState
import flipboard.model.TopicInfo
import flipboard.service.MagazineVisibility
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class StandInState {

    /** A user account; [password] is what login checks. */
    class Account(
        val userid: Long,
        var username: String,
        var realName: String?,
        var email: String?,
        var password: String?
    ) {
        var description: String? = null
        var imageUrl: String? = null
        var privateProfile: Boolean = false
        /** False until the owner confirms [email]; the server then refuses their comments (1109). */
        var emailConfirmed: Boolean = true
        /** Sign-in tokens by service: the code of an e-mailed sign-in link ("email") or a sign-in service's token. */
        val tokens: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()
        /** The user state last saved for the account (the sections it follows), at [stateRevision]; 0 until the first save. */
        var userState: UserState.Data? = null
        var stateRevision: Int = 0
    }

    /** A section and its feed, newest item first. */
    class SectionEntry(val section: FeedSection, val items: MutableList<FeedItem> = ArrayList())

    /** A home board: its TOC entry, the sections it mixes and the ones excluded from it. */
    class BoardEntry(val toc: TocSection, val sectionIds: MutableList<String> = ArrayList()) {
        val exclusions: MutableSet<String> = LinkedHashSet()
        var ranking: String? = null
    }

    /** A comment, like or share on an item; [parent] is the comment a reply answers. */
    class SocialEntry(val commentary: Commentary, val parent: String?)

    /** A static file with the validators a conditional request is checked against. */
    class StaticFile(val body: ByteArray, val eTag: String, val lastModified: String)

    private val gson = Gson()
    private var nextId = 1L

    private val accounts = LinkedHashMap<String, Account>()

    /** The signed-in user; null when signed out. */
    var account: Account? = null
        @Synchronized get
        @Synchronized set

    var experiments: Map<String, Any> = emptyMap()
        @Synchronized get
        @Synchronized set

    private val sections = LinkedHashMap<String, SectionEntry>()
    private val boards = LinkedHashMap<String, BoardEntry>()
    private val magazines = LinkedHashMap<String, Magazine>()
    private val favorites = ArrayList<String>()
    private val optOuts = LinkedHashSet<String>()

    /** Bumped by every change to the favorites or opt-outs. */
    var favoritesVersion: Int = 0
        @Synchronized get
        private set

    /** Ids of the boards editors suggest to everyone; the board creator lists them after the user's own suggestions. */
    val editorialBoards: MutableList<String> = ArrayList()

    /** The most favorites the home carousel holds; adding beyond it fails with maxReached. */
    var maxFavorites: Int = 50
        @Synchronized get
        @Synchronized set

    /** The user comms the server offers the user (tips, dialogs, education pages). */
    val userComms: MutableList<UserCommsItem> = ArrayList()

    /** The join targets of the community groups the user belongs to. */
    val joinedCommunities: MutableSet<String> = LinkedHashSet()

    /** The ids of the magazines whose notifications the user subscribed to. */
    val magazineSubscriptions: MutableSet<String> = LinkedHashSet()

    private val social = LinkedHashMap<String, MutableList<SocialEntry>>()
    private val following = LinkedHashSet<String>()
    private val blocked = LinkedHashSet<String>()
    private val staticFiles = LinkedHashMap<String, StaticFile>()

    init {
        // The config a server serves: Personalize's search lists up to three topics and three
        // magazines, and a Home recreated within half an hour returns to the board it showed.
        setConfig(ConfigSetting().apply { forYouSearchTopicDisplayCount = 3; forYouSearchMagazineDisplayCount = 3; maxStateRestoreAgeSeconds = 1800 })
        putStaticFile("services.json", gson.toJson(ConfigServices()))
        putStaticFile("contentGuide.json", gson.toJson(ConfigContentGuide().apply { success = true }))
        putStaticFile("dynamicStrings.json", "{}")
    }

    @Synchronized
    fun newId(prefix: String): String = prefix + (nextId++)

    // ---- the user

    /** Creates the account (or replaces the one with the same username) and signs it in. */
    @Synchronized
    fun signIn(
        userid: Long = 1001,
        username: String = "reader",
        realName: String? = "Test Reader",
        email: String? = null,
        password: String? = null
    ): Account {
        val created = addAccount(userid, username, realName, email, password)
        account = created
        return created
    }

    /** An account that can sign in later with [password]. */
    @Synchronized
    fun addAccount(userid: Long, username: String, realName: String?, email: String?, password: String?): Account =
        Account(userid, username, realName, email, password).also { accounts[username] = it }

    @Synchronized
    fun accounts(): List<Account> = accounts.values.toList()

    @Synchronized
    fun findAccount(username: String?): Account? =
        accounts[username] ?: accounts.values.firstOrNull { it.email != null && it.email == username }

    @Synchronized
    fun signOut() {
        account = null
    }

    /** Saves [data] as [account]'s user state (what putState sends) at its next revision. */
    @Synchronized
    fun saveUserState(account: Account, data: UserState.Data?) {
        account.userState = data
        account.stateRevision++
    }

    // ---- sections and their items

    @Synchronized
    fun addSection(
        remoteid: String,
        title: String?,
        feedType: String? = "topic",
        service: String? = "flipboard",
        description: String? = null,
        imageUrl: String? = null,
        followers: Int? = null
    ): FeedSection {
        val section = FeedSection().also {
            it.remoteid = remoteid
            it.title = title
            it.feedType = feedType
            it.service = service
            it.description = description
            it.image = imageUrl?.let { url -> Image(url) }
            it.socialId = remoteid
            it.followers = followers
        }
        val old = sections[remoteid]
        sections[remoteid] = SectionEntry(section, old?.items ?: ArrayList())
        return section
    }

    @Synchronized
    fun section(remoteid: String): FeedSection? = sections[remoteid]?.section

    /** The section, created with [title] (or the id) when it is not known yet. */
    @Synchronized
    fun sectionOrCreate(remoteid: String, title: String? = null): FeedSection =
        section(remoteid) ?: addSection(remoteid, title ?: remoteid, feedType = null)

    @Synchronized
    fun allSections(): List<FeedSection> = sections.values.map { it.section }

    /** Puts [item] at the top of the section's feed; an item with the same id is replaced. */
    @Synchronized
    fun addItem(sectionId: String, item: FeedItem): FeedItem {
        val entry = sections[sectionId] ?: run { sectionOrCreate(sectionId); sections.getValue(sectionId) }
        if (item.id == null) item.id = newId("item-")
        if (item.type == null) item.type = FeedItem.TYPE_POST
        if (item.dateCreated == null) item.dateCreated = nowSeconds()
        item.sectionID = sectionId
        entry.items.removeAll { it.id == item.id }
        entry.items.add(0, item)
        return item
    }

    @Synchronized
    fun addItem(
        sectionId: String,
        title: String?,
        id: String? = null,
        type: String = FeedItem.TYPE_POST,
        text: String? = null,
        sourceURL: String? = null,
        imageUrl: String? = null,
        dateCreated: Long? = null
    ): FeedItem = addItem(sectionId, FeedItem(type).also {
        it.id = id
        it.title = title
        it.text = text
        it.sourceURL = sourceURL
        it.image = imageUrl?.let { url -> Image(url) }
        it.dateCreated = dateCreated
        it.socialId = id
    })

    @Synchronized
    fun removeItem(sectionId: String, itemId: String): Boolean =
        sections[sectionId]?.items?.removeAll { it.id == itemId } ?: false

    /**
     * The feed of a section, newest first. A board's feed mixes the feeds of its sections without
     * the excluded ones.
     */
    @Synchronized
    fun items(sectionId: String): List<FeedItem> {
        sections[sectionId]?.let { return it.items.toList() }
        // A keyword search's feed: the items whose title holds its words.
        if (sectionId.startsWith(KEYWORD_SEARCH)) return sections.values.flatMap { it.items }.distinctBy { it.id }
            .filter { it.title?.contains(sectionId.removePrefix(KEYWORD_SEARCH), ignoreCase = true) == true }
        val board = boards.values.firstOrNull { it.toc.remoteid == sectionId } ?: return emptyList()
        return board.sectionIds.filter { it !in board.exclusions }
            .flatMap { id -> sections[id]?.items.orEmpty() }
            .sortedByDescending { it.dateCreated ?: 0L }
    }

    /** The item with [id] in any section. */
    @Synchronized
    fun findItem(id: String): FeedItem? =
        sections.values.asSequence().flatMap { it.items.asSequence() }.firstOrNull { it.id == id || it.socialId == id || it.socialActivityId == id }

    // ---- boards

    @Synchronized
    fun addBoard(title: String?, description: String? = null, sectionIds: List<String> = emptyList(), rootTopic: String? = null): TocSection {
        val boardId = newId("board-")
        val toc = TocSection("board/$boardId").also {
            it.boardId = boardId
            it.title = title
            it.description = description
            it.service = "flipboard"
            it.feedType = "board"
            it.userid = account?.userid?.toString()
            it.version = 1
        }
        val entry = BoardEntry(toc)
        boards[boardId] = entry
        rootTopic?.let { entry.toc.rootTopic = TopicInfo(sectionOrCreate(it)) }
        sectionIds.forEach { addBoardSection(entry, it) }
        refreshBoard(entry)
        return toc
    }

    @Synchronized
    fun board(boardId: String): BoardEntry? = boards[boardId]

    @Synchronized
    fun boards(): List<TocSection> = boards.values.map { it.toc }

    @Synchronized
    fun deleteBoard(boardId: String): Boolean = boards.remove(boardId) != null

    @Synchronized
    fun addBoardSection(board: BoardEntry, sectionId: String) {
        sectionOrCreate(sectionId)
        if (sectionId !in board.sectionIds) board.sectionIds.add(sectionId)
    }

    /** Rebuilds the board's TOC entry from its sections after a change and bumps its version. */
    @Synchronized
    fun refreshBoard(board: BoardEntry) {
        board.toc.subsections = board.sectionIds.filter { it !in board.exclusions }.map { TopicInfo(sectionOrCreate(it)) }
        board.toc.version += 1
    }

    // ---- favorites (the home carousel)

    @Synchronized
    fun addFavorite(sectionId: String, title: String? = null): Boolean {
        // A board stays a board: no plain section is made under its id.
        if (boards.values.none { it.toc.remoteid == sectionId }) sectionOrCreate(sectionId, title)
        if (sectionId in favorites) return true
        if (favorites.size >= maxFavorites) return false
        favorites.add(sectionId)
        optOuts.remove(sectionId)
        favoritesVersion++
        return true
    }

    /** Topics suggested to the user as boards: every known topic not already on Home nor an editorial pick. */
    @Synchronized
    fun recommendedBoards(): List<FeedSection> =
        sections.values.map { it.section }
            .filter { it.feedType == SearchResultItem.FEED_TYPE_TOPIC && it.remoteid !in favorites && it.remoteid !in editorialBoards }

    @Synchronized
    fun removeFavorite(sectionId: String): Boolean {
        val removed = favorites.remove(sectionId)
        if (removed) favoritesVersion++
        return removed
    }

    @Synchronized
    fun moveFavorite(fromIndex: Int, toIndex: Int): Boolean {
        if (fromIndex !in favorites.indices || toIndex !in favorites.indices) return false
        favorites.add(toIndex, favorites.removeAt(fromIndex))
        favoritesVersion++
        return true
    }

    /** Opts [sectionId] out of the carousel (which also takes it off), or back in. */
    @Synchronized
    fun setOptedOut(sectionId: String, optedOut: Boolean) {
        val changed = if (optedOut) {
            sectionOrCreate(sectionId)
            favorites.remove(sectionId) or optOuts.add(sectionId)
        } else {
            optOuts.remove(sectionId)
        }
        if (changed) favoritesVersion++
    }

    @Synchronized
    fun favorites(): List<FeedSection> = favorites.map { homeSection(it) }

    @Synchronized
    fun optOuts(): List<FeedSection> = optOuts.map { homeSection(it) }

    /** A Home entry: the board with [remoteid] when there is one, else the section. */
    private fun homeSection(remoteid: String): FeedSection =
        boards.values.firstOrNull { it.toc.remoteid == remoteid }?.let { boardSection(it.toc) } ?: sectionOrCreate(remoteid)

    /** A board as a section: what the feed and Home say of it. */
    fun boardSection(toc: TocSection): FeedSection = FeedSection().apply {
        remoteid = toc.remoteid
        title = toc.title
        description = toc.description
        service = toc.service
        feedType = toc.feedType
        boardId = toc.boardId
        userid = toc.userid
        subsections = toc.subsections
    }

    // ---- magazines

    /** A magazine of the signed-in user, with a section of its own for its flips. */
    @Synchronized
    fun addMagazine(
        title: String?,
        description: String? = null,
        visibility: MagazineVisibility = MagazineVisibility.publicMagazine
    ): Magazine {
        val target = newId("")
        val remoteid = "magazine/$target"
        val owner = account
        val magazine = Magazine().also {
            it.remoteid = remoteid
            it.magazineTarget = target
            it.title = title
            it.description = description
            it.service = "flipboard"
            it.feedType = FeedItem.FEED_TYPE_MAGAZINE
            it.magazineVisibility = visibility
            // In milliseconds, as the app reads it.
            it.magazineDateCreated = System.currentTimeMillis()
            it.author = Author().apply {
                userid = owner?.userid?.toString()
                authorDisplayName = owner?.realName
                authorUsername = owner?.username
            }
        }
        magazines[remoteid] = magazine
        addSection(remoteid, title, FeedItem.FEED_TYPE_MAGAZINE, "flipboard", description).also {
            it.magazineTarget = target
            it.magazineVisibility = visibility
            it.userid = owner?.userid?.toString()
            it.authorDisplayName = owner?.realName
            it.authorUsername = owner?.username
            it._private = visibility == MagazineVisibility.privateMagazine
        }
        return magazine
    }

    // Contributors by magazine remote id; contributor invites by token (the magazine's remote id).
    private val contributors = LinkedHashMap<String, MutableList<Commentary>>()
    private val contributorInvites = LinkedHashMap<String, String>()

    /** Who follows each magazine (by remote id), as followMagazine recorded them. */
    val magazineFollowers: MutableMap<String, MutableSet<String>> = LinkedHashMap()

    @Synchronized
    fun contributors(magazine: Magazine): List<Commentary> = contributors[magazine.remoteid].orEmpty().toList()

    /** Takes the user [userid] off the magazine's contributors; false when it was not one. */
    @Synchronized
    fun removeContributor(magazine: Magazine, userid: String): Boolean =
        (contributors[magazine.remoteid]?.removeAll { it.userid == userid } == true).also { listContributors(magazine) }

    // The magazine's section lists its contributors in the feed's metadata.
    private fun listContributors(magazine: Magazine) {
        section(magazine.remoteid!!)?.commentaries = contributors(magazine)
    }

    /** A new invite to contribute to [magazine]: its token. */
    @Synchronized
    fun createContributorInvite(magazine: Magazine): String =
        newId("invite-").also { contributorInvites[it] = magazine.remoteid!! }

    /** The invites not yet used, by token: the magazine each is for. */
    @Synchronized
    fun contributorInvites(): Map<String, String> = contributorInvites.toMap()

    /**
     * Uses the invite [token] to [magazine]: the signed-in user becomes a contributor. False when
     * the token is not one for that magazine or nobody is signed in.
     */
    @Synchronized
    fun acceptContributorInvite(magazine: Magazine, token: String): Boolean {
        val user = account ?: return false
        if (contributorInvites[token] != magazine.remoteid) return false
        contributorInvites.remove(token)
        val list = contributors.getOrPut(magazine.remoteid!!) { ArrayList() }
        if (list.none { it.userid == user.userid.toString() }) {
            list.add(Commentary().apply {
                id = newId("contributor-")
                type = "contributor"
                userid = user.userid.toString()
                authorDisplayName = user.realName
                authorUsername = user.username
                dateCreated = nowSeconds()
            })
        }
        listContributors(magazine)
        return true
    }

    /** The magazine by remote id or by target. */
    @Synchronized
    fun magazine(id: String): Magazine? = magazines[id] ?: magazines.values.firstOrNull { it.magazineTarget == id }

    @Synchronized
    fun magazines(ownerId: String? = null): List<Magazine> =
        magazines.values.filter { ownerId == null || it.author.userid == ownerId }

    /** Copies [item] into the magazine's feed as a flip and records the share on the item. */
    @Synchronized
    fun flip(magazine: Magazine, item: FeedItem, text: String?): FeedItem {
        val copy = gson.fromJson(gson.toJson(item), FeedItem::class.java)
        copy.id = newId("flip-")
        copy.socialId = item.socialId ?: item.id
        text?.let { copy.text = it }
        copy.dateCreated = nowSeconds()
        addItem(magazine.remoteid!!, copy)
        // The share is kept under the item's social activity id, the oid the app asks its shares by.
        (item.socialActivityId ?: item.socialId ?: item.id)?.let { oid ->
            // The flip links the flipper (as a like does) and the magazine it went into.
            val share = addSocial(oid, "share", text, null)
            share.sectionLinks = share.sectionLinks.orEmpty() + FeedSectionLink().also {
                it.type = "magazine"
                it.feedType = FeedItem.FEED_TYPE_MAGAZINE
                it.remoteid = magazine.remoteid
                it.title = magazine.title
                it.service = "flipboard"
            }
        }
        return copy
    }

    // ---- comments, likes and shares

    @Synchronized
    fun addComment(oid: String, text: String, parent: String? = null, author: Account? = account): Commentary =
        addSocial(oid, "comment", text, parent, author)

    @Synchronized
    fun addLike(oid: String, author: Account? = account): Commentary {
        social[oid]?.firstOrNull { it.commentary.type == "like" && it.commentary.userid == author?.userid?.toString() }
            ?.let { return it.commentary }
        return addSocial(oid, "like", null, null, author)
    }

    @Synchronized
    fun removeLike(oid: String, author: Account? = account): Boolean =
        social[oid]?.removeAll { it.commentary.type == "like" && it.commentary.userid == author?.userid?.toString() } ?: false

    /** Removes a comment and its replies. */
    @Synchronized
    fun removeComment(oid: String, commentId: String): Boolean =
        social[oid]?.removeAll { it.commentary.id == commentId || it.parent == commentId } ?: false

    private fun addSocial(oid: String, type: String, text: String?, parent: String?, author: Account? = account): Commentary {
        val commentary = Commentary().also {
            it.id = newId("$type-")
            it.type = type
            it.text = text
            it.userid = author?.userid?.toString()
            it.authorDisplayName = author?.realName
            it.authorUsername = author?.username
            it.authorImage = author?.imageUrl?.let { url -> Image(url) }
            it.dateCreated = nowSeconds()
            // Likes and flips link their author's profile, which the lists of them open.
            if (type != "comment" && author != null) it.sectionLinks = listOf(FeedSectionLink().also { link ->
                link.type = "user"
                link.remoteid = "flipboard/user%2F${author.userid}"
                link.title = author.realName ?: author.username
                link.userid = author.userid.toString()
                link.username = author.username
                link.image = author.imageUrl?.let { url -> Image(url) }
                link.service = "flipboard"
            })
        }
        social.getOrPut(oid) { ArrayList() }.add(SocialEntry(commentary, parent))
        return commentary
    }

    /** The entries of [type] on an item, oldest first; null [type] gives all of them. */
    @Synchronized
    fun social(oid: String, type: String? = null): List<SocialEntry> =
        social[oid].orEmpty().filter { type == null || it.commentary.type == type }

    @Synchronized
    fun likeCount(oid: String): Int = social(oid, "like").size

    @Synchronized
    fun comments(oid: String): List<Commentary> = social(oid, "comment").map { it.commentary }

    /** The comment with [commentId] on any item, with the item's id. */
    @Synchronized
    fun findComment(commentId: String): Pair<String, SocialEntry>? {
        for ((oid, entries) in social) {
            entries.firstOrNull { it.commentary.id == commentId }?.let { return oid to it }
        }
        return null
    }

    // ---- follows and blocks

    @Synchronized
    fun setFollowing(userid: String, follow: Boolean) {
        if (follow) following.add(userid) else following.remove(userid)
    }

    @Synchronized
    fun following(): Set<String> = following.toSet()

    @Synchronized
    fun setBlocked(userid: String, block: Boolean) {
        if (block) blocked.add(userid) else blocked.remove(userid)
    }

    @Synchronized
    fun blocked(): Set<String> = blocked.toSet()

    // ---- flags and negative preferences

    /** What a flag call was sent with: its type and whichever of the other values it carried. */
    data class Flag(val type: String, val oid: String?, val section: String?, val url: String?, val commentId: String?, val userid: String?)

    private val flags = ArrayList<Flag>()
    private val negativePreferences = LinkedHashMap<String, MutableSet<String>>()

    @Synchronized
    fun addFlag(flag: Flag) {
        flags.add(flag)
    }

    @Synchronized
    fun flags(): List<Flag> = flags.toList()

    @Synchronized
    fun setNegativePreference(type: String, entity: String, add: Boolean) {
        val entities = negativePreferences.getOrPut(type) { LinkedHashSet() }
        if (add) entities.add(entity) else entities.remove(entity)
    }

    /** The entities the user holds a negative preference of [type] on (e.g. muted source domains). */
    @Synchronized
    fun negativePreferences(type: String): Set<String> = negativePreferences[type].orEmpty().toSet()

    // ---- images the items point at

    private val images = LinkedHashMap<String, ByteArray>()

    /** Keeps an image's bytes and returns its path, served as [path] under the base URL. */
    @Synchronized
    fun putImage(name: String, bytes: ByteArray): String {
        images[name] = bytes
        return "images/$name"
    }

    @Synchronized
    fun image(name: String): ByteArray? = images[name]

    // ---- the ad server: ads by feed, and what the app reported of them

    /** An ad the ad server serves in the feed [feedId], or in every feed when it is null. */
    class AdEntry(val feedId: String?, val ad: Ad)

    /** An impression (its event: impression or skipped), click or metric the app sent, with its value. */
    data class AdEvent(val kind: String, val value: String?, val event: String? = null)

    private val ads = ArrayList<AdEntry>()
    private val adEvents = ArrayList<AdEvent>()

    /** An ad promoting an item titled [title], shown once [minItemsBefore] items of the feed have passed. */
    @Synchronized
    fun addAd(feedId: String?, title: String, minItemsBefore: Int = 0, sourceURL: String? = null): Ad {
        val id = newId("ad-")
        val ad = Ad().apply {
            ad_id = id
            ad_type = "native"
            item = FeedItem(FeedItem.TYPE_POST).also { it.id = id; it.title = title; it.sourceURL = sourceURL }
            position = ads.size + 1
            min_pages_before_shown = minItemsBefore
            impressionValue = "$id-impression"
            click_value = "$id-click"
        }
        ads.add(AdEntry(feedId, ad))
        return ad
    }

    /** The ads served in the feed [feedId]. */
    @Synchronized
    fun ads(feedId: String?): List<Ad> = ads.filter { it.feedId == null || it.feedId == feedId }.map { it.ad }

    /** The ad with [id]. */
    @Synchronized
    fun ad(id: String?): Ad? = ads.firstOrNull { it.ad.ad_id == id }?.ad

    /** The ad whose impression or click is reported with [value]. */
    @Synchronized
    fun adWithValue(value: String): Ad? = ads.firstOrNull { it.ad.impressionValue == value || it.ad.click_value == value }?.ad

    @Synchronized
    fun addAdEvent(event: AdEvent) {
        adEvents.add(event)
    }

    @Synchronized
    fun adEvents(): List<AdEvent> = adEvents.toList()

    // ---- usage events the app uploaded

    private val usageEvents = ArrayList<JsonObject>()

    @Synchronized
    fun addUsageEvents(events: List<JsonObject>) {
        usageEvents.addAll(events)
    }

    /** The uploaded usage events, in order, as sent (JSON objects with event_category, event_action...). */
    @Synchronized
    fun usageEvents(): List<JsonObject> = usageEvents.toList()

    // ---- static files

    /** Serves [content] as v1/static/[name], with a new ETag and Last-Modified. */
    @Synchronized
    fun putStaticFile(name: String, content: String) {
        val body = content.toByteArray(Charsets.UTF_8)
        val digest = MessageDigest.getInstance("SHA-1").digest(body).joinToString("") { "%02x".format(it) }
        staticFiles[name] = StaticFile(body, "\"$digest\"", httpDate(System.currentTimeMillis()))
    }

    @Synchronized
    fun removeStaticFile(name: String) {
        staticFiles.remove(name)
    }

    @Synchronized
    fun staticFile(name: String): StaticFile? = staticFiles[name]

    /** Serves [config] as config.json. */
    @Synchronized
    fun setConfig(config: ConfigSetting) = putStaticFile("config.json", gson.toJson(config))

    companion object {
        /** The id prefix of a keyword search's section ("search/<words>"). */
        const val KEYWORD_SEARCH = "search/"

        fun nowSeconds(): Long = System.currentTimeMillis() / 1000

        fun httpDate(millis: Long): String =
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("GMT") }
                .format(Date(millis))
    }
}
