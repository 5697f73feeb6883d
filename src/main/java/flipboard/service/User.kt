package flipboard.service

import android.content.SharedPreferences
import app.feed.Logger
import flipboard.io.FavoritesManager
import flipboard.model.Magazine
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.UserInfo
import flipboard.model.UserService
import flipboard.model.UserState
import app.ext.deflate
import app.ext.urlEncode
import okhttp3.RequestBody.Companion.toRequestBody
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.rx.ActionCallback
import json.JsonMapper
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import org.json.JSONObject

/** The user is what user-state events name as the provider of the sections. */
typealias SectionProvider = User

/** Base of the events posted on [User.eventBus]; each names the user it concerns. */
open class UserStateBase(val user: SectionProvider)

/**
 * The app's user: its id ("0" while anonymous), the service accounts it is signed in to, the
 * sections it follows, and the revision of its server-side state. The id, profile flag and
 * service accounts are kept in [prefs]. The one user is [FlipboardManager.user], reached as a User, a [UserStore], a
 * [SyncService] and the section provider.
 */
open class User(private val prefs: SharedPreferences) {

    @Volatile
    var uid: String = prefs.getString(PREF_KEY_UID, null) ?: ANONYMOUS_ID
        private set

    val userId: String
        get() = uid

    val id: String
        get() = uid

    val flipboardUserId: String
        get() = uid

    fun setUserId(userId: String) {
        uid = userId
        save()
    }

    var privateProfile: Boolean = prefs.getBoolean(PREF_KEY_PRIVATE_PROFILE, false)

    /**
     * Takes the account that the server signed in: its id, service accounts and profile flag,
     * saved; tells [eventBus] and reads the account's state back.
     */
    fun signIn(userInfo: UserInfo) {
        uid = userInfo.userid.toString()
        setMyServices(userInfo.myServices)
        privateProfile = userInfo.privateProfile
        save()
        synchronized(this) { stateRevision = -1 }
        eventBus.post(BasicUserState(this))
        loadState()
    }

    fun isLoggedIn(): Boolean = uid != ANONYMOUS_ID

    /** Ids of the authors the user muted; comment threads and feeds leave them out. */
    val mutedAuthors: List<String>
        get() = prefs.getStringSet(PREF_KEY_MUTED_AUTHORS, null)?.toList() ?: emptyList()

    /** Adds [authorId] to [mutedAuthors], kept in the preferences. */
    fun muteAuthor(authorId: String) {
        prefs.edit().putStringSet(PREF_KEY_MUTED_AUTHORS, mutedAuthors.toSet() + authorId).apply()
    }

    /** Back to anonymous: no id, accounts, sections or state, and saved so. */
    fun reset() {
        setMyServices(null)
        synchronized(sectionsById) { sectionsById.clear(); followedIds.clear() }
        synchronized(this) {
            stateRevision = -1
            stateChanged = false
            serverIds = emptySet()
        }
        privateProfile = false
        prefs.edit().remove(PREF_KEY_MUTED_AUTHORS).apply()
        setUserId(ANONYMOUS_ID)
    }

    val isLoggedIn: Boolean
        @JvmName("loggedIn") get() = isLoggedIn()

    val isSignedIn: Boolean
        get() = isLoggedIn()

    fun isAnonymous(): Boolean = !isLoggedIn()

    /** Writes the id and the profile flag to the preferences. */
    open fun save() {
        prefs.edit()
            .putString(PREF_KEY_UID, uid)
            .putBoolean(PREF_KEY_PRIVATE_PROFILE, privateProfile)
            .apply()
    }

    /**
     * The user's push notification choices, by setting key; a key not in the map is off. Read once
     * from the preferences; callers change the map in place and hand it to
     * [savePushNotificationSettings].
     */
    val pushNotificationSettings: MutableMap<String, Boolean>? by lazy {
        val stored = JSONObject(prefs.getString(PREF_KEY_PUSH_NOTIFICATION_SETTINGS, null) ?: "{}")
        stored.keys().asSequence().associateWithTo(HashMap()) { stored.getBoolean(it) }
    }

    /** Stores the push notification choices and marks the user state as changed for the next commit. */
    fun savePushNotificationSettings(settings: Map<String, Boolean>?) {
        prefs.edit()
            .putString(PREF_KEY_PUSH_NOTIFICATION_SETTINGS, JSONObject(settings.orEmpty()).toString())
            .apply()
        updateUserState(null)
    }

    // Service accounts, as the server last listed them; kept in the preferences across starts.
    private val services = ArrayList<UserService>(
        JsonMapper.fromJson(prefs.getString(PREF_KEY_SERVICES, null), Array<UserService>::class.java).orEmpty().toList()
    )

    private fun storeServices() = prefs.edit().putString(PREF_KEY_SERVICES, JsonMapper.toJson(services)).apply()

    fun setMyServices(myServices: List<UserService>?) {
        synchronized(services) {
            services.clear()
            myServices?.let { services.addAll(it) }
            storeServices()
        }
    }

    fun updateServices(myServices: List<UserService>?) = setMyServices(myServices)

    fun getAccount(service: String): UserService? = synchronized(services) {
        services.firstOrNull { it.service == service }
    }

    /** Puts [account] in place of the held account of its service, or adds it. */
    fun updateAccount(account: UserService?) {
        account ?: return
        synchronized(services) {
            services.removeAll { it.service == account.service }
            services.add(account)
            storeServices()
        }
    }

    /**
     * The account of [service] now belongs to another user of that service: what its sections
     * loaded came from the old account, so each must be loaded anew.
     */
    fun onServiceAccountChanged(service: String) {
        sections.filter { it.service == service }.forEach { it.setRefreshRequired(true) }
    }

    /** An action the server asked the user to take, while it waits; other prompts hold back. */
    @Volatile
    var userActionPrompt: String? = null

    /** The user signed in with an Amazon account. */
    val isAmazonUser: Boolean
        get() = getAccount("amazon") != null

    /** A section id of the form "auth/service/..." needs a signed-in account of that service. */
    fun isLoggedInFor(sectionId: String): Boolean {
        val parts = sectionId.split('/')
        return parts.size > 1 && parts[0] == "auth" && getAccount(parts[1]) != null
    }

    // The user's magazines (owned and contributed to), as the server last listed them.
    private val magazinesList = ArrayList<Magazine>()

    val magazines: List<Magazine>
        get() = synchronized(magazinesList) { magazinesList.toList() }

    fun addMagazine(magazine: Magazine) {
        synchronized(magazinesList) { magazinesList.add(magazine) }
    }

    /** The user's magazine that [magazineTarget] names (its target or its remote id), if any. */
    fun findMagazine(magazineTarget: String?): Magazine? =
        magazineTarget?.let { target -> magazines.firstOrNull { it.magazineTarget == target || Section.remoteIdsMatch(it.remoteid, target) } }

    /** Forgets the magazines held for the user, until [refresh] lists them again. */
    fun clear() {
        synchronized(magazinesList) { magazinesList.clear() }
    }

    /**
     * Lists the user's magazines (owned and contributed to) from the server again and holds them
     * in place of the earlier ones. Does nothing for a signed-out user or when the call fails.
     */
    fun refresh() {
        if (!isLoggedIn()) return
        val api = FlipboardManager.instance.flap.api
        Observable.zip(api.getMagazines(uid), api.getContributorMagazines(uid)) { owned, contributed ->
            (owned.magazines + contributed.magazines.filter { c -> owned.magazines.none { it.remoteid == c.remoteid } })
        }.subscribeOn(Schedulers.io())
            .subscribe({ list ->
                synchronized(magazinesList) {
                    magazinesList.clear()
                    magazinesList.addAll(list)
                }
            }, { Logger.MAIN.error("magazines could not be refreshed: %s", it) })
    }
    // Set when the user's magazines changed here (as by a flip), so the next look at them reloads.
    @Volatile
    private var magazinesChanged = false
    fun isMagazinesChanged(): Boolean = magazinesChanged
    fun setMagazinesChanged(changed: Boolean) {
        magazinesChanged = changed
    }

    /** Puts [magazine] in place of the held one with its remote id. */
    fun updateMagazine(magazine: Magazine) {
        synchronized(magazinesList) {
            val index = magazinesList.indexOfFirst { it.remoteid == magazine.remoteid }
            if (index >= 0) magazinesList[index] = magazine else magazinesList.add(magazine)
        }
    }

    // Followed and opened sections, by section id, in the order they were added.
    private val sectionsById = LinkedHashMap<String, Section>()

    // Ids of the sections the user follows; the others held here were only opened or linked.
    private val followedIds = HashSet<String>()

    val sections: List<Section>
        get() = synchronized(sectionsById) { sectionsById.values.toList() }

    fun findSection(sectionId: String): Section? = synchronized(sectionsById) { sectionsById[sectionId] }

    /** A section is followed when the user followed it, not when it was only opened or linked. */
    fun isFollowing(section: Section): Boolean = synchronized(sectionsById) { section.sectionId in followedIds }

    /** A section can be removed when it is among the user's favorites and was not built on the device. */
    fun canRemove(section: Section): Boolean =
        isLoggedIn() && !section.isSynthetic() && FavoritesManager.containsSection(section)

    fun findSectionById(sectionId: String): Section? = findSection(sectionId)

    /**
     * Follows [section] at the end of the user's sections; [sourceValue] goes on the usage event as
     * where it was followed from. With [quiet] no SectionAddState goes out, and with [reportToServer]
     * the user state is saved (and so sent) now.
     */
    @Suppress("UNUSED_PARAMETER")
    fun follow(
        section: Section,
        reportToServer: Boolean,
        quiet: Boolean,
        sourceValue: String?,
        sourceURL: String?,
        adAttributionActionLog: String?,
        clickValue: String?,
        clientRef: String?,
    ) = addSection(section, -2, !quiet, reportToServer, sourceValue, null, null)

    /**
     * Follows [section]: puts it among the user's sections at [position] (out of range, such as
     * -2: at the end) and marks the user state changed. With [notify] a SectionAddState goes out
     * on the user event bus; with [commit] the user is saved now, so a run of adds can commit once
     * at the last. [navFrom] and [referringSectionId] go on the subscribe usage event; [callback]
     * hears that the section was added.
     */
    fun addSection(
        section: Section,
        position: Int,
        notify: Boolean,
        commit: Boolean,
        navFrom: String?,
        referringSectionId: String?,
        callback: SyncService.PinCallback?
    ) {
        updateUserState {
            synchronized(sectionsById) {
                val others = sectionsById.values.filter { it.sectionId != section.sectionId }
                val index = if (position in 0..others.size) position else others.size
                sectionsById.clear()
                followedIds.add(section.sectionId)
                (others.subList(0, index) + section + others.subList(index, others.size)).forEach { sectionsById[it.sectionId] = it }
            }
        }
        eventBus.post(FollowingChanged(section))
        UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section).apply {
            set(UsageEvent.CommonEventData.section_id, section.remoteId)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
            referringSectionId?.let { set(UsageEvent.CommonEventData.referring_section_id, it) }
        }.submit()
        if (notify) {
            eventBus.post(SectionAddState(this, section))
        }
        if (commit) {
            commitChanges()
        }
        callback?.onSuccess()
    }

    fun getSectionById(sectionId: String): Section? = findSection(sectionId)

    /**
     * Stops following [section]: takes it out of the user's sections, logs the unsubscribe with
     * [navFrom], tells [followEvents] and [eventBus] and saves the user.
     */
    fun unfollow(section: Section, navFrom: String?) {
        updateUserState {
            synchronized(sectionsById) { sectionsById.remove(section.sectionId); followedIds.remove(section.sectionId) }
        }
        UsageEvent.create(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.section).apply {
            set(UsageEvent.CommonEventData.section_id, section.remoteId)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
        }.submit()
        followEvents.post(Unsubscribed(section))
        eventBus.post(FollowingChanged(section))
        commitChanges()
    }

    /**
     * The section a feed link points at: the user's own when followed, else a new one made from
     * the link's fields (not followed). Null without a link or a remote id.
     */
    fun findSectionByLink(link: FeedSectionLink?): Section? {
        val remoteId = link?.remoteid ?: return null
        return findSection(remoteId)
            ?: Section(remoteId, link.feedType, link.title, link.service, link.image?.getLargestAvailableUrl(), false)
    }

    /** A signed-out user with no stored state has nothing to add follows to. */
    fun isReadOnly(): Boolean = isAnonymous() && !hasUserState()

    /** Follows cannot be changed while the user's state cannot be saved. */
    val isFollowingDisabled: Boolean
        get() = isReadOnly()

    /** Personalizing makes a board on the server, which takes a signed-in account. */
    val isPersonalizingDisabled: Boolean
        get() = isFollowingDisabled || !isLoggedIn()

    /** Drops [item] from every section that holds it, so it leaves the feeds shown now. */
    fun removeItem(item: FeedItem) {
        sections.filter { item in it.items }.forEach { section ->
            section.items = section.items - item
            section.eventBus.post(Section.SectionEvent.Updated(false))
        }
    }

    /** Returns the known section with this remote id, or adds a new one made from the values. */
    fun findOrCreateSection(
        remoteId: String,
        feedType: String?,
        title: String?,
        service: String?,
        imageUrl: String?,
        ephemeral: Boolean
    ): Section? = synchronized(sectionsById) {
        sectionsById.getOrPut(remoteId) { Section(remoteId, feedType, title, service, imageUrl, ephemeral) }
    }

    // Revision of the server-side user state; -1 until one is known.
    @Volatile
    private var stateRevision = -1

    // Set by local changes not yet sent; kept while the server's state is unknown.
    @Volatile
    private var stateChanged = false

    // The followed ids the server held at [stateRevision], the base on which a newer state is merged.
    private var serverIds: Set<String> = emptySet()

    fun hasUserState(): Boolean = stateRevision >= 0

    /**
     * Applies a change to the user state and marks it for the next commit, unless the change
     * returns false (it changed nothing). With no change, only marks it (as when the user id
     * changed under an existing state).
     */
    fun updateUserState(change: (() -> Any?)?) {
        synchronized(this) {
            if (change?.invoke() != false) stateChanged = true
        }
    }

    /** A revision newer than the one held: the state is read back from the server. */
    fun checkStateRevision(revision: Int) {
        if (revision > stateRevision) loadState()
    }

    /**
     * Saves the user when the state changed since the last commit, and sends the state to the
     * server; while the server's state is unknown the change stays pending, sent once it is read.
     */
    fun commitChanges() {
        val changed = synchronized(this) {
            stateChanged.also { if (hasUserState()) stateChanged = false }
        }
        if (changed) {
            save()
            sendState()
        }
    }

    /**
     * Reads a signed-in user's state from the server: the sections it lists are the followed ones
     * from now on, with the follows and unfollows made here since the server's last known state
     * kept on them (and sent). Tells [eventBus] when they changed, and which sections' follow did.
     */
    fun loadState() {
        if (!isLoggedIn()) return
        FlipboardManager.instance.flap.api.getUserState(stateRevision.takeIf { it >= 0 })
            .subscribeOn(Schedulers.io())
            .subscribe({ state ->
                if (!state.success || state.revision < stateRevision) return@subscribe
                val changed = synchronized(this) {
                    stateRevision = state.revision
                    synchronized(sectionsById) {
                        val before = followedIds.toSet()
                        val read = state.data?.tocSections.orEmpty().map { sectionsById.getOrPut(it.remoteid.orEmpty()) { Section(it) }.sectionId }.toSet()
                        followedIds.clear()
                        followedIds.addAll(read + (before - serverIds) - (serverIds - before))
                        if (followedIds != read) stateChanged = true
                        serverIds = read
                        ((followedIds - before) + (before - followedIds)).mapNotNull { sectionsById[it] }
                    }
                }
                if (changed.isNotEmpty()) eventBus.post(BasicUserState(this))
                changed.forEach { eventBus.post(FollowingChanged(it)) }
                commitChanges()
            }, { Logger.MAIN.error("user state could not be read: %s", it) })
    }

    // The followed sections go as JSON in the form field "data", deflated, as the API wants it. Not
    // before the server's state is known, which they would overwrite.
    private fun sendState() {
        if (!isLoggedIn() || !hasUserState()) return
        val (sent, data) = synchronized(sectionsById) {
            val ids = followedIds.toSet()
            ids to UserState.Data(sectionsById.values.filter { it.sectionId in ids }.map { it.tocSection })
        }
        FlipboardManager.instance.flap.api.putUserState(uid.toLong(), stateRevision, "data=${JsonMapper.toJson(data).urlEncode()}".toByteArray().deflate().toRequestBody())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // A server on a newer revision refuses the put: its state is read, merged and sent.
                if (it.success) synchronized(this) { stateRevision = it.revision; serverIds = sent } else if (it.revision > stateRevision) loadState()
            }, { Logger.MAIN.error("user state could not be saved: %s", it) })
    }

    /** A follow of [target] by this user; [details] is what the follow request returned. */
    class Subscribed(val target: Section, val details: Any?)

    /** An unfollow of [target] by this user. */
    class Unsubscribed(val target: Section)

    /** Follows and unfollows ([Subscribed], [Unsubscribed]) as the user makes them. */
    val followEvents = Bus()

    /** Posts user events to every subscriber; safe from any thread. */
    class Bus {
        private val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

        fun events(): Observable<Any> = subject

        fun post(event: Any) {
            subject.onNext(event)
        }
    }

    companion object {
        const val ANONYMOUS_ID = "0"
        private const val PREF_KEY_UID = "user_uid"
        private const val PREF_KEY_SERVICES = "user_services"
        private const val PREF_KEY_PRIVATE_PROFILE = "user_private_profile"
        private const val PREF_KEY_MUTED_AUTHORS = "user_muted_authors"
        private const val PREF_KEY_PUSH_NOTIFICATION_SETTINGS = "user_push_notification_settings"

        @JvmField
        val eventBus = Bus()
    }
}

/** The user under the name of its store; [SectionCallback] reports a store request's result. */
open class UserStore(prefs: SharedPreferences) : User(prefs) {
    interface SectionCallback<T> {
        fun onSuccess(result: T)

        fun onError(errorMessage: String?)
    }
}

/**
 * The user under the name of its sync: item events that views publish and react to, and the
 * shared user event bus.
 */
class SyncService(prefs: SharedPreferences) : UserStore(prefs) {

    enum class SyncState { SYNC_STARTED, SYNC_FINISHED }

    enum class ItemEventType { DISINTEREST, OFF_TOPIC, REPORT_PAYWALL, FLAGGED_ITEM, MUTED_ITEM, UNMUTED_SOURCE, MUTED_AUTHOR }

    class ItemEvent(val type: ItemEventType, val item: FeedItem)

    interface PinCallback {
        fun onSuccess()

        fun onFailure()
    }

    val events: Subject<ItemEvent> = PublishSubject.create<ItemEvent>().toSerialized()

    // Ids of the items the user flagged in this session, so feeds can leave them out.
    private val flaggedItemIds: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

    init {
        events.subscribe { event ->
            if (event.type == ItemEventType.FLAGGED_ITEM) event.item.id?.let { flaggedItemIds.add(it) }
        }
    }

    private val sourcePrefs = prefs

    /** The domains the user muted, whose items feeds leave out. */
    fun mutedSources(): Set<String> = sourcePrefs.getStringSet(PREF_KEY_MUTED_SOURCES, null).orEmpty()

    /**
     * Adds the domains to the user's muted sources, so feeds leave their items out, and tells the
     * server (a negative preference of type [NEGATIVE_PREFERENCE_SOURCE] on each domain).
     */
    fun muteSources(domains: List<String>) {
        updateUserState {
            val muted = sourcePrefs.getStringSet(PREF_KEY_MUTED_SOURCES, null).orEmpty() + domains.toSet()
            sourcePrefs.edit().putStringSet(PREF_KEY_MUTED_SOURCES, muted).apply()
        }
        sendSourcePreferences(domains, undo = false)
    }

    /** Takes the domains off the user's muted sources, so their items show again; the server is told too. */
    fun unmuteSources(domains: List<String>) {
        updateUserState {
            val muted = sourcePrefs.getStringSet(PREF_KEY_MUTED_SOURCES, null).orEmpty() - domains.toSet()
            sourcePrefs.edit().putStringSet(PREF_KEY_MUTED_SOURCES, muted).apply()
        }
        sendSourcePreferences(domains, undo = true)
    }

    // The undo of a mute carries the same type, entity and (no) context as the mute itself.
    private fun sendSourcePreferences(domains: List<String>, undo: Boolean) {
        val api = FlipboardManager.instance.flap.api
        domains.forEach { domain ->
            api.sendNegativePreference(NEGATIVE_PREFERENCE_SOURCE, domain, null, System.currentTimeMillis() / 1000, undo)
                .subscribeOn(Schedulers.io())
                .subscribe(ActionCallback())
        }
    }

    /**
     * Pins the item to the top of the magazine with [magazineTarget], or with a null [itemId]
     * takes the magazine's pin away; [callback] hears the server's answer on the main thread.
     */
    fun pinItem(magazineTarget: String?, itemId: String?, callback: PinCallback) {
        FlipboardManager.instance.flap.api.editMagazinePinnedItem(magazineTarget, itemId.orEmpty())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (it.success) callback.onSuccess() else callback.onFailure() }
            .doOnError { callback.onFailure() }
            .subscribe(ActionCallback())
    }

    /** The user's syncs as they start and finish. */
    val syncEvents = app.rx.EventBus<SyncState>()

    /**
     * True for an item the user flagged in this session; with [includeParent], also for an item
     * whose group the user flagged.
     */
    fun isFlagged(item: FeedItem, includeParent: Boolean): Boolean =
        item.id?.let { it in flaggedItemIds } == true || (includeParent && item.parentGroup?.let { isFlagged(it, true) } == true)

    /** Leaves the item out of feeds from now on, like an item the user flagged. */
    fun hideItem(item: FeedItem) {
        item.id?.let { flaggedItemIds.add(it) }
    }

    /** True for an item the user flagged (looked at only when includeFlagged is set). */
    /** True once a user state has been loaded from the server or the saved user. */
    fun isLoaded(): Boolean = hasUserState()

    fun isItemFiltered(item: FeedItem, includeFlagged: Boolean): Boolean =
        includeFlagged && item.id?.let { it in flaggedItemIds } == true ||
            item.sourceDomain?.let { it in mutedSources() } == true ||
            item.userid?.let { it in mutedAuthors } == true

    companion object {
        private const val PREF_KEY_MUTED_SOURCES = "muted_sources"

        /** The negative-preference type of a muted source domain. */
        const val NEGATIVE_PREFERENCE_SOURCE = "source"

        @JvmField
        val eventBus = User.eventBus

        @JvmStatic
        fun post(event: Any) {
            eventBus.post(event)
        }
    }
}
