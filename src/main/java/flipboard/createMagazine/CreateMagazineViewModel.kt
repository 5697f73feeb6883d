/*
 * Holds the form state for creating a new magazine or editing an existing one, and sends the
 * result to the server. Title, description, privacy and progress live in Compose state so that UI
 * reading them through the getters recomposes; the other fields are plain properties the host
 * fills in through setters. save() picks the edit path when both a section and a magazine are set,
 * otherwise the create path. Both paths set the progress flag, call the flap API, report through
 * onComplete, tell an optional ResultListener with the stored request code, log a usage event with
 * status 1 or 0, and clear the progress flag when the stream ends. The host's setters must run
 * before save(), since both paths read these fields while the stream runs.
 */
package flipboard.createMagazine

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import app.ext.nullIfBlank
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import feed.FeedUtils
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.SectionMagazineActions
import flipboard.io.FavoritesManager
import flipboard.model.Magazine
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import app.rx.ActionCallback as ObserverAdapter

/**
 * The three lambdas supply the signed-in user's name and avatar, so the view model does not read
 * them directly.
 */
class CreateMagazineViewModel(
    private val currentUserName: () -> String,
    private val getAvatarUrl: () -> String?,
    private val getAvatarDrawable: (userId: String, size: Int) -> Drawable?
) : ViewModel() {

    private var addToHome: Boolean = false
    private var customTitle: String? = null
    private var customDescription: String? = null
    private var magazine: Magazine? = null
    private var section: Section? = null
    private var eventData: UsageEvent.MethodEventData? = null
    private var requestCode: Int = 0
    private var listener: FlipboardActivity.ResultListener? = null

    /**
     * Read once at construction, so a later avatar change does not show here until a new view
     * model is made.
     */
    private val defaultAvatarUrl = getAvatarUrl()

    /**
     * Separate from titleState and descriptionState; the save paths read only the text field
     * states.
     */
    private var title: String? = null
    private var description: String? = null

    /**
     * Starts empty with the cursor at position 0; onCleared resets to the same value.
     */
    private val titleState = mutableStateOf(TextFieldValue("", TextRange(0)))
    private val descriptionState = mutableStateOf(TextFieldValue("", TextRange(0)))
    private val privateState = mutableStateOf(false)
    private val inProgress = mutableStateOf(false)

    // Another author's avatar when editing someone else's magazine, otherwise the current user's.
    val authorAvatarUrl: String?
        get() {
            val magazine = magazine
            return if (magazine != null && magazine.author?.userid != FlipboardManager.instance.user.uid) {
                magazine.author.authorImage.getSmallestAvailableUrl()
            } else {
                defaultAvatarUrl
            }
        }

    /**
     * Uses the same ownership test as authorAvatarUrl. Another author's missing display name gives
     * "". The current user's name gets a " (You)" suffix unless isMentionPickerItem is false.
     */
    fun getAuthorDisplayName(isMentionPickerItem: Boolean = true): String {
        val magazine = magazine?.takeIf {
            it.author?.userid != FlipboardManager.instance.user.uid
        }
        return if (magazine != null) {
            magazine.author.authorDisplayName ?: ""
        } else {
            val name = currentUserName()
            if (isMentionPickerItem) {
                "$name (You)"
            } else {
                name
            }
        }
    }

    fun isInProgress(): Boolean = inProgress.value

    fun getTitleState(): TextFieldValue = titleState.value

    fun getDescriptionValue(): TextFieldValue = descriptionState.value

    fun isAddToHome(): Boolean = addToHome

    fun isPrivate(): Boolean = privateState.value

    fun getTitle(): String? = title

    fun getDescription(): String? = description

    fun getCustomDescription(): String? = customDescription

    fun getRequestCode(): Int = requestCode

    fun getListener(): FlipboardActivity.ResultListener? = listener

    fun setTitle(value: String?) {
        title = value
    }

    fun setDescription(value: String?) {
        description = value
    }

    fun setTitleState(value: TextFieldValue) {
        titleState.value = value
    }

    fun setDescriptionState(value: TextFieldValue) {
        descriptionState.value = value
    }

    fun setAddToHome(value: Boolean) {
        addToHome = value
    }

    fun setPrivate(value: Boolean) {
        privateState.value = value
    }

    fun setInProgress(value: Boolean) {
        inProgress.value = value
    }

    fun setMagazine(value: Magazine?) {
        magazine = value
    }

    fun setSection(value: Section?) {
        section = value
    }

    fun setEventData(value: UsageEvent.MethodEventData?) {
        eventData = value
    }

    fun setRequestCode(value: Int) {
        requestCode = value
    }

    fun setListener(value: FlipboardActivity.ResultListener?) {
        listener = value
    }

    fun setCustomTitle(value: String?) {
        customTitle = value
    }

    fun setCustomDescription(value: String?) {
        customDescription = value
    }

    /**
     * A magazine set without a section still goes down the create path.
     */
    fun save(onComplete: (Magazine?, Throwable?) -> Unit) {
        val section = section
        val magazine = magazine
        if (section != null && magazine != null) {
            updateMagazine(section, magazine, onComplete)
        } else {
            createMagazine(onComplete)
        }
    }

    private fun createMagazine(onComplete: (Magazine?, Throwable?) -> Unit) {
        setInProgress(true)
        val visibility = if (isPrivate()) MagazineVisibility.privateMagazine else MagazineVisibility.publicMagazine
        // A blank description is sent as null, while the title text is sent unchanged.
        FlipboardManager.instance.flapClient.api.createMagazine(getTitleState().text,
            getDescriptionValue().text.nullIfBlank(), visibility.key).observeOnMainThread().map {
            // A response without a magazine becomes a stream error, so it reaches doOnError below
            // rather than doOnNext.
            it.magazine ?: throw java.lang.IllegalArgumentException("Server sent a null magazine")
        }.flatMap { magazine ->
            FlipboardManager.instance.user.addMagazine(magazine)
            // The favorite's private flag comes from the visibility in the server's reply, not
            // from the local toggle. A null remoteid throws inside flatMap and also ends in
            // doOnError.
            if (isAddToHome()) {
                FavoritesManager.addFavorite(
                    Section(
                        magazine.remoteid!!,
                        "magazine",
                        magazine.title,
                        "flipboard",
                        null,
                        magazine.magazineVisibility == MagazineVisibility.privateMagazine
                    ), "magazine_creation"
                ).map {
                    // Maps the favorite result back to the magazine, so later steps see one type
                    // on both branches.
                    magazine
                }
            } else {
                Observable.just(magazine)
            }
        }.subscribeOnIo().doOnError {
            // Failure is logged with status 0 and no length, id or title, because no magazine
            // exists.
            onComplete(null, it)
            SectionMagazineActions.logMagazineCreate(visibility, 0, getCustomDescription(), null)
        }.doOnNext { magazine ->
            getListener()?.let {
                val resultIntent = Intent()
                resultIntent.putExtra("magazine_id", magazine.remoteid)
                resultIntent.putExtra("add_to_home", isAddToHome())
                it.onResult(getRequestCode(), Activity.RESULT_OK, resultIntent)
            }
            onComplete(magazine, null)

            SectionMagazineActions.logMagazineCreate(
                visibility, 1,
                getCustomDescription(), magazine.description?.length,
                FeedUtils.encodeId(magazine.remoteid), magazine.title
            )
        }.doFinally {
            // Runs after both success and error, so the progress flag cannot stay set.
            setInProgress(false)
        }.subscribe(ObserverAdapter())
    }

    private fun updateMagazine(
        section: Section,
        magazine: Magazine,
        onComplete: (Magazine?, Throwable?) -> Unit
    ) {
        setInProgress(true)
        val title = getTitleState().text
        val description = getDescriptionValue().text

        // Compares raw text. For example, a magazine with a null description and an empty
        // description field counts as edited, because "" differs from null.
        val isEdited = title != magazine.title || description != magazine.description

        val visibility = if (isPrivate()) MagazineVisibility.privateMagazine else MagazineVisibility.publicMagazine
        val isVisibilityChanged = (visibility != magazine.magazineVisibility)
        FlipboardManager.instance.flapClient.api.editMagazine(magazine.magazineTarget, visibility.key, title, description,
            magazine.magazineContributorsCanInviteOthers).observeOnMainThread().subscribeOnIo()
            .doOnNext {
                // A reply with success false is not an Rx error, so it is turned into a
                // RuntimeException here. The magazine object is changed only on success, then
                // stored on the user, and its section feed is refreshed.
                if (it.success) {
                    magazine.title = title
                    magazine.description = description
                    magazine.magazineVisibility = visibility
                    FlipboardManager.instance.user.updateMagazine(magazine)
                    FeedUpdater.updateSection(section, true, false)
                    logEditEvents(section, 1, isEdited, isVisibilityChanged)
                    val resultIntent = Intent()
                    resultIntent.putExtra("magazine_id", magazine.remoteid)
                    // Unlike the create path, the result carries only the magazine id.
                    getListener()?.onResult(getRequestCode(), Activity.RESULT_OK, resultIntent)
                    onComplete(magazine, null)
                } else {
                    logEditEvents(section, 0, isEdited, isVisibilityChanged)
                    onComplete(null, RuntimeException("Magazine Update Failed"))
                }
            }.doOnError {
                // Covers network and parse errors, which skip the success check above.
                logEditEvents(section, 0, isEdited, isVisibilityChanged)
                onComplete(null, it)
            }.doFinally {
                setInProgress(false)
            }.subscribe(ObserverAdapter())
    }

    // status is 1 on success and 0 on failure
    private fun logEditEvents(section: Section, status: Int, isEdited: Boolean, isVisibilityChanged: Boolean) {
        // One save can log two events, one for each kind of change, or none when nothing changed.
        if (isEdited) {
            SectionMagazineActions.logMagazineEdit(
                section, UsageEvent.EventDataType.edit_title_description,
                eventData, getCustomDescription() ?: "", status)
        }
        if (isVisibilityChanged) {
            SectionMagazineActions.logMagazineEdit(
                section, UsageEvent.EventDataType.edit_privacy,
                eventData, getCustomDescription() ?: "", status)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Only the Compose state is reset; addToHome, magazine, section and listener keep their
        // values.
        setTitleState(TextFieldValue("", TextRange(0)))
        setDescriptionState(TextFieldValue("", TextRange(0)))
        setPrivate(false)
    }
}
