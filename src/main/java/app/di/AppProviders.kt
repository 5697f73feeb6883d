package app.di

import android.content.Context
import app.feed.Logger
import com.flipboard.data.models.ValidSectionLink
import flipboard.gui.section.SectionLinkHandler
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager

/**
 * The app's functions handed to the graph's modules (the Provide* classes): each member returns a
 * function over the one [FlipboardManager] and its user, read when the function runs.
 */
object AppProviders {

    /** The signed-in user's id. */
    fun accountId(): () -> String = { FlipboardManager.instance.user.uid }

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

    /** Logs an error the server reported or caused, with its message. */
    fun serverErrorLogger(): (Throwable, String) -> Unit = { throwable, message ->
        Logger.MAIN.error("%s: %s", message, throwable)
    }
}
