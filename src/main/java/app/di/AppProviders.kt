package app.di

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.feed.Logger
import com.flipboard.data.models.BranchProperties
import app.rx.ActionCallback
import com.flipboard.data.models.Magazine
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.FlipboardActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.gui.board.CreateMagazineHelper
import flipboard.gui.section.SectionLinkHandler
import flipboard.service.AppPromptManager
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import logging.CrashLogger

/**
 * The app's functions handed to the graph's modules (the Provide* classes): each member returns a
 * function over the one [FlipboardManager] and its user, read when the function runs.
 */
object AppProviders {

    /** The signed-in user's id. */
    fun accountId(): () -> String = { FlipboardManager.instance.user.uid }

    /** The signed-in user's name on the app's own account, else its screen name. */
    fun accountName(context: Context): () -> String = {
        FlipboardManager.instance.user.getAccount(ServiceLoginActivity.SERVICE_FLIPBOARD)
            ?.let { it.name ?: it.screenname }.orEmpty()
    }

    /**
     * Opens the sign-in screen for a service, noting where it was opened from; the callback hears
     * whether the user signed in. From a context that cannot hear results, it hears false.
     */
    @JvmSuppressWildcards
    fun loginLauncher(): (Context, String, String, (Boolean) -> Unit) -> Unit = { context, service, navFrom, callback ->
        val intent = Intent(context, ServiceLoginActivity::class.java)
            .putExtra(ServiceLoginActivity.EXTRA_SERVICE, service)
            .putExtra(EXTRA_LOGIN_OPENED_FROM, navFrom)
        if (context is ComponentActivity) {
            var launcher: ActivityResultLauncher<Intent>? = null
            launcher = context.activityResultRegistry.register(
                "service_login_" + System.nanoTime(),
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher?.unregister()
                callback(result.resultCode == Activity.RESULT_OK)
            }
            launcher.launch(intent)
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            callback(false)
        }
    }

    /** Whether the user has an account signed in with [service]. */
    fun loggedInServiceCheck(): (String?) -> Boolean = { service ->
        service != null && FlipboardManager.instance.user.getAccount(service) != null
    }

    /** The community guidelines page, from the remote config. */
    fun communityGuidelinesUrl(): () -> String = {
        ConfigRepository.getConfig().communityGuidelinesURLString.orEmpty()
    }

    /** Opens a section link's screen, recording where it was opened from. */
    fun sectionLinkOpener(): (Context, ValidSectionLink, String?) -> Unit = { context, sectionLink, navFrom ->
        SectionLinkHandler.fromLink(sectionLink).navigate(context, navFrom.orEmpty())
    }

    /** The share sheet that sends an invite link to [BranchProperties.sectionTitle]. */
    fun inviteIntentFactory(context: Context): (String, BranchProperties) -> Intent = { url, properties ->
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, properties.sectionTitle)
                .putExtra(Intent.EXTRA_TEXT, url),
            null
        )
    }

    /** The authors whose comments the user muted, read when the function runs. */
    fun mutedAuthors(): () -> List<String> = { FlipboardManager.instance.user.mutedAuthors }

    /**
     * Mutes a comment's author for the user: called with the item's id, the author's id and the
     * feed filter the item was shown under. Comment threads read the muted list on each load.
     */
    fun trackedAction(): (String, String, String) -> Unit = { _, authorId, _ ->
        if (authorId.isNotEmpty()) FlipboardManager.instance.user.muteAuthor(authorId)
    }

    /**
     * After the social activity of an item changed (a comment was posted on it), reads its
     * commentary again and sets it on the item wherever the user's sections hold it, which tells
     * the cards that show it.
     */
    fun socialActivitySetter(): (String, String) -> Unit = { itemId, socialId ->
        val manager = FlipboardManager.instance
        val items = manager.user.sections.flatMap { it.items }.filter { it.id == itemId }
        if (items.isNotEmpty()) {
            manager.flap.api.getCommentary(listOf(socialId), false)
                .subscribeOnIo()
                .observeOnMainThread()
                .doOnNext { result ->
                    result.items.firstOrNull { it.id == socialId || it.socialId == socialId }?.let { fresh ->
                        items.forEach { it.commentary = fresh.commentary }
                    }
                }
                .subscribe(ActionCallback())
        }
    }

    /**
     * Asks the user to confirm the email of their account before an action (e.g. "comment") in a
     * section: called with the screen, the item's id, the section's id, the action and where it
     * was started from.
     */
    fun feedbackEmailSender(): (Context, String, String, String, String) -> Unit = { context, _, sectionId, action, navFrom ->
        val activity = context as? FlipboardActivity
        if (activity != null) {
            val user = FlipboardManager.instance.user
            AppPromptManager.showEmailConfirmDialog(
                activity,
                sectionId,
                user.findSection(sectionId)?.title,
                user.getAccount(ServiceLoginActivity.SERVICE_FLIPBOARD)?.email,
                action,
                navFrom,
            )
        }
    }

    /** A usage event of an item in a section, with their ids when known; the caller submits it. */
    fun usageEventFactory(): (UsageEvent.EventCategory, UsageEvent.EventAction, String?, String?) -> UsageEvent? =
        { category, action, sectionId, itemId ->
            UsageEvent.create(action, category).apply {
                if (sectionId != null) set(UsageEvent.CommonEventData.section_id, sectionId)
                if (itemId != null) set(UsageEvent.CommonEventData.item_id, itemId)
            }
        }

    /** Records failures the app recovers from. */
    fun errorLogger(): CrashLogger = CrashLogger()

    /** Logs an error the server reported or caused, with its message. */
    fun serverErrorLogger(): (Throwable, String) -> Unit = { throwable, message ->
        Logger.MAIN.error("%s: %s", message, throwable)
    }

    /** The magazines the user owns, as the flip picker lists them. */
    fun userMagazines(): () -> List<Magazine> = { magazines(owned = true) }

    /** The magazines the user contributes to but does not own. */
    fun contributorMagazines(): () -> List<Magazine> = { magazines(owned = false) }

    private fun magazines(owned: Boolean): List<Magazine> {
        val user = FlipboardManager.instance.user
        return user.magazines
            .filter { (it.author.userid == user.uid) == owned }
            .mapNotNull { with(CreateMagazineHelper) { it.toMagazine() } }
    }

    private const val EXTRA_LOGIN_OPENED_FROM = "extra_usage_login_opened_from"
}
