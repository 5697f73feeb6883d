package com.flipboard.flip_compose.viewmodel

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.action.ActionType
import app.evnoren.FlapService
import app.feed.items.MentionEditor
import com.flipboard.data.models.Magazine
import com.flipboard.data.models.MentionLink
import json.JsonProvider
import network.ApiResult
import flipboard.service.FlipboardManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import zentafen.dialog.FlipComposeListener

/**
 * State of the flip dialog: the step shown, the content being flipped ([status]: nothing, a photo,
 * a website, or the item opened the dialog with), the caption, and the magazines to flip into.
 * Photos are uploaded and flips posted through [uploader].
 */
internal class ZentaFenViewModel(private val uploader: FlapService) : ViewModel() {

    enum class FlipComposeStep { SelectMagazines, SelectContent, AddCaption, SelectUrl }

    val step = MutableStateFlow(FlipComposeStep.SelectMagazines)
    val isLoading = MutableStateFlow(false)
    val status = MutableStateFlow<ActionType>(ActionType.Dismiss)

    /** The caption kept by the caption step. */
    var caption = MentionEditor()
        private set
    var hasContent = false
        private set
    /** The dialog was opened on an item that is already in a feed, which is flipped again. */
    var isReflipEnabled = false
        private set
    var imageUri: Uri? = null
        private set

    val hasImage: Boolean
        get() = status.value is ActionType.ImageAction

    /** Uploads go to the user's account, so they need a signed-in user. */
    val isImageUploadEnabled: Boolean
        get() = FlipboardManager.instance.user.isLoggedIn()

    private var text = ""
    private var magazineIds: List<String> = emptyList()
    private var listener: FlipComposeListener? = null

    // What is flipped: the link (an article, website or uploaded photo) and, for an item already
    // in a feed, its id and service.
    private var contentUrl: String? = null
    private var itemSocialId: String? = null
    private var itemService: String? = null

    fun setFlipComposeListener(listener: FlipComposeListener) {
        this.listener = listener
    }

    fun setHasContent(hasContent: Boolean) {
        this.hasContent = hasContent
    }

    fun setText(text: String) {
        this.text = text
    }

    fun setImageUri(uri: Uri?) {
        imageUri = uri
    }

    /** No upload or flip is in flight, so the user may submit or leave. */
    fun isSubmitEnabled(): Boolean = !isLoading.value

    fun userName(): String {
        val account = FlipboardManager.instance.user.getAccount("flipboard")
        return account?.name ?: account?.screenname ?: ""
    }

    fun userAvatarUrl(): String? =
        FlipboardManager.instance.user.getAccount("flipboard")?.profileImage?.getSmallestAvailableUrl()

    fun isCameraAvailable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /** A new entry in the gallery for the camera to write to, or null when none can be made. */
    fun createImageUri(context: Context): Uri? = runCatching {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "flip_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }.getOrNull()

    fun selectSingleMagazine(magazineId: String?) {
        magazineIds = listOfNotNull(magazineId)
        // A chosen magazine without content goes straight to writing the flip.
        step.value = if (magazineId != null && !hasContent) FlipComposeStep.SelectContent else FlipComposeStep.SelectMagazines
    }

    fun setMagazineIds(ids: List<String>) {
        magazineIds = ids
        if (!hasContent) step.value = FlipComposeStep.SelectContent
    }

    /** Leaves the magazine list for the caption step. */
    fun closeCreateMagazine() {
        step.value = FlipComposeStep.AddCaption
    }

    /** Keeps [snapshot] as the caption and goes back to the magazines. */
    fun setCaption(snapshot: MentionEditor) {
        caption = snapshot
        step.value = FlipComposeStep.SelectMagazines
    }

    fun resetCaption() {
        caption = MentionEditor()
    }

    fun onAddFromLinkClicked() {
        step.value = FlipComposeStep.SelectUrl
    }

    fun onWebsiteSelectionComplete(url: String) {
        contentUrl = url
        status.value = ActionType.OpenDomain(Uri.parse(url).host ?: url)
        step.value = FlipComposeStep.SelectContent
    }

    /** Drops the attached content. */
    fun clearStatus() {
        status.value = ActionType.Dismiss
        contentUrl = null
        itemSocialId = null
        itemService = null
    }

    fun stepBack() {
        step.value = when (step.value) {
            FlipComposeStep.SelectUrl, FlipComposeStep.AddCaption ->
                if (hasContent) FlipComposeStep.SelectMagazines else FlipComposeStep.SelectContent
            else -> FlipComposeStep.SelectMagazines
        }
    }

    /** The item the dialog was opened on: an article, or a status post with its own text. */
    fun existingArticleSelected(
        link: String, thumbnail: String?, title: String?, flipAttributionAvatar: String?,
        flipAttributionName: String?, itemAttributionName: String?, fromSectionId: String?, itemType: String?,
        itemText: String?, itemSocialId: String?, itemService: String?, dateCreated: Long,
    ) {
        isReflipEnabled = true
        contentUrl = link
        this.itemSocialId = itemSocialId
        this.itemService = itemService
        status.value = if (itemType == "status" && !itemText.isNullOrEmpty()) {
            ActionType.ToggleAction(link, itemText, true, flipAttributionName, itemAttributionName,
                thumbnail, itemSocialId, fromSectionId, dateCreated)
        } else {
            ActionType.ChoiceAction(link, title, flipAttributionName, itemAttributionName, thumbnail,
                flipAttributionAvatar, itemSocialId, fromSectionId, dateCreated)
        }
    }

    /**
     * Uploads the photo at [uri] and attaches it. With [replace] the photo is the camera's own
     * gallery entry, which is removed once read.
     */
    fun uploadImage(context: Context, uri: Uri, replace: Boolean, onComplete: (Throwable?) -> Unit) {
        val resolver = context.contentResolver
        viewModelScope.launch {
            isLoading.value = true
            try {
                val bytes = withContext(Dispatchers.IO) {
                    resolver.openInputStream(uri)!!.use { it.readBytes() }.also {
                        if (replace) resolver.delete(uri, null, null)
                    }
                }
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw IllegalArgumentException("Not an image: $uri")
                val reserved = uploader.reserveUrl().bodyOrThrow().result
                    ?: throw IllegalStateException("No upload address")
                val body = bytes.toRequestBody((resolver.getType(uri) ?: "image/jpeg").toMediaTypeOrNull())
                val imageUrl = uploader.getImageUrl(bitmap.width, bitmap.height, reserved, body).bodyOrThrow().result
                    ?: throw IllegalStateException("No image address")
                contentUrl = imageUrl
                status.value = ActionType.ImageAction(imageUrl, BitmapDrawable(context.resources, bitmap))
                onComplete(null)
            } catch (e: Exception) {
                onComplete(e)
            } finally {
                isLoading.value = false
            }
        }
    }

    /**
     * Flips the content with [captionText] into the magazines set on this model (they are set at
     * once, while the picker publishes its selection later), or the [selected] ones when none are
     * set. [magazines] (with [primary]) hold what each target needs; [links] are the caption's
     * mentions.
     */
    fun submitFlip(
        primary: Magazine?, captionText: String, selected: List<String>, magazines: List<Magazine>,
        createdNew: Boolean = false, links: List<MentionLink> = emptyList(), onComplete: (Throwable?) -> Unit,
    ) {
        val targets = magazineIds.ifEmpty { selected }
        val known = listOfNotNull(primary) + magazines
        viewModelScope.launch {
            isLoading.value = true
            try {
                val uid = FlipboardManager.instance.user.uid
                val posted = targets.map { id ->
                    val magazine = known.firstOrNull { it.id == id } ?: throw IllegalStateException("Unknown magazine $id")
                    uploader.shareWithComment(
                        captionText, itemSocialId ?: "", magazine.sourceFeedId, contentUrl ?: "",
                        itemService ?: magazine.service, uid, magazine.feedOwnerId,
                        links.map { JsonProvider.json.encodeToString(MentionLink.serializer(), it) }
                    ).bodyOrThrow()
                    magazine
                }
                listener?.onMagazinesPosted(posted, createdNew, posted.size)
                onComplete(null)
            } catch (e: Exception) {
                onComplete(e)
            } finally {
                isLoading.value = false
            }
        }
    }

    /** Flips into the magazine just created, once [refresh] lists it. */
    fun submitFlipToNewMagazine(
        magazineId: String?, captionText: String, refresh: suspend () -> List<Magazine>,
        links: List<MentionLink>, onComplete: (Throwable?) -> Unit,
    ) {
        if (magazineId == null) {
            onComplete(IllegalStateException("No magazine was created"))
            return
        }
        viewModelScope.launch {
            val magazines = try {
                refresh()
            } catch (e: Exception) {
                onComplete(e)
                return@launch
            }
            magazineIds = listOf(magazineId)
            submitFlip(null, captionText, listOf(magazineId), magazines, true, links, onComplete)
        }
    }

    /** Asks the opening screen to create a magazine. */
    fun createMagazine(onCreated: (String?) -> Unit) {
        listener?.onCreateMagazine(onCreated) ?: onCreated(null)
    }

    /** The dialog closed: back to the start, with nothing attached. */
    fun cancelCreate() {
        clearStatus()
        resetCaption()
        text = ""
        imageUri = null
        isReflipEnabled = false
        hasContent = false
        step.value = FlipComposeStep.SelectMagazines
    }

    private fun <S> ApiResult<S>.bodyOrThrow(): S = when (this) {
        is ApiResult.Success -> value
        else -> throw IllegalStateException("Request failed: $this")
    }
}
