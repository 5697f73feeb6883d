/*
 * Keeps the signed-in user's home carousel favorites in sync between the server, a local store
 * holding a "favorites" list and a "version" number, and an in-memory set of Section objects.
 * fetchFavorites serves the cached list when its version is current and otherwise asks the flap
 * API, then turns each FeedSection into a shared Section through mergeSection. Add, remove, move
 * and opt-out calls send the stored version to the server, then drop or overwrite the cached list
 * and reload through fetchFavorites. Loads that bring new server data are broadcast on events, and
 * a subscriber started with the object fills in missing root topics from the user's boards.
 */
package flipboard.io

import com.google.gson.reflect.TypeToken
import app.ext.observeOnIo
import app.ext.observeOnMainThread
import io.reactivex.rxjava3.core.Observable
import flipboard.model.BoardsResponse
import flipboard.model.FeedSection
import flipboard.model.FlapObjectResult
import flipboard.model.TocSection
import flipboard.model.flapresponse.AddFavoritesResponse
import flipboard.model.flapresponse.FavoritesResponse
import flipboard.service.ClientStateException
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import app.rx.ActionCallback
import app.rx.EventBus
import app.rx.Value
import timeutil.TimeUtil
import java.util.concurrent.TimeUnit

object FavoritesManager {

    @JvmField
    val events = EventBus<FavoritesEvent>()

    /**
     * Runs once, when the object is first used, so the pipeline lives as long as the object. The
     * debounce means a burst of Loaded events within three seconds leads to one boards request,
     * sent three seconds after the last event.
     */
    init {
        // Only Loaded events that contain a topic or board section with no meta.rootTopic lead to
        // refreshTopicInfo.
        this.events.stream
            .filter { event ->
                event is FavoritesEvent.Loaded &&
                    event.favoritesAndOptOuts.favorites.any { (it.isTopic || it.isBoard) && it.meta.rootTopic == null }
            }
            .debounce(3, TimeUnit.SECONDS)
            .doOnNext(fun(onNext: FavoritesEvent) = refreshTopicInfo().observeOnIo().subscribe(ActionCallback()))
            .subscribe()
    }

    sealed class FavoritesEvent {
        /**
         * Emitted by fetchFavorites only when the data came from the server, and by cacheFavorites
         * after every cached response.
         */
        class Loaded(val favoritesAndOptOuts: FavoritesAndOptOuts) : FavoritesEvent()
    }

    const val PAGE_SIZE: Int = 8

    /**
     * Set from the size of the last merged favorites list in fetchFavorites; clearFavorites does
     * not reset it.
     */
    var favoritesCount: Int = 0
        private set

    /**
     * Gains every Section built by mergeSection, opt-outs as well as favorites, so it can hold
     * more than the current favorites. Entries leave only on a successful removeFavorites or on
     * clearFavorites. The set is always replaced, never changed in place.
     */
    private var sections: Set<Section> = emptySet()

    @JvmStatic
    fun getSectionsByService(service: String): List<Section> {
        // Reads the field once so the filter works on one set even if another call replaces it
        // meanwhile.
        val sections = sections
        return sections.filter { it.service == service }
    }

    /**
     * Exposes the raw store contents, including the "favorites" and "version" entries.
     */
    @JvmStatic
    val cachedValues: Map<String, Any?>
        get() = favoritesStore.all

    @JvmStatic
    fun fetchFavorites(): Observable<FavoritesAndOptOuts> {
        // Set once the favorites came from the server rather than the local cache
        var isFromServer = false
        // Signed-out users get two empty lists without touching the store or the network.
        if (FlipboardManager.instance.user.isSignedIn) {

            // RxJava 3 streams cannot carry null, so a missing or unreadable cache entry is
            // wrapped in Value.
            val result = fun(): Value<FavoritesWithVersion?> = loadCachedFavorites()

            val l = Observable
                .fromCallable(result)
                .observeOnIo()

            val refresh = fun(cached: Value<FavoritesWithVersion?>): Observable<FavoritesWithVersion> {
                val fvc = cached.value
                // The cache is used when it has a list and its version is at least the stored one.
                // With cached version 5 and stored version 5 it is returned as is; if the stored
                // version became 6, the network is asked.
                return if (fvc?.value != null && fvc.version >= getFavoritesVersion()) {
                    Observable.just(fvc)
                } else FlipboardManager.instance.flapClient.api.getCarouselFavorites(
                    getFavoritesVersion(),
                    TimeUtil.getLocalTimeInSeconds()
                ).map(fun(favoritesResponse: FavoritesResponse): FavoritesWithVersion = FavoritesWithVersion(
                    favoritesResponse.results,
                    favoritesResponse.optOut?.feedSections,
                    favoritesResponse.version
                )).doOnNext(fun(favoritesWithVersion: FavoritesWithVersion) {
                    // Only a response with a list is cached and marks the data as fresh; a null
                    // list still flows on and becomes empty lists in the map below.
                    if (favoritesWithVersion.value != null) {

                        val cacheManager = favoritesStore
                        cacheManager.put("favorites", favoritesWithVersion)
                        setFavoritesVersion(favoritesWithVersion.version)

                        isFromServer = true
                    }
                }).onErrorReturn(fun(t: Throwable): FavoritesWithVersion {
                    // A failed request yields the cached copy, even when stale, or empty lists at
                    // the current version, so the caller gets data instead of an error.
                    return fvc ?: FavoritesWithVersion(
                        emptyList(),
                        emptyList(),
                        getFavoritesVersion()
                    )
                })
            }

            // The merge runs on the main thread, so the sections set and favoritesCount are
            // written there.
            return l
                .flatMap(refresh)
                .observeOnMainThread()
                .map(fun(fvc: FavoritesWithVersion?): FavoritesAndOptOuts {
                    // Both lists pass through mergeSection and join the sections set, but only
                    // favorites get isFavorite set.
                    val favorites = fvc?.value?.map { FavoritesManager.mergeSection(it) } ?: emptyList()
                    val optOuts = fvc?.optOut?.map { FavoritesManager.mergeSection(it) } ?: emptyList()
                    FavoritesManager.favoritesCount = favorites.size
                    for (favorite in favorites) {
                        favorite.isFavorite = true
                    }
                    return FavoritesAndOptOuts(favorites, optOuts)
                }).doOnNext(fun(favoritesAndOptOuts: FavoritesAndOptOuts) {
                    // Cache hits emit nothing, so listeners hear only about data newly read from
                    // the server.
                    if (isFromServer) {
                        FavoritesManager.events.emit(FavoritesManager.FavoritesEvent.Loaded(favoritesAndOptOuts))
                    }
                })
        } else {
            return Observable.just(FavoritesAndOptOuts(emptyList(), emptyList()))
        }
    }

    private fun loadCachedFavorites(): Value<FavoritesWithVersion?> {
        // The anonymous TypeToken subclass keeps the generic type so the store can rebuild a
        // FavoritesWithVersion.
        val parserType = object : TypeToken<FavoritesWithVersion>() {

        }.type
        try {
            val cacheManager = favoritesStore
            val fvc = cacheManager.get("favorites", parserType) as FavoritesWithVersion?
            // Touch every entry so that a cache holding entries of another type fails here
            fvc?.value?.forEach { it as FeedSection }
            return Value(fvc)
        } catch (e: Exception) {
            e.printStackTrace()
            return Value(null)
        }

    }

    @JvmStatic
    fun getFavoritesVersion(): Int {
        val cacheManager = favoritesStore
        val opt: Int? = cacheManager.get("version", Int::class.java)
        // Returns 0 when nothing is stored, as after clearFavorites.
        return opt ?: 0
    }

    private fun processAddResult(l: Observable<AddFavoritesResponse>): Observable<FavoritesAndOptOuts> {
        return l.observeOnIo().doOnNext(fun(response: AddFavoritesResponse) {
            // On success nothing is cached here; the flatMap below drops the cached list and
            // reloads.
            if (response.success) {
                return
            }

            // On failure the server's current list and version from the response are cached before
            // the throw, so the next fetch can use them; the throw ends the stream in error and
            // skips the reload.
            val opt = response.favorites
            if (opt != null) {
                val cacheManager = favoritesStore
                cacheManager.put("favorites", FavoritesWithVersion(opt.results, opt.optOut?.feedSections, opt.version))

                setFavoritesVersion(opt.version)
            }

            if (response.maxReached) {
                throw ClientStateException("Add favorites failed. Home Carousel limit reached!")
            } else {
                throw IllegalStateException("Add favorites failed.")
            }
        }).flatMap(fun(response: AddFavoritesResponse): Observable<FavoritesAndOptOuts> = FavoritesManager.refreshFavorites())
    }

    private fun cacheFavorites(l: Observable<FavoritesResponse>): Observable<FavoritesResponse> {
        return l.doOnNext(fun(favoritesResponse: FavoritesResponse) {
            val results = favoritesResponse.results
            // A response without results leaves the cache and version as they are and starts no
            // reload.
            if (results == null) {
                return
            }

            val cacheManager = favoritesStore
            cacheManager.put("favorites", FavoritesWithVersion(results, favoritesResponse.optOut?.feedSections, favoritesResponse.version))

            setFavoritesVersion(favoritesResponse.version)

            // The stored version now equals the cached one, so this fetch reads the cache without
            // a request; because cache hits emit nothing inside fetchFavorites, Loaded is emitted
            // here.
            fetchFavorites().doOnNext(fun(onNext: FavoritesAndOptOuts) {
                FavoritesManager.events.emit(FavoritesManager.FavoritesEvent.Loaded(onNext))
            }).subscribe(ActionCallback())
        })
    }

    private fun logSectionUsage(section: Section, action: UsageEvent.EventAction, s: String?) {
        val create = UsageEvent.create(action, UsageEvent.EventCategory.section)
        create[UsageEvent.CommonEventData.section_id] = section.remoteId
        create[UsageEvent.CommonEventData.nav_from] = s
        create[UsageEvent.CommonEventData.type] = section.feedType

        // ad_id is logged only when positive.
        if (section.adId > 0) {
            create[UsageEvent.CommonEventData.ad_id] = section.adId
        }

        create[UsageEvent.CommonEventData.ad_type] = section.adType
        create[UsageEvent.CommonEventData.referring_section_id] = section.referringSectionId
        create.submit()
    }

    @JvmStatic
    fun fetchFavoritesPage(fromIndex: Int, toIndex: Int): Observable<FavoritesAndOptOuts> {
        // Sends the move with the stored version; after the reply the cached list is dropped and
        // reloaded.
        return FlipboardManager.instance.flapClient.api.moveCarouselFavorite(getFavoritesVersion(), fromIndex, toIndex).observeOnIo().flatMap(fun(result: FlapObjectResult<*>): Observable<FavoritesAndOptOuts> = FavoritesManager.refreshFavorites())
    }

    @JvmStatic
    fun setFavoritesVersion(version: Int) {
        val cacheManager = favoritesStore
        cacheManager.put("version", version)
    }

    private fun mergeSection(section: FeedSection): Section {
        val todayFeed = section.todayFeed
        // A non-empty todayFeed id is used for the lookup, else remoteid or an empty string. With
        // todayFeed "a" and remoteid "b", the lookup uses "a", but the Section ends with remoteId
        // "b".
        val sectionId = if (todayFeed != null && !todayFeed.isEmpty()) todayFeed else section.remoteid.orEmpty()

        // Tries the user's sections, then this manager's set, then builds a new Section, so an
        // existing object is reused and updated in place.
        var sec: Section? = FlipboardManager.instance.user.findSection(sectionId)
        if (sec == null) {
            sec = sections.firstOrNull { it.remoteId == sectionId }
        }
        if (sec == null) {
            sec = Section(TocSection(sectionId))
        }

        sec.remoteId = section.remoteid.orEmpty()

        val tocSection = sec.tocSection
        tocSection.feedType = section.feedType
        tocSection._private = section._private
        tocSection.service = section.service
        tocSection.title = section.title
        tocSection.description = section.description
        tocSection.image = section.image
        tocSection.boardId = section.boardId
        tocSection.subsections = section.subsections ?: emptyList()
        // The todayFeed id becomes only a flag on the TocSection.
        tocSection.todayFeed = !(todayFeed == null || todayFeed.isEmpty())

        val meta = sec.meta
        meta.mastheadLogoLight = section.mastheadLogoLight
        meta.mastheadLogoDark = section.mastheadLogoDark
        meta.dynamicFeed = section.dynamicFeed
        meta.mastHeadAvatarLight = section.mastheadAvatarImageLight

        sections = sections + sec
        return sec
    }

    @JvmStatic
    fun clearFavorites() {
        val cacheManager = favoritesStore
        // Clears the whole store, version included, so the next fetch sends version 0 and must go
        // to the network.
        cacheManager.clear()

        sections = emptySet()
    }

    private fun refreshFavorites(): Observable<FavoritesAndOptOuts> {
        val cacheManager = favoritesStore
        // Without a cached list fetchFavorites cannot use the cache and fetches from the server.
        cacheManager.remove("favorites")

        return fetchFavorites()
    }

    @JvmStatic
    fun findSectionById(sectionId: String): Section? {
        val sections = sections
        return sections.firstOrNull { it.hasRemoteId(sectionId) }
    }

    fun findSectionsByTopic(rootTopicId: String): List<Section> =
        sections.filter {
            when {
                // Root topics compare their own remoteId; topics and boards compare
                // meta.rootTopic, which stays null until refreshTopicInfo fills it, so they don't
                // match before that.
                it.isRootTopic -> Section.isSameTopic(rootTopicId, it.remoteId)
                it.isTopic || it.isBoard -> it.meta.rootTopic?.let { it1 -> Section.isSameTopic(rootTopicId, it1) } == true
                else -> false
            }
        }

    /**
     * Topic boards on Home learn their root topic from the user's board list: each favorite that
     * stands for a board takes that board's root topic.
     */
    private fun refreshTopicInfo(): Observable<BoardsResponse> =
        Observable.defer { FlipboardManager.instance.flapClient.api.allBoards }.doOnNext { response ->
            for (board in response.results) {
                // Boards without a root topic are skipped; only sections still lacking one are
                // filled, matched by board id or remote id, so values already set stay.
                val rootTopic = board.rootTopic?.remoteid ?: continue
                sections.filter { it.meta.rootTopic == null && ((board.boardId != null && it.boardId == board.boardId) || it.hasRemoteId(board.remoteid)) }
                    .forEach { it.meta.rootTopic = rootTopic }
            }
        }

    fun refresh() {
        refreshFavorites().subscribe(ActionCallback())
    }

    fun countDynamicFeeds(): Int {
        val sections = sections
        // This counts sections whose meta.dynamicFeed is true.
        return sections.count { section -> section.meta.dynamicFeed }
    }

    fun containsSection(section: Section): Boolean {
        val sections = sections.toTypedArray()
        return sections.any { entry -> entry.isSameAs(section) }
    }

    fun containsRemoteId(remoteId: String): Boolean {
        val sections = sections.toTypedArray()
        return sections.any { entry -> entry.remoteId == remoteId }
    }

    fun fetchFavoriteStatus(section: Section): Observable<FavoritesResponse> {
        // Asks the server to opt the section out by its favoriteKey; the response is cached and a
        // reload with a Loaded event follows through cacheFavorites.
        return cacheFavorites(FlipboardManager.instance.flapClient.api.optOutCarouselSections(listOf(section.favoriteKey)).observeOnIo())
    }

    fun removeFavorite(sectionToRemove: Section, navFrom: String): Observable<FavoritesAndOptOuts> {
        return removeFavorites(listOf(sectionToRemove), navFrom)
    }

    fun removeFavorites(sectionsToRemove: List<Section>, navFrom: String): Observable<FavoritesAndOptOuts> {
        for (section in sectionsToRemove) {
            logSectionUsage(section, UsageEvent.EventAction.unfavorite, navFrom)
        }

        // The stored version is sent with the request.
        val favoritesVersion = getFavoritesVersion()

        val favoriteKeys = ArrayList<String>(sectionsToRemove.size)
        for (section in sectionsToRemove) {
            favoriteKeys.add(section.favoriteKey)
        }
        return FlipboardManager.instance.flapClient.api.removeCarouselFavorites(favoritesVersion, favoriteKeys).observeOnIo().doOnNext(fun(result: FlapObjectResult<*>) {
            // Sections leave the in-memory set only on success, but the reload runs either way.
            if (result.success) {
                sections = sections - sectionsToRemove
            }
        }).flatMap(fun(result: FlapObjectResult<*>): Observable<FavoritesAndOptOuts> = FavoritesManager.refreshFavorites())
    }

    fun checkFavorite(section: Section): Observable<FavoritesResponse> {
        val api = FlipboardManager.instance.flapClient.api
        val strings = listOf(section.favoriteKey)

        // Same flow as fetchFavoriteStatus but through optOutCarouselFavorites.
        return cacheFavorites(api.optOutCarouselFavorites(strings).observeOnIo())
    }

    fun addFavorites(sectionsToAdd: List<Section>, originalNavFrom: String): Observable<FavoritesAndOptOuts> {
        for (section in sectionsToAdd) {
            // Sections opened from a branch deep link are logged with that source instead of the
            // caller's.
            val from = if (section.isBranchDeepLink) "branch_deep_link" else originalNavFrom
            logSectionUsage(section, UsageEvent.EventAction.favorite, from)
        }

        val favoritesVersion = getFavoritesVersion()

        val sendbox = ArrayList<String>(sectionsToAdd.size)
        for (sectionsToAdd1 in sectionsToAdd) {
            // Adding sends remote ids, while removing sends favorite keys.
            sendbox.add(sectionsToAdd1.remoteId)
        }
        return processAddResult(FlipboardManager.instance.flapClient.api.addCarouselFavorites(favoritesVersion, sendbox))
    }

    fun refreshFavoritesIfLoggedIn() {
        val flipboardManager = FlipboardManager.instance
        if (!flipboardManager.user.isSignedIn) {
            return
        }

        // Caches the server list and emits Loaded through cacheFavorites; nothing is returned to
        // the caller.
        cacheFavorites(flipboardManager.flapClient.api.getCarouselFavorites(FavoritesManager.getFavoritesVersion(), TimeUtil.getLocalTimeInSeconds()).observeOnIo()).subscribe(ActionCallback())

    }

    @JvmStatic
    fun addFavorite(sectionToAdd: Section, from: String): Observable<FavoritesAndOptOuts> {
        logSectionUsage(sectionToAdd, UsageEvent.EventAction.favorite, from)
        // Sends title and image URL with the remote id, then handles the reply like addFavorites.
        return processAddResult(FlipboardManager.instance.flapClient.api.addCarouselSection(FavoritesManager.getFavoritesVersion(), sectionToAdd.remoteId, sectionToAdd.title, sectionToAdd.imageUrl))
    }

}
