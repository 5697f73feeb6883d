/*
 * Holds the state of a magazine info screen and runs the actions it offers. setSection fills
 * title, image, description, ownership, follow and commentary flags from a Section, then derives
 * followState and inviteState from them. refreshMagazine later reloads text, image and
 * commentaries through magazineRepository using the stored magazineTarget, and recomputes
 * inviteState. Follow, edit and invite actions call refreshMagazine when they succeed, so
 * setSection must have resolved magazineTarget before those refreshes do anything. State is held
 * in both StateFlows and Compose mutable state.
 */
package flipboard.gui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import repository.MagazineRepository
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import data.mapper.CommentaryMapper
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.SectionMagazineActions
import flipboard.gui.section.GroupMagazineInvites
import flipboard.model.Author
import flipboard.model.invalidInvite
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.ServiceRequests
import flipboard.toolbox.usage.UsageEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import repository.MagazineRepository as CoreMagazineRepository
import dialogs.EditMagazineDialog
import invites.InviteManager

/**
 * magazineRepository serves the magazine and its commentaries to refreshMagazine, while
 * coreMagazineRepository reads and writes the notification setting.
 */
class MagazineInfoViewModel(
    val magazineRepository: MagazineRepository,
    private val coreMagazineRepository: CoreMagazineRepository,
    val openSectionLink: (context: Context, link: ValidSectionLink, referringPackage: String) -> Unit
) : ViewModel() {
    /**
     * Stays null until setSection resolves it. While it is null, refreshMagazine and followSection
     * return without doing anything.
     */
    val magazineTarget = MutableStateFlow<String?>(null)
    /**
     * Once set, it always carries the "auth/" prefix added by buildSectionKey. It is the key used
     * for notifications and for the invite lookup.
     */
    val sectionKey = mutableStateOf<String?>(null)

    val title = MutableStateFlow("")
    val imageUrl: MutableStateFlow<String?> = MutableStateFlow(null)
    val description = MutableStateFlow("")

    //Impacts showing Follow button (can they follow this or not)
    val canFollow = MutableStateFlow(false)
    /**
     * Owner status outranks both following and invites when the button states are resolved.
     */
    val isOwner = MutableStateFlow(false)

    //Impacts showing Unfollow button
    val isFollowing = MutableStateFlow(false)

    //Impacts showing Leave button
    val hasSelectedCommentary = MutableStateFlow(false)

    /**
     * Replaced as a whole on each updateCommentaries call, never merged.
     */
    val commentaries = MutableStateFlow(emptyList<Commentary>())
    val selectedCommentary = MutableStateFlow<Commentary?>(null)

    val author = MutableStateFlow<Author?>(null)

    //Action button states
    val followState = MutableStateFlow(FollowState.None)
    /**
     * Both are derived values. Only setSection recomputes followState, and only setSection and
     * refreshMagazine recompute inviteState, so later changes to the source flags do not reach
     * them on their own.
     */
    val inviteState = MutableStateFlow(InviteState.None)

    val commentaryState = mutableStateOf<Commentary?>(null)

    //Local Vals
    private val showInvite = mutableStateOf(false)
    private val showVerify = mutableStateOf(false)

    // Notification toggle value. Starts as `false` and is read from
    // coreMagazineRepository when setSection() is called
    val notificationsEnabled = mutableStateOf(false)

    /**
     * Optimistic update: the toggle flips at once and the server call runs afterwards. If
     * sectionKey is still null, nothing is sent and the new value stays.
     */
    fun onNotificationsToggleChanged (b: Boolean) {
        notificationsEnabled.value = b
        viewModelScope.launch {
            sectionKey.value?.let { key ->
                // A change the server refused puts the toggle back.
                if (!coreMagazineRepository.setNotificationsEnabled(b, listOf(key))) notificationsEnabled.value = !b
            }
        }
    }

    fun setShowInvite(show: Boolean) { showInvite.value = show }
    fun setShowVerify(show: Boolean) { showVerify.value = show }

    fun getShowInvite(): Boolean = showInvite.value
    fun getShowVerify(): Boolean = showVerify.value

    /**
     * When meta has no image, authorImage keeps the default of a fresh Author. The other fields
     * are copied as they are, nulls included.
     */
    private fun buildAuthor(section: Section): Author {
        return Author().also {
            it.authorDisplayName = section.meta.authorDisplayName
            it.userid = section.userId
            it.authorImage = section.meta.authorImage ?: it.authorImage
            it.authorUsername = section.meta.authorUsername
        }
    }

    /**
     * Returns the magazine target of [section]. If the section has none, falls back to the
     * current user's magazine looked up by the section key.
     */
    private suspend fun fetchMagazineTarget(section: Section): String? {
        return section.meta.magazineTarget
            ?: FlipboardManager.instance.user
                .findMagazine(buildSectionKey(section))
                ?.magazineTarget
    }

    /**
     * The prefix check is exact and case-sensitive, so "abc" becomes "auth/abc" while "auth/abc"
     * is kept unchanged.
     */
    private fun buildSectionKey(section: Section): String =
        if (!section.sectionId.startsWith("auth/")) "auth/" + section.sectionId else section.sectionId

    /**
     * The list must be replaced before the search, because the selection is looked up in the new
     * list. With a null accountUserId, the search matches the first commentary whose authorId is
     * null. Callers read hasSelectedCommentary right after this call to resolve inviteState.
     */
    private suspend fun updateCommentaries(rawCommentaries: List<flipboard.model.Commentary>, accountUserId: String?) {
        commentaries.value = rawCommentaries.map(CommentaryMapper::map)
        val matchingSelected = commentaries.value.firstOrNull { it.authorId == accountUserId }
        selectedCommentary.value = matchingSelected
        hasSelectedCommentary.value = selectedCommentary.value != null
    }

    /**
     * The order of steps matters. sectionKey and hasSelectedCommentary must be set before
     * resolveInviteState reads them, and the three flags before resolveFollowState. For example,
     * an owner who also follows gets Owner, not Unfollow.
     */
    fun setSection(section: Section) {
        viewModelScope.launch {
            val sectionKeyValue = buildSectionKey(section)
            val account = FlipboardManager.instance.user

            // Emit section values
            this@MagazineInfoViewModel.magazineTarget.value = fetchMagazineTarget(section)
            this@MagazineInfoViewModel.sectionKey.value = sectionKeyValue
            title.emit(section.title ?: "")
            imageUrl.emit(section.imageUrl)
            description.emit(section.tocSection.description ?: "")

            // Local vals
            isOwner.value = section.isOwnedBy(account)
            isFollowing.value = section.isFollowing
            canFollow.value = section.isFollowable(account)

            // Cached state reads - update followState and inviteState
            followState.emit(resolveFollowState(isOwner.value, isFollowing.value, canFollow.value))
            updateCommentaries(section.commentaries ?: emptyList(), account.uid)
            inviteState.emit(resolveInviteState(isOwner.value, sectionKey.value, hasSelectedCommentary.value))

            author.value = buildAuthor(section)

            // Read the toggle state
            notificationsEnabled.value = coreMagazineRepository.areNotificationsEnabled(sectionKeyValue)

        }
    }

    fun trackMagazineView(
        activity: FlipboardActivity,
        section: Section
    ) {
        // Passes section.meta.magazineTarget directly, so the fallback lookup done by
        // fetchMagazineTarget does not apply here.
        SectionMagazineActions.trackMagazineView(
            activity,
            section,
            UsageEvent.MethodEventData.magazine_view,
            "magazine_view",
            section.meta.magazineTarget
        )
    }

    /**
     * Title is always overwritten, with an empty string if null, while image and description keep
     * their previous values when the magazine has none. isOwner is not recomputed and keeps the
     * value from setSection.
     */
    fun refreshMagazine() {
        viewModelScope.launch {
            val target = magazineTarget.value ?: return@launch
            val magazine = magazineRepository.getMagazine(target) ?: return@launch
            title.value = magazine.title ?: ""
            magazine.image?.getLargestAvailableUrl()?.let { imageUrl.emit(it) }
            magazine.description?.let { description.emit(it) }

            val account = FlipboardManager.instance.user
            updateCommentaries(magazineRepository.getCommentaries(target), account.uid)
            inviteState.emit(resolveInviteState(
                isOwner = isOwner.value,
                sectionKey = this@MagazineInfoViewModel.sectionKey.value,
                hasSelectedCommentary = hasSelectedCommentary.value
            ))
        }
    }

    /**
     * Follows as the signed-in account's uid.
     */
    fun followOwnMagazine(section: Section) {
        val userId = FlipboardManager.instance.user.uid
        followSection(section, userId)
    }

    /**
     * A null commentary or a null authorId makes this a no-op.
     */
    fun followCommentary(section: Section, commentary: Commentary?) {
        commentary?.authorId?.let {
            followSection(section, it)
        }
    }

    /**
     * Follows the magazine of [section] as [userId] (own account or a commentary owner)
     * and refreshes the magazine on success.
     * Use [followOwnMagazine] to follow your own magazine; use [followCommentary] to follow
     * another commentary.
     */
    private fun followSection(section: Section, userId: String) {
        // Without a resolved target nothing is requested. On failure no state changes.
        magazineTarget.value?.let { target ->
            section.followMagazine(
                target,
                userId,
                object : ServiceRequests.Callback<Map<String, Any>>() {
                    override fun onSuccess(result: Map<String, Any>?) {
                        this@MagazineInfoViewModel.refreshMagazine()
                    }

                    override fun onFailure(error: String?) {
                        // TODO: Show some error of some sort
                    }
                })
        }
    }

    /**
     * Nothing here updates isFollowing or the button states afterwards.
     */
    fun leaveMagazine(section: Section) {
        FlipboardManager.instance.user.unfollow(
            section,
            "magazine_view"
        )
    }

    /**
     * Passes the raw sectionId, without the "auth/" prefix that buildSectionKey adds.
     */
    fun subscribeToSection(section: Section) {
        FlipboardManager.instance.user.follow(
            section,
            true,
            true,
            "magazine_view",
            null,
            null,
            section.sectionId,
            null
        )
    }

    fun openEditMagazine(activity: FlipboardActivity, section: Section) {
        // Looks up meta.magazineTarget rather than the resolved magazineTarget. If the user has no
        // such magazine, no dialog opens.
        val magazine = FlipboardManager.instance.user.findMagazine(section.meta.magazineTarget)

        if (magazine != null) {
            EditMagazineDialog.create(
                section,
                magazine,
                UsageEvent.MethodEventData.magazine_view,
                "magazine_view"
            ) { _, resultCode: Int, _ ->
                if (resultCode == Activity.RESULT_OK) {
                    // Only an OK result triggers the reload, so a cancelled edit leaves the screen
                    // unchanged.
                    refreshMagazine()
                }
            }.show(activity.supportFragmentManager, "edit_magazine")
        }
    }

    fun openSectionSettings(
        flipboardActivity: FlipboardActivity,
        section: Section
    ) {
        val usageSrc = "magazine_view"
        SectionMagazineActions.openSectionSettings(
            flipboardActivity,
            section,
            null,
            usageSrc
        )
    }

    fun showSectionDialog(activity: FlipboardActivity, section: Section) {
        // Uses the same prefixed key that setSection stores, so the dialog and resolveInviteState
        // refer to the same invite.
        val sectionKey = buildSectionKey(section)

        GroupMagazineInvites.showInviteDialog(
            activity,
            section,
            sectionKey,
        ) {
            refreshMagazine()
        }
    }

    /**
     * The action the follow button offers. None means it offers no action.
     */
    enum class FollowState {
        Follow,
        Unfollow,
        Owner,
        None
    }

    /**
     * The action the invite button offers. Verify corresponds to a pending invite with a token.
     */
    enum class InviteState {
        InviteOthers,
        Leave,
        Verify,
        None
    }

    /**
     * The checks run in order and the first true one wins. For example, isOwner false, isFollowing
     * true and canFollow true gives Unfollow.
     */
    private fun resolveFollowState(
        isOwner: Boolean,
        isFollowing: Boolean,
        canFollow: Boolean
    ): FollowState {
        return when {
            isOwner -> FollowState.Owner
            isFollowing -> FollowState.Unfollow
            canFollow -> FollowState.Follow
            else -> FollowState.None
        }
    }

    private fun resolveInviteState(
        isOwner: Boolean,
        sectionKey: String?,
        hasSelectedCommentary: Boolean,
    ): InviteState {
        // With isOwner false, an invite holding a token and a selected commentary, the result is
        // Verify, not Leave.
        val invite = InviteManager.instance.find(sectionKey)

        // Ownership outranks a pending invite, and a pending invite outranks an existing
        // commentary. An invite without a token (an invalid one) counts as no invite.
        return when {
            isOwner -> InviteState.InviteOthers
            invite?.inviteToken != null -> InviteState.Verify
            hasSelectedCommentary -> InviteState.Leave
            else -> InviteState.None
        }
    }
}
