/*
 * A stand-in for the app's API server (the real one cannot be had): an HTTP server on 127.0.0.1
 * that answers the app's API calls from the in-memory data of a [StandInState]. Calls change that
 * data (a favorite added is in the next favorites list, a like raises the like count), and every
 * answer is built from it with the app's own JSON models, so it has the shape the app parses.
 * Only the tests and the local start command run it; the app is pointed at [start]'s URL through
 * the flap_base_url preference. It is the ad server too (the flint_base_url preference: ads seeded
 * in the state, impressions, clicks and metrics recorded there) and takes the usage events the app
 * uploads to [usageUrl] (the usage_upload_url preference).
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import flipboard.createMagazine.CreateMagazineResponse
import flipboard.model.BoardsResponse
import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import flipboard.model.CommunityListResult
import flipboard.model.FeedItem
import flipboard.model.FeedItemStream
import flipboard.model.FeedSection
import flipboard.model.FeedSectionLink
import flipboard.model.FlapObjectResult
import flipboard.model.FlintObject
import flipboard.model.Image
import flipboard.model.MagazineListResult
import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultItem
import flipboard.model.SearchResultStream
import flipboard.model.TocSection
import flipboard.model.TopicInfo
import flipboard.model.UserCommsResponse
import flipboard.model.UserInfo
import flipboard.model.UserService
import flipboard.model.UserState
import flipboard.model.flapresponse.AcceptInviteResponse
import flipboard.model.flapresponse.AddFavoritesResponse
import flipboard.model.flapresponse.ContributorsResponse
import flipboard.model.flapresponse.SubscribedMagazinesResponse
import flipboard.model.flapresponse.FavoritesResponse
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.model.flapresponse.SectionSearchResponse
import flipboard.service.MagazineVisibility
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StandInServer(val state: StandInState = StandInState()) {

    private val server = MockWebServer()
    private val gson = Gson()

    /** Starts the server on a free port of 127.0.0.1 and returns its base URL. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = try {
                handle(Call(request))
            } catch (e: Exception) {
                failure(500, e.toString())
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return baseUrl()
    }

    fun baseUrl(): String = "http://127.0.0.1:${server.port}/"

    /** Where the app uploads its usage events. */
    fun usageUrl(): String = baseUrl() + "usage"

    fun shutdown() = server.shutdown()

    /** How many requests arrived so far. */
    val requestCount: Int
        get() = server.requestCount

    /** The next request that arrived, in order, waiting for one if none is there yet. */
    fun takeRequest(): RecordedRequest = server.takeRequest()

    /** A request: its query values together with its form fields (inflated when deflated). */
    private class Call(val request: RecordedRequest) {
        val url = request.requestUrl!!
        val segments: List<String> = url.pathSegments
        private val form: Map<String, List<String>> = parseForm()

        /** "group/name" of v1/group/name/{uid}. */
        val route: String = if (segments.size >= 3) segments[1] + "/" + segments[2] else segments.joinToString("/")

        fun param(name: String): String? = url.queryParameter(name) ?: form[name]?.firstOrNull()

        fun params(name: String): List<String> = url.queryParameterValues(name).filterNotNull() + form[name].orEmpty()

        /** The values of [name], each also split at commas. */
        fun list(name: String): List<String> = params(name).flatMap { it.split(',') }.map { it.trim() }.filter { it.isNotEmpty() }

        fun bool(name: String): Boolean = param(name).let { it == "true" || it == "1" }

        fun int(name: String): Int? = param(name)?.toIntOrNull()

        fun body(): ByteArray {
            val bytes = request.body.clone().readByteArray()
            if (request.getHeader("Content-Encoding")?.contains("deflate") != true) return bytes
            // zlib-wrapped or raw deflate; a body that is neither is taken as sent.
            return runCatching { inflate(bytes, Inflater()) }
                .recoverCatching { inflate(bytes, Inflater(true)) }
                .getOrDefault(bytes)
        }

        private fun inflate(bytes: ByteArray, inflater: Inflater): ByteArray =
            InflaterInputStream(bytes.inputStream(), inflater).use { input ->
                ByteArrayOutputStream().also { input.copyTo(it) }.toByteArray()
            }

        private fun parseForm(): Map<String, List<String>> {
            if (request.getHeader("Content-Type")?.contains("x-www-form-urlencoded") != true) return emptyMap()
            val text = body().toString(Charsets.UTF_8)
            val fields = LinkedHashMap<String, MutableList<String>>()
            text.split('&').filter { it.isNotEmpty() }.forEach { pair ->
                val name = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                val value = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
                fields.getOrPut(name) { ArrayList() }.add(value)
            }
            return fields
        }
    }

    private fun handle(call: Call): MockResponse {
        val segments = call.segments
        if (segments.size >= 3 && segments[0] == "v1" && segments[1] == "static") {
            return staticFile(call, segments.drop(2).joinToString("/"))
        }
        if (segments.size == 2 && segments[0] == "images") return image(segments[1])
        // The API names its user in the path (v1/group/name/{uid}): only the signed-in user's id ("0" when signed out) is answered.
        val uid = state.account?.userid?.toString() ?: "0"
        if (segments.size >= 4 && segments[0] == "v1" && segments[3] != uid) return failure(403, "not the signed-in user: ${segments[3]}")
        if (call.url.encodedPath == "/ads/content/v1/url") return adContent(call)
        return when (call.route) {
            // The user and the state the app saves for it
            "flipboard/userInfo" -> userInfo()
            "flipboard/login" -> login(call)
            "flipboard/loginWithMagicLink" -> tokenLogin(listOfNotNull(state.findAccount(call.param("email"))), "email", call.param("token"))
            "flipboard/loginWithToken", "flipboard/loginWithSSOWithToken" -> tokenLogin(state.accounts(), call.param("service"), call.param("access_token"))
            "flipboard/updateEmail" -> updateEmail(call)
            "flipboard/logout" -> { state.signOut(); json(ok(FlipboardBaseResponse())) }
            "flipboard/updateAccountProfile" -> updateProfile(call)
            "flipboard/updateAccount" -> updateAccount(call)
            "social/getState" -> userState(null)
            "social/putState" -> userState(call)
            // Home boards (the TOC)
            "flipboard/boards" -> boards(call)
            "flipboard/createBoard" -> createBoard(call)
            "flipboard/updateBoard" -> updateBoard(call)
            "flipboard/recommendBoards" -> recommendBoards()
            "flipboard/customizeBoard" -> customizeBoard(call)
            "flipboard/deleteBoards" -> { call.list("boardId").forEach { state.deleteBoard(it) }; json(ok(FlipboardBaseResponse())) }
            // Section feeds
            "users/updateFeed" -> updateFeed(call)
            // Favorites on the home carousel
            "userstate/getCarouselFavorites" -> json(favorites())
            "userstate/addCarouselFavorites" -> addFavorites(call)
            "userstate/removeCarouselFavorites" -> removeFavorites(call)
            "userstate/moveCarouselFavorite" -> moveFavorite(call)
            "userstate/optoutCarouselFavorite" -> optOut(call)
            // Comments, likes, shares, follows
            "social/like" -> like(call, true)
            "social/unlike" -> like(call, false)
            "social/commentary" -> commentary(call, "comment")
            "social/activity" -> commentary(call, null)
            "social/likes" -> commentary(call, "like")
            "social/shares" -> commentary(call, "share")
            "social/comments" -> comments(call)
            "social/comment" -> comment(call)
            "social/reply" -> reply(call)
            "social/replyRemove" -> removeReply(call)
            "social/follow" -> follow(call, true)
            "social/unfollow" -> follow(call, false)
            "social/block" -> block(call, true)
            "social/unblock" -> block(call, false)
            "social/flagItem" -> flag(call)
            "flipboard/negativePreferences" -> negativePreference(call)
            "social/compose" -> compose(call)
            "social/shareWithComment" -> shareWithComment(call)
            // Magazines
            "curator/magazines" -> magazines(call.param("ownerid"))
            "curator/contributorMagazines" -> magazines(state.account?.userid?.toString(), contributor = true)
            "curator/createMagazine" -> createMagazine(call)
            "curator/editMagazine" -> editMagazine(call)
            "curator/magazine" -> magazine(call)
            "curator/magazineContributors" -> contributors(call)
            "curator/removeContributor" -> removeContributor(call)
            "curator/followMagazine" -> followMagazine(call)
            "curator/createContributorInvite" -> createContributorInvite(call)
            "curator/acceptContributorInvite" -> acceptContributorInvite(call)
            // Search
            "social/sectionSearch" -> search(call)
            // User comms, community groups, magazine notifications
            "users/userComms" -> userComms(call)
            "community/join" -> community(call, true)
            "community/unjoin" -> community(call, false)
            "community/member" -> json(ok(CommunityListResult()).apply { communities = state.joinedCommunities.mapNotNull { state.magazine(it) } })
            "bellnotifications/subscribe" -> subscribeToMagazine(call)
            "bellnotifications/unsubscribe" -> unsubscribeFromMagazine(call)
            "bellnotifications/subscriptions" -> subscribedMagazines()
            // The ad server (flint_base_url) and the usage upload (usage_upload_url)
            "query" -> json(FlintObject().apply { success = true; ads = state.ads(call.param("feed_id")) })
            "impression", "click", "metric" -> adEvent(call, call.route)
            "usage" -> usage(call)
            else -> failure(404, "no such call: ${call.url.encodedPath}")
        }
    }

    // ---- responses

    private fun <T : FlipboardBaseResponse> ok(response: T): T = response.apply {
        success = true
        time = StandInState.nowSeconds()
    }

    private fun json(value: Any?): MockResponse = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(if (value is JsonElement) value.toString() else gson.toJson(value))

    private fun failure(code: Int, message: String, errorcode: Int = code): MockResponse =
        json(FlipboardBaseResponse().apply {
            success = false
            this.errorcode = errorcode
            errormessage = message
            time = StandInState.nowSeconds()
        }).setResponseCode(code)

    /** A failed call answered with 200, the way the app expects the server to refuse one. */
    private fun refused(message: String, errorcode: Int = 1): MockResponse =
        json(FlipboardBaseResponse().apply {
            success = false
            this.errorcode = errorcode
            errormessage = message
            displaymessage = message
            time = StandInState.nowSeconds()
        })

    private fun tree(value: Any?): JsonObject = gson.toJsonTree(value).asJsonObject

    // ---- the user

    private fun userInfo(account: StandInState.Account? = state.account): MockResponse {
        account ?: return refused("not signed in", 1100)
        return json(userInfoOf(account))
    }

    private fun userInfoOf(account: StandInState.Account): UserInfo = ok(UserInfo()).apply {
        userid = account.userid
        privateProfile = account.privateProfile
        myServices = listOf(UserService().apply {
            service = "flipboard"
            userid = account.userid.toString()
            screenname = account.username
            name = account.realName
            email = account.email
            profileImage = account.imageUrl?.let { Image(it) }
        })
        stateRevisions = UserInfo.StateRevisions().apply { user = synchronized(state) { account.stateRevision }.toLong() }
        experiments = state.experiments
    }

    /**
     * The signed-in account's user state; with a putState [call], after saving the one in its form
     * field "data". A put made on an older revision than the account's is refused with the current one.
     */
    private fun userState(call: Call?): MockResponse = synchronized(state) {
        val account = state.account ?: return refused("not signed in", 1100)
        if (call != null && (call.int("revision") ?: 0) < account.stateRevision) return json(UserState().apply { success = false; errormessage = "stale revision"; revision = account.stateRevision })
        call?.let { state.saveUserState(account, gson.fromJson(it.param("data"), UserState.Data::class.java)) }
        json(ok(UserState()).apply { revision = account.stateRevision; data = account.userState })
    }

    private fun login(call: Call): MockResponse {
        val account = state.findAccount(call.param("username"))
        if (account == null || account.password != call.param("password")) {
            return refused("The username or password is wrong.", 1101)
        }
        state.account = account
        return userInfo(account)
    }

    /**
     * Signs in the account among [accounts] that holds [token] for [service]: the code e-mailed
     * for a sign-in link ("email"), or the token a sign-in service handed the app. A token signs
     * in once.
     */
    private fun tokenLogin(accounts: List<StandInState.Account>, service: String?, token: String?): MockResponse {
        val account = accounts.firstOrNull { service != null && token != null && it.tokens.remove(service, token) }
            ?: return refused(if (service == "email") "The sign-in code is wrong or has expired." else "The ${service?.replaceFirstChar { it.uppercase() }} sign-in token was refused.", 1101)
        state.account = account
        return userInfo(account)
    }

    /** A new address for the account; one that another account holds is refused. */
    private fun updateEmail(call: Call): MockResponse {
        val account = state.account ?: return refused("not signed in", 1100)
        val email = call.param("email")?.takeIf { it.isNotBlank() } ?: return refused("no e-mail address")
        if (state.accounts().any { it !== account && it.email.equals(email, ignoreCase = true) }) return refused("That e-mail address is taken.")
        account.email = email
        return json(ok(FlapObjectResult<String>()).apply { result = email })
    }

    private fun updateProfile(call: Call): MockResponse {
        val account = state.account ?: return refused("not signed in", 1100)
        synchronized(state) {
            call.param("realName")?.let { account.realName = it }
            call.param("image")?.let { account.imageUrl = it }
            call.param("description")?.let { account.description = it }
            call.param("username")?.takeIf { it.isNotBlank() }?.let { account.username = it }
            call.param("privateProfile")?.let { account.privateProfile = it == "true" }
        }
        return userInfo(account)
    }

    private fun updateAccount(call: Call): MockResponse {
        val account = state.account ?: return refused("not signed in", 1100)
        if (call.param("password") != account.password) return refused("The password is wrong.", 1101)
        synchronized(state) {
            call.param("email")?.let { account.email = it }
        }
        return userInfo(account)
    }

    // ---- boards

    private fun boardsResponse(boards: List<TocSection>): MockResponse = json(ok(BoardsResponse()).apply { results = boards })

    private fun boards(call: Call): MockResponse {
        val ids = call.list("boardIds")
        val boards = if (ids.isEmpty()) state.boards() else ids.mapNotNull { state.board(it)?.toc }
        return boardsResponse(boards)
    }

    /** The boards the board creator offers: topics for this user, then the editors' picks. */
    private fun recommendBoards(): MockResponse {
        val response = gson.toJsonTree(ok(FlipboardBaseResponse())).asJsonObject
        synchronized(state) {
            response.add("recommendedResults", gson.toJsonTree(state.recommendedBoards().map { TopicInfo(it) }))
            response.add("editorialResults", gson.toJsonTree(state.editorialBoards.map { TopicInfo(state.sectionOrCreate(it)) }))
        }
        return json(response)
    }

    /** What a board on a topic may follow: one group of every other known topic. */
    private fun customizeBoard(call: Call): MockResponse {
        val topicId = call.param("topicId") ?: return refused("no topic")
        val response = gson.toJsonTree(ok(FlipboardBaseResponse())).asJsonObject
        synchronized(state) {
            val topics = state.allSections().filter { it.feedType == SearchResultItem.FEED_TYPE_TOPIC && it.remoteid != topicId }
            val group = JsonObject().apply {
                addProperty("title", state.section(topicId)?.title ?: topicId)
                add("subsections", gson.toJsonTree(topics.map { TopicInfo(it) }))
            }
            response.add("groups", JsonArray().apply { add(group) })
        }
        return json(response)
    }

    private fun createBoard(call: Call): MockResponse {
        val title = call.param("title") ?: return refused("a board needs a title")
        val board = state.addBoard(title, call.param("description"), call.list("addSection"), call.param("rootTopic"))
        return boardsResponse(listOf(board))
    }

    private fun updateBoard(call: Call): MockResponse {
        val board = call.param("boardId")?.let { state.board(it) } ?: return refused("no such board")
        synchronized(state) {
            call.param("title")?.let { board.toc.title = it }
            call.param("description")?.let { board.toc.description = it }
            (call.list("addSection") + call.list("addMagazines")).forEach { state.addBoardSection(board, it) }
            call.list("removeSection").forEach { board.sectionIds.remove(it) }
            call.list("addExclusion").forEach { board.exclusions.add(it) }
            call.list("removeExclusion").forEach { board.exclusions.remove(it) }
            call.param("ranking")?.let { board.ranking = it }
            state.refreshBoard(board)
        }
        return boardsResponse(listOf(board.toc))
    }

    // ---- section feeds

    /**
     * Answers with a stream of JSON values: the user's metadata, then for each section its items
     * (from the page key on, at most limit of them) and a metadata entry that ends the section.
     * Items the client already holds unchanged (sent as item=<id><hash>) go out abbreviated, as id
     * and section only.
     */
    private fun updateFeed(call: Call): MockResponse {
        val sectionIds = call.list("sections")
        val limit = call.int("limit") ?: 20
        val offset = call.param("pageKey")?.let { URLDecoder.decode(it, "UTF-8").toIntOrNull() } ?: 0
        val held = if (call.param("pageKey") == null) call.params("item").toSet() else emptySet()
        val noStream = call.bool("nostream")

        if (noStream) {
            val items = sectionIds.flatMap { id -> served(state.items(id)).take(limit.coerceAtLeast(0)).map { copyFor(it, id) } }
            return json(FeedItemStream().apply { this.items = items })
        }
        val out = StringBuilder()
        state.account?.let { account ->
            out.append(JsonObject().apply {
                addProperty("type", "userMetadata")
                add("user", gson.toJsonTree(userInfoOf(account)))
            }).append('\n')
        }
        for (sectionId in sectionIds) {
            val all = served(state.items(sectionId))
            val page = all.drop(offset).take(limit.coerceAtLeast(0))
            for (item in page) {
                val id = item.id
                val abbreviated = id != null && (id + (item.getHashCode().toLong() and 0xFFFFFFFFL)) in held
                val entry = if (abbreviated) {
                    JsonObject().apply {
                        addProperty("id", id)
                        addProperty("sectionID", sectionId)
                    }
                } else {
                    tree(item).apply { addProperty("sectionID", sectionId) }
                }
                out.append(entry).append('\n')
            }
            val next = offset + page.size
            val section = state.section(sectionId)
                ?: state.boards().firstOrNull { it.remoteid == sectionId }?.let { state.boardSection(it) }
                ?: FeedSection().apply { remoteid = sectionId }
            out.append(JsonObject().apply {
                addProperty("type", "metadata")
                addProperty("sectionID", sectionId)
                add("section", gson.toJsonTree(section).asJsonObject.apply {
                    // A profile's feed names the profile: its own page on its service.
                    if (section.feedType == "profile") add("profileSectionLink", gson.toJsonTree(FeedSectionLink().apply {
                        type = "author"; remoteid = section.remoteid; title = section.title; feedType = section.feedType
                        service = section.service; userid = section.userid; sourceURL = section.sourceURL
                    }))
                })
                addProperty("eos", true)
                if (next < all.size) addProperty("pageKey", next.toString()) else addProperty("neverLoadMore", true)
            }).append('\n')
        }
        return MockResponse()
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setChunkedBody(out.toString(), 4096)
    }

    /**
     * The items as the user is served them: none by an author the user blocked or from a source the
     * user holds a negative preference on, and groups without such pages.
     */
    private fun served(items: List<FeedItem>): List<FeedItem> {
        val blocked = state.blocked()
        val muted = state.negativePreferences("source")
        val hidden = { it: FeedItem -> it.userid in blocked || it.sourceDomain in muted }
        return items.filterNot(hidden).map { item ->
            val pages = item.items?.takeIf { it.any(hidden) } ?: return@map item
            gson.fromJson(gson.toJson(item), FeedItem::class.java).apply { this.items = pages.filterNot(hidden) }
        }
    }

    private fun copyFor(item: FeedItem, sectionId: String): FeedItem =
        gson.fromJson(gson.toJson(item), FeedItem::class.java).apply { sectionID = sectionId }

    // ---- favorites

    private fun favorites(): FavoritesResponse = synchronized(state) {
        ok(FavoritesResponse()).apply {
            results = state.favorites()
            optOut = FavoritesResponse.OptOut().apply { feedSections = state.optOuts() }
            version = state.favoritesVersion
        }
    }

    /** Adds the sections in order; when the carousel is full, the call fails with the current list. */
    private fun addFavorites(call: Call): MockResponse {
        val ids = call.params("sections").ifEmpty { call.params("sectionId") }
        val added = synchronized(state) {
            ids.all { state.addFavorite(it, call.param("title")) }
        }
        return json(AddFavoritesResponse().apply {
            if (added) ok(this) else {
                maxReached = true
                errormessage = "The home carousel is full."
                favorites = favorites()
            }
        })
    }

    private fun removeFavorites(call: Call): MockResponse {
        call.params("sections").forEach { state.removeFavorite(it) }
        return json(ok(FlapObjectResult<Any>()))
    }

    /** Moves take indices, so they are refused when the client's list is not the current one. */
    private fun moveFavorite(call: Call): MockResponse = synchronized(state) {
        val version = call.int("version")
        if (version != null && version != state.favoritesVersion) {
            return refused("favorites changed, version ${state.favoritesVersion}")
        }
        if (!state.moveFavorite(call.int("fromIndex") ?: -1, call.int("toIndex") ?: -1)) {
            return refused("no favorite at that index")
        }
        json(ok(FlapObjectResult<Any>()))
    }

    private fun optOut(call: Call): MockResponse {
        synchronized(state) {
            call.params("addSections").forEach { state.setOptedOut(it, true) }
            call.params("removeSections").forEach { state.setOptedOut(it, false) }
        }
        return json(favorites())
    }

    // ---- comments, likes and shares

    /** The social data of one item or section, under the names the app reads. */
    private class SocialItem(
        val id: String,
        val commentCount: Int,
        val likeCount: Int,
        val shareCount: Int,
        val subscribersCount: Int?,
        val commentsPageKey: String?,
        val commentary: JsonArray
    )

    private fun commentaryResult(items: List<SocialItem>): MockResponse =
        json(tree(CommentaryResult<SocialItem>().apply { this.items = items }).apply {
            addProperty("success", true)
            addProperty("time", StandInState.nowSeconds())
        })

    /** A comment with its replies under "replies". */
    private fun commentTree(oid: String, comment: Commentary): JsonObject = tree(comment).apply {
        val replies = state.social(oid, "comment").filter { it.parent == comment.id }
        if (replies.isNotEmpty()) add("replies", JsonArray().apply { replies.forEach { add(tree(it.commentary)) } })
    }

    /** A flip: the flipper's link is the pinned one, the magazine's the featured one. */
    private fun flipTree(flip: Commentary): JsonObject = tree(flip).apply {
        getAsJsonArray("sectionLinks")?.forEach { link ->
            val type = link.asJsonObject.get("type")?.asString
            link.asJsonObject.addProperty("pinned", type == "user")
            link.asJsonObject.addProperty("featured", type == "magazine")
        }
    }

    private fun socialItem(oid: String, entries: List<StandInState.SocialEntry>, pageKey: String?): SocialItem {
        val commentary = JsonArray()
        entries.forEach { entry ->
            commentary.add(when (entry.commentary.type) {
                "comment" -> commentTree(oid, entry.commentary)
                "share" -> flipTree(entry.commentary)
                else -> tree(entry.commentary)
            })
        }
        return SocialItem(
            id = oid,
            commentCount = state.social(oid, "comment").size,
            likeCount = state.likeCount(oid),
            shareCount = state.social(oid, "share").size,
            subscribersCount = state.section(oid)?.followers,
            commentsPageKey = pageKey,
            commentary = commentary
        )
    }

    /** For each oid, its counts and its entries of [type] (top-level comments only). */
    private fun commentary(call: Call, type: String?): MockResponse = synchronized(state) {
        commentaryResult(call.params("oid").map { oid ->
            val entries = state.social(oid, type).filter { type != "comment" || it.parent == null }
            socialItem(oid, entries, null)
        })
    }

    /** A page of comments (or of one comment's replies) from the page key on. */
    private fun comments(call: Call): MockResponse = synchronized(state) {
        val limit = call.int("limit") ?: 25
        val offset = call.param("pageKey")?.toIntOrNull() ?: 0
        val parent = call.param("parent")
        commentaryResult(call.params("oid").map { oid ->
            val all = state.social(oid, "comment").filter { it.parent == parent }
            val page = all.drop(offset).take(limit)
            val next = offset + page.size
            socialItem(oid, page, if (next < all.size) next.toString() else null)
        })
    }

    private fun comment(call: Call): MockResponse = synchronized(state) {
        val found = call.param("oid")?.let { state.findComment(it) }
            ?: return refused("no such comment")
        commentaryResult(listOf(socialItem(found.first, listOf(found.second), null)))
    }

    private fun reply(call: Call): MockResponse {
        val account = state.account ?: return refused("not signed in", 1100)
        if (!account.emailConfirmed) return refused("Confirm your email address to comment.", 1109)
        val oid = call.param("oid") ?: return refused("no item")
        val text = call.param("text")?.takeIf { it.isNotBlank() } ?: return refused("empty comment")
        val parent = call.param("parent")?.takeIf { it.isNotBlank() }
        val comment = state.addComment(oid, text, parent)
        // Each mention ({"userId", "indices": [start, length]}) links the mentioned user's profile.
        comment.sectionLinks = call.params("link").mapNotNull { mentionLink(JsonParser.parseString(it).asJsonObject, text) }.ifEmpty { null }
        return json(tree(ok(FlapObjectResult<Commentary>()).apply { result = comment }).apply { addProperty("commentId", comment.id) })
    }

    private fun mentionLink(link: JsonObject, text: String): FeedSectionLink? {
        val userid = link.get("userId")?.asString ?: return null
        val indices = link.getAsJsonArray("indices")?.map { it.asInt }?.takeIf { it.size == 2 } ?: return null
        val person = state.accounts().firstOrNull { it.userid.toString() == userid } ?: return null
        return FeedSectionLink().apply {
            type = "user"
            remoteid = "flipboard/user%2F$userid"
            this.userid = userid
            username = person.username
            title = person.realName ?: person.username
            this.text = text.substring(indices[0].coerceIn(0, text.length), (indices[0] + indices[1]).coerceIn(0, text.length))
            this.indices = indices
            service = "flipboard"
        }
    }

    private fun removeReply(call: Call): MockResponse {
        val oid = call.param("oid") ?: return refused("no item")
        val target = call.param("target") ?: return refused("no comment")
        val own = state.social(oid, "comment").firstOrNull { it.commentary.id == target }
            ?: return refused("no such comment")
        if (own.commentary.userid != state.account?.userid?.toString()) return refused("not your comment")
        state.removeComment(oid, target)
        return json(ok(FlapObjectResult<Any>()))
    }

    private fun like(call: Call, like: Boolean): MockResponse {
        state.account ?: return refused("not signed in", 1100)
        val oid = call.param("oid") ?: return refused("no item")
        if (like) state.addLike(oid) else state.removeLike(oid)
        return json(ok(FlapObjectResult<Int>()).apply { result = state.likeCount(oid) })
    }

    private fun follow(call: Call, follow: Boolean): MockResponse {
        call.list("serviceUserid").forEach { state.setFollowing(it, follow) }
        return json(ok(FlapObjectResult<Any>()))
    }

    private fun block(call: Call, block: Boolean): MockResponse {
        call.list("serviceUserid").forEach { state.setBlocked(it, block) }
        return json(ok(FlapObjectResult<Any>()))
    }

    /** A flag of an item, a section, a comment or a user: kept with the values it was sent with. */
    private fun flag(call: Call): MockResponse {
        state.account ?: return refused("not signed in", 1100)
        val type = call.param("type") ?: return refused("no flag type")
        state.addFlag(StandInState.Flag(type, call.param("oid"), call.param("section"), call.param("url"), call.param("commentid"), call.param("fuid")))
        return json(ok(FlipboardBaseResponse()))
    }

    /** Adds a negative preference (type and entity), or with undo takes it back. */
    private fun negativePreference(call: Call): MockResponse {
        val type = call.param("type") ?: return refused("no preference type")
        val entity = call.param("entity") ?: return refused("no preference entity")
        state.setNegativePreference(type, entity, !call.bool("undo"))
        return json(ok(FlapObjectResult<Any>()))
    }

    // ---- magazines

    /** The magazines of [ownerId], or with [contributor] those that list it among their contributors. */
    private fun magazines(ownerId: String?, contributor: Boolean = false): MockResponse {
        val list = if (!contributor) state.magazines(ownerId)
            else state.magazines().filter { magazine -> state.contributors(magazine).any { it.userid == ownerId } }
        return json(tree(ok(MagazineListResult())).apply { add("magazines", gson.toJsonTree(list)) })
    }

    /** Every user comm, or with an id only that one (an empty list when there is none). */
    private fun userComms(call: Call): MockResponse {
        val id = call.param("id")
        val results = state.userComms.filter { id == null || it.id == id }
        return json(ok(UserCommsResponse()).apply { this.results = results })
    }

    private fun community(call: Call, join: Boolean): MockResponse {
        state.account ?: return refused("not signed in", 1100)
        val target = call.param("target")?.takeIf { it.isNotBlank() } ?: return refused("no community target")
        if (join) state.joinedCommunities.add(target) else state.joinedCommunities.remove(target)
        return json(ok(CommunityListResult()))
    }

    private fun subscribeToMagazine(call: Call): MockResponse {
        val magazineId = call.param("magazineId")?.takeIf { it.isNotBlank() } ?: return refused("no magazine id")
        state.magazineSubscriptions.add(magazineId)
        return json(ok(FlipboardBaseResponse()))
    }

    private fun unsubscribeFromMagazine(call: Call): MockResponse {
        val magazineId = call.param("magazineId")?.takeIf { it.isNotBlank() } ?: return refused("no magazine id")
        state.magazineSubscriptions.remove(magazineId)
        return json(ok(FlipboardBaseResponse()))
    }

    /** The magazines whose notifications the user gets, in the app's magazine model. */
    private fun subscribedMagazines(): MockResponse {
        val items = state.magazineSubscriptions.toList().mapNotNull { state.magazine(it) }.map {
            com.flipboard.data.models.Magazine(
                title = it.title.orEmpty(), id = it.remoteid!!, service = it.service.orEmpty(),
                sourceFeedId = it.remoteid!!, description = it.description.orEmpty(),
                visibility = (it.magazineVisibility ?: MagazineVisibility.publicMagazine).key,
                feedOwnerId = it.author.userid.orEmpty()
            )
        }
        return json(ok(SubscribedMagazinesResponse()).apply { this.items = items })
    }

    // ---- the ad server and the usage upload

    /** Records an impression or click of an ad the server holds, or a metric value. */
    private fun adEvent(call: Call, kind: String): MockResponse {
        val value = call.param("${kind}_value") ?: return json(FlintObject())
        if (kind != "metric" && state.adWithValue(value) == null) return json(FlintObject())
        state.addAdEvent(StandInState.AdEvent(kind, value, call.param("impression_event")))
        return json(FlintObject().apply { success = true })
    }

    /** The promoted feed of ad [id]: the item it promotes. */
    private fun adContent(call: Call): MockResponse =
        json(FeedItemStream().apply { items = listOfNotNull(state.ad(call.param("id"))?.item) })

    /** Keeps a batch of usage events, sent as the JSON list in the form field data. */
    private fun usage(call: Call): MockResponse {
        val data = call.param("data") ?: return failure(400, "no usage data")
        state.addUsageEvents(JsonParser.parseString(data).asJsonArray.map { it.asJsonObject })
        return MockResponse()
    }

    /** The magazine the target (or remote id) names, as the only entry of the list. */
    private fun magazine(call: Call): MockResponse {
        val magazine = call.param("target")?.let { state.magazine(it) } ?: return refused("no such magazine")
        return json(tree(ok(MagazineListResult())).apply { add("magazines", gson.toJsonTree(listOf(magazine))) })
    }

    private fun contributors(call: Call): MockResponse {
        val magazine = call.param("sectionid")?.let { state.magazine(it.removePrefix("auth/")) } ?: return refused("no such magazine")
        return json(ok(ContributorsResponse()).apply { contributors = state.contributors(magazine) })
    }

    private fun removeContributor(call: Call): MockResponse {
        val magazine = call.param("target")?.let { state.magazine(it) } ?: return refused("no such magazine")
        val userid = call.param("contributorid") ?: return refused("no contributor")
        return if (state.removeContributor(magazine, userid)) json(ok(FlipboardBaseResponse())) else refused("not a contributor")
    }

    private fun followMagazine(call: Call): MockResponse {
        state.account ?: return refused("not signed in", 1100)
        val magazine = call.param("target")?.let { state.magazine(it) } ?: return refused("no such magazine")
        val userid = call.param("userid")?.takeIf { it.isNotBlank() } ?: return refused("no user")
        synchronized(state) { state.magazineFollowers.getOrPut(magazine.remoteid!!) { LinkedHashSet() }.add(userid) }
        return json(ok(FlipboardBaseResponse()))
    }

    /** A new invite to the magazine; the result is the link that carries its target and token. */
    private fun createContributorInvite(call: Call): MockResponse {
        state.account ?: return refused("not signed in", 1100)
        val magazine = call.param("target")?.let { state.magazine(it) } ?: return refused("no such magazine")
        val token = state.createContributorInvite(magazine)
        val link = call.url.newBuilder().encodedPath("/invite").query(null)
            .addQueryParameter("target", magazine.magazineTarget)
            .addQueryParameter("inviteToken", token).build().toString()
        return json(ok(FlapObjectResult<String>()).apply { result = link })
    }

    private fun acceptContributorInvite(call: Call): MockResponse {
        state.account ?: return refused("not signed in", 1100)
        val magazine = call.param("target")?.let { state.magazine(it) } ?: return refused("no such magazine")
        val token = call.param("inviteToken") ?: return refused("no invite")
        return if (state.acceptContributorInvite(magazine, token)) json(ok(AcceptInviteResponse()))
        else refused("this invite can no longer be used")
    }

    private fun createMagazine(call: Call): MockResponse {
        state.account ?: return refused("not signed in", 1100)
        val title = call.param("title")?.takeIf { it.isNotBlank() } ?: return refused("a magazine needs a title")
        val visibility = MagazineVisibility.entries.firstOrNull { it.key == call.param("magazineVisibility") }
            ?: MagazineVisibility.publicMagazine
        val magazine = state.addMagazine(title, call.param("description"), visibility)
        return json(ok(CreateMagazineResponse()).apply { this.magazine = magazine })
    }

    /** The key parameters name what changes, and the value parameters in the same order hold it. */
    private fun editMagazine(call: Call): MockResponse {
        val magazine = call.param("target")?.let { state.magazine(it) } ?: return refused("no such magazine")
        val keys = call.params("key")
        val values = call.params("value")
        synchronized(state) {
            val section = state.section(magazine.remoteid!!)
            keys.forEachIndexed { index, key ->
                val value = values.getOrNull(index) ?: return@forEachIndexed
                when (key) {
                    "title" -> { magazine.title = value; section?.title = value }
                    "description" -> { magazine.description = value; section?.description = value }
                    "magazineVisibility" -> MagazineVisibility.entries.firstOrNull { it.key == value }?.let {
                        magazine.magazineVisibility = it
                        section?.magazineVisibility = it
                        section?._private = it == MagazineVisibility.privateMagazine
                    }
                    "magazineContributorsCanInviteOthers" -> {
                        magazine.magazineContributorsCanInviteOthers = value == "true"
                        section?.magazineContributorsCanInviteOthers = value == "true"
                    }
                    "magazinePinnedItem" -> state.items(magazine.remoteid!!).forEach { it.pinned = it.id == value }
                }
            }
        }
        return json(ok(FlipboardBaseResponse()))
    }

    /** Flips an item (or a plain URL) into each target magazine. */
    private fun flipInto(targets: List<String>, oid: String?, url: String?, text: String?): MockResponse {
        state.account ?: return refused("not signed in", 1100)
        val magazines = targets.mapNotNull { state.magazine(it) }
        if (magazines.isEmpty()) return refused("no such magazine")
        val item = oid?.let { state.findItem(it) }
            ?: FeedItem(if (url == null) FeedItem.TYPE_STATUS else FeedItem.TYPE_POST).apply {
                // A flip of a plain link is a new post of its own; a text-only one (no item, no
                // link) a status, its text the flip's and its author the signed-in account.
                id = oid ?: url ?: state.newId("post-")
                if (url == null) authorDisplayName = state.account?.realName
                socialId = id
                sourceURL = url
                title = url
            }
        val flips = magazines.map { state.flip(it, item, text) }
        return json(ok(FlapObjectResult<String>()).apply { result = flips.first().id })
    }

    private fun compose(call: Call): MockResponse =
        flipInto(call.params("target"), null, call.param("url"), call.param("message"))

    private fun shareWithComment(call: Call): MockResponse =
        flipInto(call.params("target"), call.param("oid")?.takeIf { it.isNotBlank() },
            call.param("url")?.takeIf { it.isNotBlank() }, call.param("text"))

    // ---- search

    /**
     * Sections whose title or description holds the query, by category (topics, magazines,
     * profiles, sources), and items whose title holds it as stories. Without see_more each
     * category shows a few hits and names itself as the key to see the rest.
     */
    private fun search(call: Call): MockResponse {
        val query = call.param("q")?.trim().orEmpty()
        val seeMore = call.param("see_more")?.takeIf { it.isNotBlank() }
        // A "more" key names the category and how many of its hits were sent ("topic:3").
        val seeMoreCategory = seeMore?.substringBefore(':')
        val sent = seeMore?.substringAfter(':', "")?.toIntOrNull() ?: 0
        val perCategory = call.int("aggregate_result_count") ?: 3
        val hits = LinkedHashMap<String, MutableList<SearchResultItem>>()
        val people = HashMap<String, StandInState.Account>()
        if (query.isNotEmpty()) synchronized(state) {
            for (section in state.allSections()) {
                val text = listOfNotNull(section.title, section.description).joinToString(" ")
                if (!text.contains(query, ignoreCase = true)) continue
                val category = when (section.feedType) {
                    SearchResultItem.FEED_TYPE_TOPIC -> "topic"
                    SearchResultItem.FEED_TYPE_MAGAZINE -> "magazine"
                    "profile", "user" -> "profile"
                    else -> "source"
                }
                if (section.feedType == SearchResultItem.FEED_TYPE_MAGAZINE && section._private) continue
                hits.getOrPut(category) { ArrayList() }.add(SearchResultItem().apply {
                    remoteid = section.remoteid
                    title = section.title
                    description = section.description
                    feedType = section.feedType
                    service = section.service
                    imageURL = section.image?.getLargestAvailableUrl()
                    magazineAuthor = section.authorDisplayName
                    this.category = category
                })
            }
            // People: an account whose name holds the query, as its user's profile section.
            state.accounts().filter { listOfNotNull(it.realName, it.username).any { n -> n.contains(query, ignoreCase = true) } }
                .forEach { person ->
                    val remoteid = "flipboard/user%2F${person.userid}"
                    people[remoteid] = person
                    val profiles = hits.getOrPut("profile") { ArrayList() }
                    if (profiles.none { it.remoteid == remoteid }) profiles.add(SearchResultItem().apply {
                        this.remoteid = remoteid
                        title = person.realName ?: person.username
                        feedType = "profile"
                        service = "flipboard"
                        imageURL = person.imageUrl
                        category = "profile"
                    })
                }
            state.items(StandInState.KEYWORD_SEARCH + query)
                .forEach { item ->
                    hits.getOrPut(SearchResultItem.FEED_TYPE_STORY) { ArrayList() }.add(SearchResultItem().apply {
                        remoteid = item.id
                        title = item.title
                        description = item.excerptText
                        feedType = SearchResultItem.FEED_TYPE_STORY
                        service = item.service
                        imageURL = item.availableImage?.getLargestAvailableUrl()
                        category = SearchResultItem.FEED_TYPE_STORY
                    })
                }
        }
        // The full search lists the stories after their keyword search, whose feed the story tab shows.
        if (call.param("categories") != null) hits[SearchResultItem.FEED_TYPE_STORY]?.add(0, SearchResultItem().apply {
            remoteid = StandInState.KEYWORD_SEARCH + query
            title = query
            feedType = SearchResultItem.FEED_TYPE_KEYWORD_SEARCH
            category = SearchResultItem.FEED_TYPE_STORY
        })
        // Social: the hits from other services than this one, listed by service.
        if (seeMoreCategory == "social") hits["social"] = hits.values.flatten().filter { it.service != null && it.service != "flipboard" }
            .onEach { it.categoryList = it.service; it.categoryTitle = it.service!!.replaceFirstChar { c -> c.uppercase() } + " " + plural(it.category!!) }.toMutableList()
        val categories = hits.filterKeys { seeMore == null || it == seeMoreCategory }.map { (name, items) ->
            SearchResultCategory().apply {
                category = name
                categoryTitle = plural(name).replaceFirstChar { it.uppercase() }
                searchResultItems = if (seeMore != null) items.drop(sent) else items.take(perCategory)
                moreResult = if (seeMore == null && items.size > perCategory) "$name:$perCategory" else null
                items.forEach { it.categoryTitle = it.categoryTitle ?: categoryTitle }
            }
        }
        if (call.param("categories") == null) {
            return json(ok(SectionSearchResponse()).apply { searchResultItems = hits.values.flatten() })
        }
        if (call.bool("nostream")) {
            return json(tree(SearchResultStream().apply { stream = categories }).apply {
                addProperty("success", true)
                // A person's hit also names the user, whom a mention of it links.
                getAsJsonArray("stream")?.flatMap { it.asJsonObject.getAsJsonArray("searchResultItems") ?: JsonArray() }?.forEach { hit ->
                    people[hit.asJsonObject.get("remoteid")?.asString]?.let { person ->
                        hit.asJsonObject.addProperty("userid", person.userid.toString())
                        hit.asJsonObject.addProperty("username", person.username)
                    }
                }
            })
        }
        return MockResponse()
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(categories.joinToString("\n") { gson.toJson(it) })
    }

    /** A category's name as a heading's plural: "story" gives "stories". */
    private fun plural(name: String): String = if (name.endsWith("y")) name.dropLast(1) + "ies" else name + "s"

    /** An image kept by [StandInState.putImage], typed by its name's extension. */
    private fun image(name: String): MockResponse {
        val bytes = state.image(name) ?: return failure(404, "no such image: $name")
        return MockResponse()
            .setHeader("Content-Type", java.net.URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream")
            .setBody(okio.Buffer().write(bytes))
    }

    // ---- static files

    /** The file, or 304 when the client's ETag or date still matches it. */
    private fun staticFile(call: Call, name: String): MockResponse {
        val file = state.staticFile(name) ?: return failure(404, "no such file: $name")
        val ifNoneMatch = call.request.getHeader("If-None-Match")
        val ifModifiedSince = call.request.getHeader("If-Modified-Since")
        val unchanged = if (ifNoneMatch != null) ifNoneMatch == file.eTag else ifModifiedSince == file.lastModified
        val response = MockResponse()
            .setHeader("ETag", file.eTag)
            .setHeader("Last-Modified", file.lastModified)
        return if (unchanged) {
            response.setResponseCode(304)
        } else {
            response.setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(okio.Buffer().write(file.body))
        }
    }

    companion object {
        /** Runs the server until the process is stopped, printing its base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer()
            println(server.start())
            Thread.currentThread().join()
        }
    }
}
