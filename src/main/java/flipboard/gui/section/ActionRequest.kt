package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Where a feed action was triggered: the screen, the section it acts on (null when there is none),
 * the nav-from tag for usage, whether the item is a sponsored storyboard, the usage filter, and
 * whether the menu should hang from the tapped view.
 */
class ActionRequest(
    val activity: FlipboardActivity,
    val section: Section?,
    val eventSource: String,
    val flag: Boolean = false,
    val filter: UsageEvent.Filter? = null,
    val anchor: Boolean = false,
)
