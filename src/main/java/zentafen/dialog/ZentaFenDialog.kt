/*
 * A dialog fragment that walks the user through building a flip: writing content or a caption,
 * adding a link, choosing magazines, and then submitting. The dialogContent lambda reads the step
 * and loading flows from ZentaFenViewModel and shows one screen per step. When the item has
 * content and reflip is enabled it stacks AnimatedVisibility blocks; otherwise it uses a
 * Crossfade. Screen callbacks write into three view models: ZentaFenViewModel for the flip,
 * MentionsViewModel for caption text and mentions, and MagazinePickerViewModel for the magazine
 * choice. onCreate seeds these view models from the listener and the bundle arguments, and every
 * submit or upload failure goes through showConnectivityError.
 */
package zentafen.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.fragment.app.viewModels
import com.flipboard.flip_compose.viewmodel.ZentaFenViewModel
import com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel
import com.flipboard.mentions.MentionsViewModel
import flip.compose.ui.ZentaFenUrlScreen
import flip.compose.ui.SelectMagazinesScreen
import flip.compose.ui.ZentaFenContentScreen
import timeutil.showKeyboard
import resources.R
import app.ext.hideSoftInput
import androidx.appcompat.widget.AppCompatEditText
import coil.Coil
import coil.ImageLoader

/**
 * Hosts the flip-creation steps. flipComposeListener reaches this instance only through the constructor;
 * it is not written into the arguments bundle.
 */
class ZentaFenDialog(private val flipComposeListener: FlipComposeListener? = null) : BaseFlipDialog() {
    /**
     * Each view model is scoped to this fragment through viewModels(), so it outlives
     * configuration changes together with the fragment and is not shared with the activity.
     */
    private val zentaFenViewModel: ZentaFenViewModel by viewModels()
    private val mentionsViewModel: MentionsViewModel by viewModels()
    private val magazinePickerViewModel: MagazinePickerViewModel by viewModels()

    /**
     * hasImage and isReflipEnabled are wrapped in remember without a key, so they are read once
     * and later changes do not switch the layout. hasContent is read again each time this lambda
     * recomposes.
     */
    private val dialogContent: @Composable () -> Unit = {
        val step by zentaFenViewModel.step.collectAsState()
        val isLoading by zentaFenViewModel.isLoading.collectAsState()

        val hasImage = remember { zentaFenViewModel.hasImage }
        val isReflipEnabled = remember { zentaFenViewModel.isReflipEnabled }
        val hasContent = zentaFenViewModel.hasContent
        if (hasContent && isReflipEnabled) {
            // In this branch all three screens stay in the composition side by side, each visible
            // only for its own step. A step change fades one block out while the next fades in,
            // both over 600 ms.
            AnimatedVisibility(
                visible = step == ZentaFenViewModel.FlipComposeStep.SelectMagazines,
                enter = fadeIn(tween(600)),
                exit = fadeOut(tween(600)),
            ) {
                // hasContent is always true in this branch, so picking a magazine here submits the
                // flip at once.
                SelectMagazine(hasContent, ::handleOnBackPressed)
            }

            // The caption step slides in from below, the content step only fades
            AnimatedVisibility(
                visible = step == ZentaFenViewModel.FlipComposeStep.SelectContent
                    || step == ZentaFenViewModel.FlipComposeStep.AddCaption,
                enter = if (step == ZentaFenViewModel.FlipComposeStep.SelectContent) {
                    // The enter branch is picked from the step at recomposition time. Entering
                    // from SelectMagazines or SelectUrl into SelectContent only fades, while
                    // entering into AddCaption also slides.
                    fadeIn(tween(600))
                } else {
                    // The offset lambda returns the full height, so the screen starts one whole
                    // height below its place and slides up.
                    slideInVertically(tween(600)) { it } + fadeIn(tween(600))
                },
                exit = if (step == ZentaFenViewModel.FlipComposeStep.SelectContent) {
                    // The exit is also chosen from the new step, which by then is neither of the
                    // two. Moving between SelectContent and AddCaption keeps this block visible
                    // and plays no exit at all.
                    fadeOut(tween(600))
                } else {
                    slideOutVertically(tween(600)) { it } + fadeOut(tween(600))
                },
            ) {
                // isStart is true only on the AddCaption step, and isRoomy is the inverse of
                // hasImage.
                SelectFlipContent(
                    step == ZentaFenViewModel.FlipComposeStep.AddCaption,
                    !hasImage,
                    isLoading
                ) {
                    // The keyboard is hidden first so it does not stay over the screen that the
                    // back press leads to.
                    editText?.hideSoftInput()
                    handleOnBackPressed()
                }
            }

            AnimatedVisibility(
                visible = step == ZentaFenViewModel.FlipComposeStep.SelectUrl,
                enter = fadeIn(tween(600)),
                exit = fadeOut(tween(600)),
            ) {
                SelectUrlContent(::handleOnBackPressed)
            }
        } else {
            // Without reflip, whole screens are swapped by step. AddCaption and any other step
            // render nothing in this branch.
            Crossfade(targetState = step, animationSpec = tween(600)) { screen ->
                when (screen) {
                    ZentaFenViewModel.FlipComposeStep.SelectMagazines -> {
                        SelectMagazine(hasContent, ::handleOnBackPressed)
                    }
                    ZentaFenViewModel.FlipComposeStep.SelectContent -> {
                        // isStart is always false here, so the submit callback in
                        // SelectFlipContent posts the flip instead of storing a caption.
                        SelectFlipContent(false, !hasImage, isLoading) {
                            editText?.hideSoftInput()
                            handleOnBackPressed()
                        }
                    }
                    ZentaFenViewModel.FlipComposeStep.SelectUrl -> {
                        SelectUrlContent(::handleOnBackPressed)
                    }
                    ZentaFenViewModel.FlipComposeStep.AddCaption -> {}
                    else -> {}
                }
            }
        }
    }

    /**
     * Returns the stored lambda, so every call hands back the same composable instance.
     */
    override fun getDialogContentFunction(): @Composable () -> Unit = dialogContent

    /**
     * Always returns true, so the press counts as handled even when nothing changes. On AddCaption
     * the mentions editor is first restored from the caption held in ZentaFenViewModel.
     */
    override fun handleOnBackPressed(): Boolean {
        if (zentaFenViewModel.step.value == ZentaFenViewModel.FlipComposeStep.AddCaption) {
            mentionsViewModel.restoreEditor(zentaFenViewModel.caption)
        }
        // The dialog closes only when submit is enabled; otherwise the back press does nothing
        // else here. The link and caption steps go back one screen instead of closing.
        if (zentaFenViewModel.isSubmitEnabled()) {
            when (zentaFenViewModel.step.value) {
                ZentaFenViewModel.FlipComposeStep.SelectUrl,
                ZentaFenViewModel.FlipComposeStep.AddCaption -> zentaFenViewModel.stepBack()
                else -> {
                    // Both the dismiss and the cancel run only while isSubmitEnabled() is true and
                    // the step is neither SelectUrl nor AddCaption.
                    dismiss()
                    zentaFenViewModel.cancelCreate()
                }
            }
        }
        return true
    }

    /**
     * Renders the content or caption screen. With isStart true (the AddCaption step) the submit
     * callback stores the caption. With isStart false it posts the flip through submitFlip.
     */
    @Composable
    fun SelectFlipContent(isStart: Boolean, isRoomy: Boolean, isLoading: Boolean, onBackPressed: () -> Unit) {
        val status by zentaFenViewModel.status.collectAsState()
        val mentions by mentionsViewModel.mentionSuggestions.collectAsState(emptyList())
        // The field re-reads the editor only when handed a new source: a new one each time the
        // mentions in the text change, so a chosen mention shows as a chip.
        val currentMentions = mentionsViewModel.currentMentions.collectAsState(emptyList()).value
        // The remembered value is a lambda rather than the text itself, so the screen gets the
        // editor's current value each time it calls it.
        val editor = remember(currentMentions) { { mentionsViewModel.commentText() } }
        ZentaFenContentScreen(
            status,
            isStart,
            zentaFenViewModel.isImageUploadEnabled,
            zentaFenViewModel.isCameraAvailable(requireContext()),
            zentaFenViewModel.userName(),
            zentaFenViewModel.userAvatarUrl(),
            mentions,
            imageLoader,
            isRoomy,
            isLoading,
            editor,
            { editText ->
                this.editText = editText
                // The field is kept for later use by the '@' button, the back callbacks and the
                // caption submit; all of them reach it through safe calls.
                this.editText?.showKeyboard()
            },
            { mentionsViewModel.onMentionUpdated(it) },
            { _ ->
                zentaFenViewModel.setText(mentionsViewModel.commentText().text.trim())
            },
            { mention -> mentionsViewModel.addMention(mention) },
            {
                // Appends an '@' to start a mention and moves the cursor behind it
                editText?.setText("${editText?.text?.toString()}@")
                // setText alone does not leave the cursor at the end, so the selection is moved
                // there. For example, "hi" becomes "hi@" and the selection is set to 3.
                editText?.setSelection(editText?.text?.length ?: 0)
                editText?.showKeyboard()
            },
            ::startGalleryAction,
            ::startCameraAction,
            zentaFenViewModel::onAddFromLinkClicked,
            onBackPressed,
            zentaFenViewModel::clearStatus,
            {
                // The post uses the picker's current magazine, ids and sorted matches, the plain
                // caption text, and its mention links. On success the dialog closes with
                // dismissAllowingStateLoss, which also works if the state has already been saved.
                // On error a toast is shown.
                if (!isStart) {
                    zentaFenViewModel.submitFlip(
                        magazinePickerViewModel.selectedMagazine.value,
                        mentionsViewModel.commentText().getPlainText(),
                        magazinePickerViewModel.selectedMagazineIds.value,
                        magazinePickerViewModel.sortedMatches.value,
                        links = mentionsViewModel.commentText().toMentionLinks()
                    ) { error ->
                        if (error != null) {
                            showConnectivityError()
                        } else {
                            dismissAllowingStateLoss()
                            zentaFenViewModel.cancelCreate()
                        }
                    }
                } else {
                    // In the caption step the text is saved as the caption. A caption that is
                    // empty or only whitespace, such as "  ", makes isBlank() true; then the
                    // input, the text and the caption are all cleared so no blank caption is kept.
                    editText?.hideSoftInput()
                    zentaFenViewModel.setCaption(mentionsViewModel.commentText().copy())
                    if (mentionsViewModel.commentText().getPlainText().isBlank()) {
                        mentionsViewModel.clearInput()
                        zentaFenViewModel.setText("")
                        zentaFenViewModel.resetCaption()
                    }
                }
            }
        )
    }

    /**
     * Renders the magazine picker from the picker's flows. With hasContent, picking an existing
     * magazine or creating a new one posts the flip right away. Without it, these actions only
     * record the choice.
     */
    @Composable
    fun SelectMagazine(hasContent: Boolean, onBackPressed: () -> Unit) {
        val magazineIds by magazinePickerViewModel.selectedMagazineIds.collectAsState()
        val recentMagazines by magazinePickerViewModel.recentMatches.collectAsState()
        val myMagazines by magazinePickerViewModel.myMagazineMatches.collectAsState()
        val contributorMagazines by magazinePickerViewModel.contributorMagazineMatches.collectAsState()
        val allMagazines by magazinePickerViewModel.sortedMatches.collectAsState()
        val caption = zentaFenViewModel.caption

        SelectMagazinesScreen(
            magazineIds,
            recentMagazines,
            myMagazines,
            contributorMagazines,
            hasContent,
            allMagazines,
            zentaFenViewModel.userName(),
            zentaFenViewModel.userAvatarUrl(),
            caption,
            magazinePickerViewModel::onSearchChanged,
            { selectedMagazineId ->
                magazinePickerViewModel.selectMagazine(selectedMagazineId)
                // Each pick replaces the view model's ids with just the picked one; with hasContent
                // the flip is submitted right away.
                zentaFenViewModel.setMagazineIds(listOf(selectedMagazineId))
                if (hasContent) {
                    // Each of the three submit paths in this class handles its result the same
                    // way: show an error toast on failure, or dismiss and cancel the create flow
                    // on success.
                    zentaFenViewModel.submitFlip(
                        magazinePickerViewModel.selectedMagazine.value,
                        mentionsViewModel.commentText().getPlainText(),
                        magazinePickerViewModel.selectedMagazineIds.value,
                        magazinePickerViewModel.sortedMatches.value,
                        links = mentionsViewModel.commentText().toMentionLinks()
                    ) { error ->
                        if (error != null) {
                            showConnectivityError()
                        } else {
                            dismissAllowingStateLoss()
                            zentaFenViewModel.cancelCreate()
                        }
                    }
                }
            },
            {
                // magazineId may be null; selectMagazine still gets it, but the ids are set
                // only for a non-null id.
                zentaFenViewModel.createMagazine { magazineId ->
                    if (!hasContent) {
                        // The create callback runs only after createMagazine reports back, and in
                        // this branch nothing is submitted.
                        magazinePickerViewModel.selectMagazine(magazineId)
                        if (magazineId != null) {
                            zentaFenViewModel.setMagazineIds(listOf(magazineId))
                        }
                    } else {
                        // Posts to the freshly created id. updateAndGetMagazines is handed over as
                        // a function reference so the view model can call it itself.
                        zentaFenViewModel.submitFlipToNewMagazine(
                            magazineId,
                            mentionsViewModel.commentText().getPlainText(),
                            magazinePickerViewModel::updateAndGetMagazines,
                            mentionsViewModel.commentText().toMentionLinks()
                        ) { error ->
                            if (error != null) {
                                showConnectivityError()
                            } else {
                                dismissAllowingStateLoss()
                                zentaFenViewModel.cancelCreate()
                            }
                        }
                    }
                }
            },
            { zentaFenViewModel.closeCreateMagazine() },
            {
                // This resets the same three pieces as a blank caption does in SelectFlipContent:
                // the mentions input, the plain text and the stored caption.
                mentionsViewModel.clearInput()
                zentaFenViewModel.setText("")
                zentaFenViewModel.resetCaption()
            },
            onBackPressed,
            {
                // Writes back the ids collected at the last recomposition, so ZentaFenViewModel
                // gets the picker's selection as this screen last saw it.
                zentaFenViewModel.setMagazineIds(magazineIds)
            }
        )
    }

    @Composable
    fun SelectUrlContent(onBackPressed: () -> Unit) {
        ZentaFenUrlScreen(
            zentaFenViewModel::onWebsiteSelectionComplete,
            onBackPressed
        )
    }

    /**
     * replace is true only on the camera path. A non-null result from the upload callback counts
     * as a failure and shows the connectivity toast.
     */
    private fun loadImage(uri: Uri, replace: Boolean = false) {
        zentaFenViewModel.uploadImage(requireContext(), uri, replace) {
            it?.let {
                showConnectivityError()
            }
        }
    }

    /**
     * The lint check for the network-state permission is suppressed for the activeNetworkInfo call
     * below.
     */
    @SuppressLint("MissingPermission")
    private fun showConnectivityError() {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Check if there's an active network connection
        val activeNetwork = connectivityManager.activeNetworkInfo
        // A connected network means the failure came from elsewhere, so the generic error is
        // shown. No active network, or one that is not connected, shows the no-connection message.
        val isConnected = activeNetwork != null && activeNetwork.isConnected
        Toast.makeText(
            requireContext(),
            if (isConnected) requireContext().getString(R.string.error_generic)
            else requireContext().getString(R.string.error_no_connection),
            Toast.LENGTH_LONG
        ).show()
        // With content, the failure also moves the view model back one step.
        if (zentaFenViewModel.hasContent) {
            zentaFenViewModel.stepBack()
        }
    }

    /**
     * The camera writes into the URI stored in the view model before launch. On success that URI
     * is uploaded as a replacement and then cleared. On cancel or failure only the status is
     * cleared.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess) {
            zentaFenViewModel.imageUri?.let { image ->
                loadImage(image, true)
                zentaFenViewModel.setImageUri(null)
            }
        } else {
            zentaFenViewModel.clearStatus()
        }
    }

    /**
     * GetContent yields null when the user backs out of the picker, and then nothing is uploaded.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { image ->
        image?.let { loadImage(it) }
    }

    /**
     * When createImageUri returns null the camera is not launched. Otherwise the URI is stored in
     * the view model before launch so the result callback can find it.
     */
    private fun startCameraAction() {
        zentaFenViewModel.createImageUri(requireContext())?.let { uri ->
            zentaFenViewModel.setImageUri(uri)
            cameraLauncher.launch(uri)
        }
    }

    private fun startGalleryAction() {
        // The MIME filter limits the picker to images of any type.
        galleryLauncher.launch("image/*")
    }

    /**
     * A referenceLink argument marks the flip as having content. An http or https link is treated
     * as an existing article and gets the item fields from the bundle. Any other string is parsed
     * as a local image URI and uploaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment rebuilt by the system comes through the no-argument constructor, so the
        // listener is null and setFlipComposeListener is not called again.
        if (this.flipComposeListener != null) {
            zentaFenViewModel.setFlipComposeListener(this.flipComposeListener)
        }
        // Retrieve the arguments
        val args = arguments
        args?.getString("referenceLink")?.let { referenceLink ->
            zentaFenViewModel.setHasContent(true)
            if (!URLUtil.isNetworkUrl(referenceLink)) {
                val imageUri = Uri.parse(referenceLink)
                loadImage(imageUri)
            } else {
                zentaFenViewModel.existingArticleSelected(
                    referenceLink,
                    arguments?.getString("itemThumbnail"),
                    arguments?.getString("itemTitle"),
                    arguments?.getString("flipAttributionAvatar"),
                    arguments?.getString("flipAttributionName"),
                    arguments?.getString("itemAttributionName"),
                    arguments?.getString("fromSectionId"),
                    arguments?.getString("itemType"),
                    arguments?.getString("itemText"),
                    arguments?.getString("itemSocialId"),
                    arguments?.getString("itemService"),
                    arguments?.getLong("dateCreated") ?: Long.MIN_VALUE
                )
            }
        }
        // Runs whether or not a reference link exists. Both view models get the same id, which may
        // be null.
        magazinePickerViewModel.selectMagazine(arguments?.getString("selectedMagazineId"))
        zentaFenViewModel.selectSingleMagazine(arguments?.getString("selectedMagazineId"))
    }

    /**
     * Set by the content screen once its field is ready, and null until then.
     */
    var editText: AppCompatEditText? = null

    /**
     * The app's image loader, for the avatars in mention chips.
     */
    val imageLoader: ImageLoader by lazy { Coil.imageLoader(requireContext()) }

    companion object {
        /**
         * Passes no reference link, so onCreate never calls setHasContent and keeps only the
         * magazine selection.
         */
        fun create(selectedMagazineId: String?, flipComposeListener: FlipComposeListener?): ZentaFenDialog {
            return createWithArgs(null, flipComposeListener, selectedMagazineId)
        }

        /**
         * Every key is written even when its value is null. The listener goes only to the
         * constructor, while everything else goes into the bundle that onCreate reads.
         */
        fun createWithArgs(referenceLink: String?,
                           flipComposeListener: FlipComposeListener?,
                           selectedMagazineId: String? = null,
                           itemThumbnail: String? = null,
                           itemTitle: String? = null,
                           flipAttributionAvatar: String? = null,
                           flipAttributionName: String? = null,
                           itemAttributionName: String? = null,
                           fromSectionId: String? = null,
                           itemType: String? = null,
                           itemText: String? = null,
                           itemSocialId: String? = null,
                           itemService: String? = null,
                           dateCreated: Long = Long.MIN_VALUE

        ): ZentaFenDialog {
            val dialog = ZentaFenDialog(flipComposeListener)
            val args = Bundle()
            args.putString("selectedMagazineId", selectedMagazineId)
            args.putString("referenceLink", referenceLink)
            args.putString("itemThumbnail", itemThumbnail)
            args.putString("itemTitle", itemTitle)
            args.putString("flipAttributionAvatar", flipAttributionAvatar)
            args.putString("flipAttributionName", flipAttributionName)
            args.putString("itemAttributionName", itemAttributionName)
            args.putString("itemType", itemType)
            args.putString("itemText", itemText)
            args.putString("fromSectionId", fromSectionId)
            args.putString("itemSocialId", itemSocialId)
            args.putString("itemService", itemService)
            args.putLong("dateCreated", dateCreated)
            // The arguments are set before the dialog is returned so they exist when onCreate
            // runs, and a fragment's arguments bundle is restored with it on recreation.
            dialog.arguments = args
            return dialog
        }
    }
}
