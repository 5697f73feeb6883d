package flipboard.model

import flipboard.gui.TooltipLayout

/**
 * A message for the user (dialog, tooltip, education screen, snackbar...), from the server or
 * built into the app. [duration] is how long a snackbar or toast stays, in milliseconds.
 */
data class UserCommsItem(
    val id: String,
    val type: UserCommsType? = null,
    val title: String? = null,
    val description: String? = null,
    val displayStyleType: UserCommsDisplayType? = null,
    val acceptButtonTitle: String? = null,
    val closeButtonTitle: String? = null,
    val acceptButtonAction: UserCommsAction? = null,
    val pages: List<UserCommsPage>? = null,
    val orientation: TooltipLayout.Orientation? = null,
    val duration: Int = 0
)
